/*
 * Builds toasts from a custom layout with a message, an optional icon and placement options, and
 * shows them one at a time. Each Builder owns one Toast and a private CustomToast. On show, the
 * toast that is current is cancelled, the new one becomes current, and a cancel is scheduled 5 s
 * later; each show resets that timer. The current toast and the timer are static, so all builders
 * share them.
 */
package com.welrovan.smart.android.beta.wizard;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.beta.widget.R;

public class CustomToast {

	/**
	 * Bound to the looper of the thread that first initialises this class; the 5 s cancel runs on
	 * that thread.
	 */
	private final static Handler handler = new Handler(Looper.myLooper());
	private static Toast _toast;

	private final static Runnable runnable = () -> {
        if (_toast != null) {
			_toast.cancel();
		}
		_toast = null;
	};

	private CustomToast() {}

	private void show(Builder builder) {
		if (_toast != null) {
			_toast.cancel();
		}

		_toast = builder.toast;
		_toast.show();

		handler.removeCallbacks(runnable);
		handler.postDelayed(runnable, 5000);
	}

	public static class Builder {

		private final View divider;
		private final TextView msg;
		private final ImageView icon;
		private final Toast toast;

		private final CustomToast custom = new CustomToast();


		public Builder(Context context) {
			toast = new Toast(context);
			View v = LayoutInflater.from(context).inflate(R.layout.layout_toast, null);
			toast.setView(v);
			toast.setDuration(Toast.LENGTH_SHORT);
			divider = v.findViewById(R.id.devider_toast);
			msg = v.findViewById(R.id.message_toast);
			icon = v.findViewById(R.id.icon_toast);
		}

		/**
		 * Keeps the current gravity and y offset and adds horizontal fill, but resets the x offset
		 * to 0.
		 */
		public Builder setFullWidth() {
			int gravity = toast.getGravity();
			int yOffset = toast.getYOffset();
			toast.setGravity(gravity | Gravity.FILL_HORIZONTAL, 0, yOffset);
			return this;
		}

		public Builder setDuration(int duration) {
			toast.setDuration(duration);
			return this;
		}

		public Builder setMessage(int message) {
			msg.setText(message);
			return this;
		}

		public Builder setMessage(String message) {
			msg.setText(message);
			return this;
		}

		/**
		 * The icon and the divider are made visible together with the image.
		 */
		public Builder setIcon(int id) {
			icon.setImageResource(id);
			icon.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setIcon(Bitmap bm) {
			icon.setImageBitmap(bm);
			icon.setVisibility(View.VISIBLE);
			divider.setVisibility(View.VISIBLE);
			return this;
		}

		public Builder setAnchor(View anchor) {	
			int[] location = new int[2];
			anchor.getLocationOnScreen(location);
			// Anchors only when the view is not at the screen origin. The setFullWidth call below
			// then resets x to 0, so only the y position of the anchor is kept.
			if (location[0] > 0 || location[1] > 0) {
				toast.setGravity(Gravity.TOP, location[0], location[1]);
			}

			// Fill width
			setFullWidth();

			return this;
		}

		public Builder center() {
			toast.setGravity(Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, 0);
			return this;
		}

		public Builder setAnchor(int[] location) {	
			// Same as the View overload, but a real anchor also switches to the long duration.
			if (location[0] > 0 || location[1] > 0) {
				toast.setGravity(Gravity.TOP, location[0], location[1]);
				setDuration(Toast.LENGTH_LONG);
			}

			// Fill width
			setFullWidth();

			return this;
		}

		public Builder setTop() {
			toast.setGravity(Gravity.TOP | Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, 100);
			setDuration(Toast.LENGTH_LONG);
			return this;
		}

		public Builder setBottom() {
			// Uses a negative y offset together with bottom gravity.
			toast.setGravity(Gravity.BOTTOM | Gravity.CENTER | Gravity.FILL_HORIZONTAL, 0, -100);
			setDuration(Toast.LENGTH_LONG);
			return this;
		}

		public void show() {
			custom.show(this);
		}
	}
}
