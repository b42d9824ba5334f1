/*
 * Holds one shared list of drawable ids and builds frame-by-frame animations on an ImageView, in
 * list order or reversed. FramesSequenceAnimation steps through the frames with a Handler every
 * 1000/FPS milliseconds, setting the next resource on each tick while the view is shown. It stops
 * after the last frame, after stop(), or once the soft-referenced view is gone, and calls the
 * optional listener on every stop. Each animation plays once: mIndex is never reset, so calling
 * start() again after the end stops at the first tick.
 */
package com.welrovan.smart.android.beta.autofolder;

import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.snakegame.R;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class AnimationsContainer
{
	/**
	 * Read only when an animation is created, so a change affects later animations only; 30 gives
	 * 1000 / 30 = 33 ms per frame.
	 */
	public int FPS = 30;  // animation FPS

	/**
	 * Created by the first getInstance() call and shared afterwards.
	 */
	private static AnimationsContainer mInstance;

	/**
	 * Playback follows this order exactly.
	 */
	final List<Integer> list = new ArrayList<>(Arrays.asList(
			R.drawable.animation_logo_1,
			R.drawable.animation_logo_2,
			R.drawable.animation_logo_3,
			R.drawable.animation_logo_4,
			R.drawable.animation_logo_5,
			R.drawable.animation_logo_6,
			R.drawable.animation_logo_7,
			R.drawable.animation_logo_8,
			R.drawable.animation_logo_9,
			R.drawable.animation_logo_10,
			R.drawable.animation_logo_11,
			R.drawable.animation_logo_12,
			R.drawable.animation_logo_13,
			R.drawable.animation_logo_14,
			R.drawable.animation_logo_15,
			R.drawable.animation_logo_16,
			R.drawable.animation_logo_17,
			R.drawable.animation_logo_18,
			R.drawable.animation_logo_19,
			R.drawable.animation_logo_20,
			R.drawable.animation_logo_21,
			R.drawable.animation_logo_22,
			R.drawable.animation_logo_23,
			R.drawable.animation_logo_24,
			R.drawable.animation_logo_25,
			R.drawable.animation_logo_26,
			R.drawable.animation_logo_27,
			R.drawable.animation_logo_28,
			R.drawable.animation_logo_29,
			R.drawable.animation_logo_30,
			R.drawable.animation_logo_31,
			R.drawable.animation_logo_32,
			R.drawable.animation_logo_33,
			R.drawable.animation_logo_34,
			R.drawable.animation_logo_35,
			R.drawable.animation_logo_36,
			R.drawable.animation_logo_37,
			R.drawable.animation_logo_38,
			R.drawable.animation_logo_39,
			R.drawable.animation_logo_40,
			R.drawable.animation_logo_41,
			R.drawable.animation_logo_42,
			R.drawable.animation_logo_43,
			R.drawable.animation_logo_44,
			R.drawable.animation_logo_45,
			R.drawable.animation_logo_46,
			R.drawable.animation_logo_47,
			R.drawable.animation_logo_48,
			R.drawable.animation_logo_49,
			R.drawable.animation_logo_50,
			R.drawable.animation_logo_51,
			R.drawable.animation_logo_52,
			R.drawable.animation_logo_53,
			R.drawable.animation_logo_54,
			R.drawable.animation_logo_55,
			R.drawable.animation_logo_56,
			R.drawable.animation_logo_57,
			R.drawable.animation_logo_58,
			R.drawable.animation_logo_59,
			R.drawable.animation_logo_60,
			R.drawable.animation_logo_61,
			R.drawable.animation_logo_62,
			R.drawable.animation_logo_63,
			R.drawable.animation_logo_64,
			R.drawable.animation_logo_65,
			R.drawable.animation_logo_66,
			R.drawable.animation_logo_67


	));


	private AnimationsContainer() { }

	public static AnimationsContainer getInstance()
	{
		if (mInstance == null)
			mInstance = new AnimationsContainer();
		return mInstance;
	}

	public FramesSequenceAnimation createSplashAnim(ImageView imageView)
	{
		return new FramesSequenceAnimation(imageView, list, FPS);
	}

	public FramesSequenceAnimation createSplashRevAnim(ImageView imageView)
	{
		// Reverses a copy so the shared forward list keeps its order.
		List<Integer> listTmp = new ArrayList<>(list);
		Collections.reverse(listTmp);
		return new FramesSequenceAnimation(imageView, listTmp, FPS);
	}

	public interface OnAnimationStoppedListener
	{
		void AnimationStopped();
	}

	public static class FramesSequenceAnimation
	{
		private final int mDelayMillis;
		private final Bitmap nextBitmap = null;
		/**
		 * Starts at -1 so the first getNext() returns frame 0.
		 */
		private int mIndex;
		private boolean mIsRunning;
		private boolean mShouldRun;
		private final SoftReference<ImageView> mSoftReferenceImageView;
		/**
		 * Bound to the looper of the thread that builds the animation, so all ticks run on that
		 * thread.
		 */
		private final Handler mHandler = new Handler();
		private final List<Integer> mFrames;
		private OnAnimationStoppedListener mOnAnimationStoppedListener;

		public FramesSequenceAnimation setListener(OnAnimationStoppedListener onAnimationStoppedListener)
		{
			mOnAnimationStoppedListener = onAnimationStoppedListener;
			return this;
		}

		public FramesSequenceAnimation(ImageView imageView, List<Integer> frames, int fps)
		{
			mFrames = frames;
			mIndex = -1;
			mSoftReferenceImageView = new SoftReference<>(imageView);
			mShouldRun = false;
			mIsRunning = false;
			// Integer division: 30 fps gives 33 ms; an fps of 0 throws ArithmeticException.
			mDelayMillis = 1000 / fps;

			// Shows frame 0 at once; an empty frame list throws here.
			imageView.setImageResource(frames.get(0));
		}

		private int getNext()
		{
			mIndex++;
			// Wraps to 0 past the end, though isLast() ends the run before that point.
			if (mIndex >= mFrames.size())
				mIndex = 0;
			return mFrames.get(mIndex);
		}

		private boolean isLast()
		{
			// True once the index reaches size - 1, for example index 66 of 67 frames.
			return mIndex >= mFrames.size() - 1;
		}

		public synchronized void start()
		{
			// Set before the running check, so calling start() after stop() but before the next
			// tick keeps the running loop alive.
			mShouldRun = true;
			if (mIsRunning)
				return;

			Runnable runnable = new Runnable() {
				@Override
				public void run()
				{
					ImageView imageView = mSoftReferenceImageView.get();
					// Checked at the start of every tick, so stop() and a lost view take effect
					// one delay later, after the listener is notified.
					if (!mShouldRun || imageView == null || isLast())
					{
						mIsRunning = false;
						if(mOnAnimationStoppedListener != null)
							mOnAnimationStoppedListener.AnimationStopped();
						return;
					}

					mIsRunning = true;
					// The next tick is queued before the frame change, so the delay does not
					// include setImageResource time.
					mHandler.postDelayed(this, mDelayMillis);

					// While the view is hidden the tick is skipped without advancing mIndex,
					// pausing playback but still polling.
					if (imageView.isShown())
					{
						imageView.setImageResource(getNext());
					}
				}
			};

			mHandler.post(runnable);
		}

		public synchronized void stop()
		{
			// Only clears the flag; the pending tick sees it, marks the animation stopped and
			// calls the listener.
			mShouldRun = false;
		}
	}
}
