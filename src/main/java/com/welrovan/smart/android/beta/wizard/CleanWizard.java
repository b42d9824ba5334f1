/*
 * Records each memory clean and each rating answer in the "UserCleaner" preferences, and shows a
 * boost-result panel that fades in and out and may carry a rating prompt or a native ad.
 * onCleanCompleted records the clean and decides whether a rating prompt may appear.
 * showBoostResult then fades the panel in and either inflates the rating buttons or loads an ad.
 * The ad callbacks decide when the closing fade starts. The main-thread handler, the held ad, the
 * pending hide task and the load start time are static, so each new result or ad load replaces the
 * previous one. Answers return through onRateUpdate into the throttle in canShowRate.
 */
package com.welrovan.smart.android.beta.wizard;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.inmobi.ads.AdMetaInfo;
import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiNative;
import com.inmobi.ads.listeners.NativeAdEventListener;
import com.inmobi.sdk.InMobiSdk;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.BuildConfig;
import com.welrovan.smart.android.beta.widget.R;

public class CleanWizard {

	/**
	 * Reset at each ad load; the ad callbacks subtract it from the current time to get the load
	 * duration.
	 */
	static long startTime = System.currentTimeMillis();

	private final static Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Destroys the held ad; every poster removes it first, so only one release is pending at a
	 * time.
	 */
	private final static Runnable mRunnableClean = CleanWizard::releaseAd;
	/**
	 * Delayed hide task set by loadAdnShowInMobi; it stays null until the first load and sets
	 * itself back to null when it runs.
	 */
	private static Runnable mRunnableHide;

	/**
	 * Adds one to the yes or no count and stamps that answer's time; canShowRate reads exactly
	 * these four keys.
	 */
	public static void onRateUpdate(Context mContext, boolean isYes){
		final SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserCleaner", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sharedPreferences.edit();
		if(isYes) {
			long count = sharedPreferences.getLong("rate_count_yes", 0);
			editor.putLong("rate_count_yes", count +1).putLong("rate_yes_time", System.currentTimeMillis()).apply();
		} else {
			long count = sharedPreferences.getLong("rate_count_no", 0);
			editor.putLong("rate_count_no", count +1).putLong("rate_no_time", System.currentTimeMillis()).apply();
		}
	}

	/**
	 * The cool-down grows with past answers, counted from the later of the two answer times: 2
	 * hours per "no", 5 hours per "yes", or else 1 hour per answer. Example: no=2, yes=0 and the
	 * last answer 5 hours ago gives 5h > 4h, so it returns true. With no answers stored, all times
	 * are 0 and the third branch passes.
	 */
	private static boolean canShowRate(SharedPreferences preferences){
		long yes = preferences.getLong("rate_count_yes", 0);
		long no = preferences.getLong("rate_count_no", 0);

		long lastYesTime = preferences.getLong("rate_yes_time", 0);
		long lastNoTime = preferences.getLong("rate_no_time", 0);
		long lastRateTime = Math.max(lastYesTime, lastNoTime);

		long count = yes+no;
		long times = System.currentTimeMillis();
		// The counts are long, so the products are computed in long arithmetic.
		if(no >0 && times - lastRateTime > no * 2 * 3600 * 1000){
			return true;
		} else if(yes >0 && times - lastRateTime > yes * 5 * 3600 * 1000){
			return true;
		} else if(times - lastRateTime > count * 3600 * 1000){
			return true;
		}
		return false;
	}

	/**
	 *  check clean success and show dialog rate
	 */
	public static boolean onCleanCompleted(Context mContext, long clean_mem, boolean canRate)
	{
		final SharedPreferences sharedPreferences = mContext.getSharedPreferences("UserCleaner", Context.MODE_PRIVATE);
		long cleanCount = sharedPreferences.getLong("clean_count", 0);
		long totalClean = sharedPreferences.getLong("clean_memory_total", 0);
		long lastTime = sharedPreferences.getLong("last_time", 0);
		// Incremented before use, so the per-clean keys start at 1; the first clean writes
		// clean_memory_index_1 and time_clean_1.
		cleanCount++;
		SharedPreferences.Editor editor = sharedPreferences.edit();
		editor.putLong("clean_memory_total", totalClean + clean_mem).putLong("clean_memory_index_"+cleanCount, clean_mem).putLong("time_clean_"+cleanCount, System.currentTimeMillis()).putLong("clean_count", cleanCount);
		boolean isShowRate = canRate;
		// Needs all of these: the caller allows a prompt, more than 150 was freed, over 5 hours
		// have passed since last_time (stamped by getRateView), and the answer cool-down has
		// passed. The editor is applied on both paths, so the clean is always recorded.
		if(isShowRate && clean_mem > 150 && System.currentTimeMillis()-lastTime > 5 * 3600 * 1000 && canShowRate(sharedPreferences)){
			editor.apply();
			return true;
		}
		editor.apply();
		return false;
	}
	
	public static void showBoostResult(Activity launcher, View boosterResultLayout, String msg, boolean isShowRate) {
		showBoostResult(launcher, boosterResultLayout, msg, isShowRate, null);
	}

	/**
	 * Computes sRGB relative luminance and its contrast against white, whose luminance is 1 (hence
	 * the 1.05 numerator). Black gives 1.05/0.05 = 21 and passes; white gives 1.05/1.05 = 1 and
	 * fails the 4.5 threshold.
	 */
	public static boolean isTextColorVisibleOnWhite(int textColor) {
		int r = Color.red(textColor);
		int g = Color.green(textColor);
		int b = Color.blue(textColor);

		double rs = r == 255 ? 1 : r / 255.0;
		double gs = g == 255 ? 1 : g / 255.0;
		double bs = b == 255 ? 1 : b / 255.0;

		rs = rs <= 0.03928 ? rs / 12.92 : Math.pow((rs + 0.055) / 1.055, 2.4);
		gs = gs <= 0.03928 ? gs / 12.92 : Math.pow((gs + 0.055) / 1.055, 2.4);
		bs = bs <= 0.03928 ? bs / 12.92 : Math.pow((bs + 0.055) / 1.055, 2.4);

		double contrastRatio = (1 + 0.05) / (0.2126 * rs + 0.7152 * gs + 0.0722 * bs + 0.05);

		return contrastRatio >= 4.5;
	}

	public static void showBoostResult(Activity launcher, View boosterResultLayout, String msg, boolean isShowRate, View rootView) {
		int defaultTextColor = ThemeSettings.get().getPack().getColor("booster_result_text", Color.rgb(0x30, 0x38, 0xC0));

		// A theme colour that is too light on white is replaced by black.
		if (!isTextColorVisibleOnWhite(defaultTextColor)) {
			defaultTextColor = Color.BLACK;
		}
		TextView tv_result = boosterResultLayout.findViewById(R.id.boost_result);
		FrameLayout mFAdView = boosterResultLayout.findViewById(R.id.booster_result_extra);
		tv_result.setTextColor(defaultTextColor);

		tv_result.setText(msg);
		// The text is always updated, but a panel that is already showing keeps its running
		// animation and listeners.
		if(boosterResultLayout.getVisibility() == View.VISIBLE){
			return;
		}
		View view_result_cancel = boosterResultLayout.findViewById(R.id.booster_result_cancel);
		view_result_cancel.setVisibility(View.GONE);
		mFAdView.removeAllViews();
		// Stops an earlier ad load's pending hide, so it cannot hide this new panel.
		mHandler.removeCallbacks(mRunnableHide);
		boosterResultLayout.setVisibility(View.VISIBLE);
		boosterResultLayout.setAlpha(0f);

		AnimatorSet animatorSet = new AnimatorSet();
		Animator alpha1_anim = ObjectAnimator.ofFloat(boosterResultLayout, View.ALPHA, 0f, 1f);
		alpha1_anim.setDuration(1000);
		alpha1_anim.setInterpolator(new AccelerateDecelerateInterpolator());
		alpha1_anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
			}
		});

		final Animator alpha2_anim = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
		alpha2_anim.setDuration(1000);
		alpha2_anim.setInterpolator(new DecelerateInterpolator());
		alpha2_anim.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				boosterResultLayout.setVisibility(View.GONE);
			}
		});

		final Animator mAnimCancel = ObjectAnimator.ofFloat(boosterResultLayout, "alpha", 1f, 0f);
		mAnimCancel.setDuration(1000);
		mAnimCancel.setInterpolator(new DecelerateInterpolator());
		mAnimCancel.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				boosterResultLayout.setVisibility(View.GONE);
			}
		});

		// With no network or with ads off, the else branch only fades the panel. The rating path
		// runs fade-in, container fade-in, a 5 s hold, then fade-out. The ad path stops after the
		// container appears and leaves the closing fade (mAnimCancel) to the ad callbacks.
		if(Tool.isNetworkAvailable(launcher) && SharedValues.SHOW_INMOBI()){
			mFAdView.setVisibility(View.VISIBLE);
			mFAdView.setAlpha(0f);
			Animator mAnim2Ad = ObjectAnimator.ofFloat(mFAdView, "alpha", 0f, 1f);
			mAnim2Ad.setDuration(1000);
			mAnim2Ad.setInterpolator(new AccelerateDecelerateInterpolator());
			if(isShowRate){
				view_result_cancel.setVisibility(View.VISIBLE);
				alpha2_anim.setStartDelay(5000);
				animatorSet.playSequentially(alpha1_anim, mAnim2Ad, alpha2_anim);
				getRateView(launcher, mFAdView, mAnimCancel,animatorSet);
			} else {
				animatorSet.playSequentially(alpha1_anim, mAnim2Ad);
				loadAdnShowInMobi(launcher, mFAdView, view_result_cancel, mAnimCancel, animatorSet);
			}
			animatorSet.start();
			// Closing stops the sequence, fades out after 10 ms, releases the ad on the next
			// main-loop pass, and counts a "no" when the rating prompt was shown.
			view_result_cancel.setOnClickListener(view -> {
				animatorSet.cancel();
				mAnimCancel.setStartDelay(10);
				mAnimCancel.start();

				mHandler.removeCallbacks(mRunnableClean);
				mHandler.post(mRunnableClean);
				if(isShowRate){
					onRateUpdate(launcher, false);
				}
			});

		} else {
			// Without ads: 1 s fade-in, a 3 s hold, then a 1 s fade-out that ends in GONE.
			alpha2_anim.setStartDelay(3000);
			mFAdView.setVisibility(View.GONE);
			view_result_cancel.setVisibility(View.GONE);
			animatorSet.playSequentially(alpha1_anim, alpha2_anim);
			animatorSet.start();

		}
	}

	/**
	 * Stamps last_time, which onCleanCompleted uses for its 5-hour gap, then fills the container
	 * with the rating buttons. Both buttons close the panel the same way; the first also opens the
	 * store page for this package, and each records its answer.
	 */
	private static void getRateView(Activity launcher, FrameLayout viewRoot, Animator mAnimCancel, AnimatorSet animatorSet){
		launcher.getSharedPreferences("UserCleaner", Context.MODE_PRIVATE).edit().putLong("last_time", System.currentTimeMillis()).apply();
		viewRoot.removeAllViews();
		View view = launcher.getLayoutInflater().inflate(R.layout.layout_boost_rate, viewRoot, false);
		view.findViewById(R.id.btn_boost_rate).setOnClickListener(v -> {
			animatorSet.cancel();
			mAnimCancel.setStartDelay(10);
			mAnimCancel.start();
			ThemeUtils.openMarketPackage(launcher, launcher.getPackageName());
			onRateUpdate(launcher, true);
		});
		view.findViewById(R.id.btn_boost_rate_later).setOnClickListener(v -> {
			animatorSet.cancel();
			mAnimCancel.setStartDelay(10);
			mAnimCancel.start();
			onRateUpdate(launcher, false);
		});
		viewRoot.addView(view);
	}

	/**
	 * Does nothing when no ad is held, so repeated calls have no further effect.
	 */
	public static void releaseAd() {
		if (_inMobiNativeAd != null) {
			_inMobiNativeAd.destroy();
			_inMobiNativeAd = null;
		}
	}

	private static InMobiNative _inMobiNativeAd;

	/**
	 * Passes no cancel view or animators, so only the ad fills the container; the 10 s hide task
	 * is still scheduled.
	 */
	public static void loadAdnShow(Activity mContext, FrameLayout mFAdView) {
		if (!SharedValues.LAUNCHER_SHOW_ADS() || !SharedValues.SHOW_INMOBI()) {
			return;
		}
		loadAdnShowInMobi(mContext, mFAdView, null, null, null);
	}
	public static void loadAdnShowInMobi(Activity launcher, FrameLayout nativeAdLayout, View imageView, Animator animator, AnimatorSet animatorSet) {
		// With ads off or the SDK not initialised, this shows the cancel view, stops the running
		// sequence and starts the closing fade after 400 ms.
		if(!SharedValues.SHOW_INMOBI() || !InMobiSdk.isSDKInitialized()) {
			if (imageView != null) {
				imageView.setVisibility(View.VISIBLE);
			}
			if(animator != null){
				if(animatorSet != null && animatorSet.isRunning()){
					animatorSet.cancel();
				}
				animator.setStartDelay(400);
				animator.start();
			}
			return;
		}
		startTime = System.currentTimeMillis();
		final InMobiNative ad = new InMobiNative(launcher, BuildConfig.PLACEMENT_ID_NATIVE, new NativeAdEventListener() {
			@Override
			public void onAdLoadSucceeded(InMobiNative inMobiNative, AdMetaInfo adMetaInfo) {
				super.onAdLoadSucceeded(inMobiNative, adMetaInfo);
				Log.d("INMOBI", "onAdFetchSuccessful");
				if(imageView != null){
					imageView.setVisibility(View.VISIBLE);
				}
				// The previous ad is destroyed before the new one takes its place.
				if(_inMobiNativeAd != null){
					_inMobiNativeAd.destroy();
					_inMobiNativeAd = null;
				}
				getInMobiAdView(launcher,nativeAdLayout,inMobiNative);
				_inMobiNativeAd = inMobiNative;
				if(animator != null){
					// Holds the panel until 10 s after the load began: an ad that took 3 s to load
					// gets a 7 s delay before the fade and the release.
					long mSecondAd = System.currentTimeMillis()-startTime;
					animator.setStartDelay(10*1000 - mSecondAd);
					animator.start();
					mHandler.removeCallbacks(mRunnableClean);
					mHandler.postDelayed(mRunnableClean, 10*1000 - mSecondAd);
				}
			}

			@Override
			public void onAdLoadFailed(InMobiNative inMobiNative, InMobiAdRequestStatus inMobiAdRequestStatus) {
				Log.e("INMOBI", inMobiAdRequestStatus.getStatusCode()+" onAdLoadFailed "+inMobiAdRequestStatus.getMessage());
				// Handled on the main thread. The fade starts 4 s after the load began, but never
				// sooner than 10 ms: a failure after 1 s waits 3 s, and a failure after 6 s waits
				// 10 ms.
				AppExecutors.INSTANCE.executeOnMainThread(() -> {
					CleanWizard.releaseAd();
					if(animator != null){
						if (imageView != null) {
							imageView.setVisibility(View.VISIBLE);
						}
						long mSecondAd = System.currentTimeMillis()- startTime;
						mSecondAd = Math.max(4*1000 - mSecondAd, 10);
						if(animatorSet != null && animatorSet.isRunning()){
							animatorSet.cancel();
						}
						animator.setStartDelay(mSecondAd);
						animator.start();
					}
				});
			}
		});
		ad.load(launcher);
		// A 14 s fallback fade in case no callback arrives; either callback sets a new delay and
		// starts the animator again.
		if(animator != null){
			long mSecondAd = System.currentTimeMillis()- startTime;
			mSecondAd = Math.max(14 * 1000 - mSecondAd, 10);
			animator.setStartDelay(mSecondAd);
			animator.start();
		}
		// release the ad and hide the result after 10s
		mHandler.removeCallbacks(mRunnableHide);
		// Runs 10 s after the load call, whatever its outcome. It drops the pending release,
		// destroys the ad and hides the activity's booster_result view.
		mRunnableHide = () -> {
			mRunnableHide = null;
			mHandler.removeCallbacks(mRunnableClean);
			releaseAd();
			if(launcher != null){
				launcher.findViewById(R.id.booster_result).setVisibility(View.GONE);
			}
		};
		mHandler.postDelayed(mRunnableHide, 10*1000);
	}
	/**
	 * Clears the container and shows it even when the ad is not ready. It then fills title, body,
	 * call to action and rating, a primary view sized to the screen width, and the icon through
	 * Glide. The ad becomes the held ad, so releaseAd destroys it later.
	 */
	public static void getInMobiAdView(Activity activity, FrameLayout flNativeAd, InMobiNative inMobiNativeAd) {
		// Add the Ad view into the ad container.
		flNativeAd.removeAllViews();
		flNativeAd.setVisibility(View.VISIBLE);
		if (!inMobiNativeAd.isReady()) {
			return;
		}
		LayoutInflater inflater = activity.getLayoutInflater();
		// Inflate the Ad view.
		View adView = inflater.inflate(R.layout.layout_inmobi_ad, flNativeAd, false);
		flNativeAd.addView(adView);
		ImageView nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_body);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_ad_call_to_action);
		TextView nativeAdSocialContext = (TextView) adView.findViewById(R.id.native_ad_social_context);
		float rating = inMobiNativeAd.getAdRating();
		// A zero rating hides the field with INVISIBLE, which keeps its space in the layout.
		if (rating == 0.0f)
			nativeAdSocialContext.setVisibility(View.INVISIBLE);
		else
			nativeAdSocialContext.setText(rating+"");

		nativeAdTitle.setText(inMobiNativeAd.getAdTitle());
		nativeAdBody.setText(inMobiNativeAd.getAdDescription());
		nativeAdCallToAction.setText(inMobiNativeAd.getAdCtaText());
		//Add AdContent
		FrameLayout adContent = (FrameLayout) adView.findViewById(R.id.adContent);
		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		int width = displayMetrics.widthPixels;
		View primaryView = inMobiNativeAd.getPrimaryViewOfWidth(activity, adContent, flNativeAd, width);
		if (primaryView != null)
			adContent.addView(primaryView);
		//Add Ad image
		Glide.with(activity).load(inMobiNativeAd.getAdIconUrl()).into(nativeAdIcon);
		// Register the CTA button to listen for clicks.
		nativeAdCallToAction.setOnClickListener(view -> inMobiNativeAd.reportAdClickAndOpenLandingPage());
		_inMobiNativeAd = inMobiNativeAd;
	}
}
