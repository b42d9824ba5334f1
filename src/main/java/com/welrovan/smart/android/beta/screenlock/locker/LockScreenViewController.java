/*
 * Builds the lock screen view and drives its behaviour. The view is a three-page pager with a
 * sliding control panel: page 1 is the resting page with dynamic content, and page 0 holds a
 * pattern or passcode layout when one is configured. initView must run first, because it sets the
 * context, theme pack and layouts that the later methods read. Listeners end the lock through
 * ScreenLockImpl.onStop, or queue a PendingIntent and then show the secure page. Wrong entries
 * share the attempt and startTime fields with mRunnable, which runs a 30-second lockout.
 * onScreenOn, onScreenOff and unregister start and stop the shimmer bar and the dynamic handler's
 * registration.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.animation.ArgbEvaluator;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.screenlock.views.BlurringView;
import com.welrovan.smart.android.beta.screenlock.views.ShimmerTextView;
import com.welrovan.smart.android.beta.screenlock.views.StateCheckBox;
import com.welrovan.smart.android.beta.screenlock.widget.DisableViewPager;
import com.welrovan.smart.android.beta.screenlock.widget.ParallaxPageTransformer;
import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.widget.slidinguppanel.PanelSlideListener;
import com.welrovan.smart.android.beta.widget.slidinguppanel.PanelState;
import com.welrovan.smart.android.beta.widget.slidinguppanel.SlidingUpPanelLayout;

import java.io.File;
import java.util.List;

public class LockScreenViewController {
	private DisableViewPager mPager;
	private BlurringView mBlurView;
	private View mDynamicView, bottom, mControlPanel;

	private Context mContext;

	private PatternLockLayout mPatternLockLayout;
	private PasscodeLockLayout mPasscodeLockLayout;
	/**
	 * Counts wrong pattern or passcode entries. Once it passes 4, a lockout starts. It is reset by
	 * initView and when the lockout ends.
	 */
	private int attempt = 0;
	/**
	 * True only when initView built a pattern or passcode layout. Shortcut buttons read it to
	 * choose between showing page 0 and ending the lock at once.
	 */
	private boolean isSecured = false;

	private ShimmerTextView mUnlockBar;
	private LockInterface lp;
	private ImageView lockImage, handleLock, handleCp;

	private ArgbEvaluator mArgbEvaluator;

	private SlidingUpPanelLayout panelLayout;
	private View mProtectionLayout;

	/**
	 * Created once here and reused across initView calls. onScreenOn registers it and onScreenOff
	 * or unregister removes it.
	 */
	private final DynamicHandler dynamicHandler;

	public LockScreenViewController() {
		attempt = 0;
		dynamicHandler = new DynamicHandler();
	}

	/**
	 * Does nothing until initView has set the context, or when vibration is off in settings. On
	 * API 26 and above it uses a one-shot effect at default amplitude; below that it uses the
	 * plain duration call.
	 */
	public void doVibration(long duration) {
		if (mContext == null)
			return;
		if (!LockSetting.get().isVibrationEnabled())
			return;
		Vibrator vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator()) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
			} else {
				vibrator.vibrate(duration);
			}
		}
	}

	public void openLock() {
		openPasscodeLock(true);
	}

	/**
	 * Clears the per-view state (attempt count, lockout start, both lock layouts) so a rebuilt
	 * view does not inherit a lockout or a stale layout from the previous one.
	 */
	public ViewGroup initView(Context context, final ScreenLockImpl screenLock, INotificationController callback) {
		this.mContext = context;
		this.attempt = 0;
		this.startTime = 0;
		mPatternLockLayout = null;
		mPasscodeLockLayout = null;
		lp = ThemeSettings.get(context).getLockPack();

		ServiceLayout mLockView = ServiceLayout.getView(context);
		mLockView.setClickable(true);

		lockImage = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_lock_background);

		mProtectionLayout = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.securiy_parent);
		mBlurView = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.blurView);

		mDynamicView = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.layout_dynamic_content);
		mDynamicView.setOnClickListener(v -> {
			if (panelLayout != null && panelLayout.isExpanded()) {
				panelLayout.collapsePane();
			}
		});

		FrameLayout mContainer = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.securiy_container);
		mUnlockBar = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.slide_lock_text);
		mPager = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.pager_lock);
		panelLayout = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.page1);
		panelLayout.setFadeOnClickListener(v -> {
			if (panelLayout != null && panelLayout.isExpanded()) {
				panelLayout.collapsePane();
			}
		});
		// The pages are the pager's own child views from the layout, not new views.
		// instantiateItem returns the existing child and destroyItem leaves it attached, so the
		// layout must hold exactly three children.
		mPager.setAdapter(new PagerAdapter() {
			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public int getCount() {
				return 3;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				return mPager.getChildAt(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
			}
		});

		final boolean hasPasscode = LockSetting.get().isSecLockEnabled();

		// An offscreen limit of 3 keeps all pages alive. The pager starts on the middle page with
		// no animation.
		mPager.setOffscreenPageLimit(3);
		mPager.setCurrentItem(1, false);
		mPager.setPageTransformer(true, new ParallaxPageTransformer());
		mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Page 1 is the resting page. Reaching it restores the alphas and drops any queued
				// intent, so a shortcut the user backed out of does not launch later.
				if (position == 1) {
					mDynamicView.setAlpha(1.0f);
					mBlurView.setAlpha(0f);
					screenLock.setPendingIntent(null);
				} else if (!hasPasscode || (mPasscodeLockLayout == null && mPatternLockLayout == null)) {
					screenLock.onStop(true);
				} else {
					if (position == 0) {
						openPasscodeLock(false);
					} else {
						mPager.setCurrentItem(1, true);
					}
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// position is the leftmost visible page and the offset grows as the next page
				// slides in. Between pages 0 and 1 at offset 0.25, the blur and protection layers
				// are at 0.75 and the dynamic content at 0.25. Between pages 1 and 2, the blur
				// rises with the offset.
				if (position == 0) {
					mBlurView.setAlpha(1 - positionOffset);
					mProtectionLayout.setAlpha(1 - positionOffset);
					mDynamicView.setAlpha(positionOffset);
				} else if (position == 1) {
					mBlurView.setAlpha(positionOffset);
					mDynamicView.setAlpha(1 - positionOffset);
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		// Mode 2 builds the pattern layout and mode 1 builds the passcode layout, each only when
		// its recovery value is non-empty. Any other case leaves the view unsecured and hands
		// screenLock to the ServiceLayout as its listener.
		final int lockMode = (LockSetting.get().getLockMode(false));
		if (lockMode == 2 && !AppSettings.get().getRecoveryPattern(false).isEmpty()) {
			isSecured = true;
			mPatternLockLayout = new PatternLockLayout(context);
			mContainer.removeAllViews();
			mContainer.addView(mPatternLockLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			// Success ends the lock. A wrong pattern vibrates only in the Unlock stage, but every
			// wrong pattern is counted toward the lockout.
			mPatternLockLayout.setIOnPatternListener(new PatternLockLayout.IOnPatternListener() {
				@Override
				public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> cell) {
					screenLock.onStop(true);
				}

				@Override
				public void onPatternWrong(PatternLockLayout.Stage stage) {
					if (stage == PatternLockLayout.Stage.Unlock) {
						doVibration(100);
					}
					attempt++;
					checkAttemptPattern();
				}
			});
			mPatternLockLayout.setViewPager(mPager);
			mPatternLockLayout.initView(PatternLockLayout.Stage.Unlock);
			mProtectionLayout.setVisibility(View.VISIBLE);
			mPatternLockLayout.loadTheme();
		} else if (lockMode == 1 && !AppSettings.get().getRecoveryPasscode(false).isEmpty()) {
			isSecured = true;
			mPasscodeLockLayout = new PasscodeLockLayout(context);
			mContainer.removeAllViews();
			mContainer.addView(mPasscodeLockLayout, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			mPasscodeLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled(false));
			mPasscodeLockLayout.setListener(new PasscodeLockLayout.IPasscodeListener() {
				@Override
				public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
					screenLock.onStop(true);
				}

				@Override
				public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
					if (mode == PasscodeLockLayout.MODE.MODE_VERIFY)
						doVibration(50);
				}

				@Override
				public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
					if (mode == PasscodeLockLayout.MODE.MODE_VERIFY)
						doVibration(100);
					attempt++;
					checkAttempt();
				}

				// Cancelling clears any queued shortcut intent and goes back to the resting page.
				@Override
				public void onPasscodeCancel() {
					screenLock.setPendingIntent(null);
					closeLock();
				}
			});
			mPasscodeLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY);
			mProtectionLayout.setVisibility(View.VISIBLE);
		} else {
			isSecured = false;
			mLockView.setListener(screenLock);
		}

		// Queues a one-shot PendingIntent for a camera app. The request code comes from
		// elapsedRealtime, so repeated taps get differing codes. API 31 and above needs an
		// explicit mutability flag, so FLAG_MUTABLE is added there. Any failure is swallowed so
		// the tap still goes on to the unlock step.
		View imageCamera = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_camera);
		imageCamera.setOnClickListener(v -> {
			try {
				final Intent cameraIntent = getCameraIntent(mContext);
				if (cameraIntent != null) {
					cameraIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					screenLock.setPendingIntent(PendingIntent.getActivity(mContext, (int) SystemClock.elapsedRealtime(), cameraIntent, Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT));
				}
			} catch (Exception ignored) {
			}
			if (isSecured) {
				openPasscodeLock(true);
			} else {
				screenLock.onStop(true);
			}
		});

		bottom = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.bottom);
		mControlPanel = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.control_panel);
		handleLock = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.passcode_handler_open);
		handleCp = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.control_panel_handler_open);

		// The lock handle is hidden unless a secure lock is enabled in settings. A click acts only
		// when the view is secured and page 0 is not already showing.
		handleLock.setVisibility(!hasPasscode ? View.INVISIBLE : View.VISIBLE);
		handleLock.setOnClickListener(v -> {
			if (isSecured && mPager.getCurrentItem() != 0) {
				openPasscodeLock(true);
			}
		});

		handleCp.setOnClickListener(v -> {
			if (!panelLayout.isExpanded()) {
				panelLayout.expandPane();
			} else {
				panelLayout.collapsePane();
			}
		});

		// control panel
		mArgbEvaluator = new ArgbEvaluator();
		// Splits the background colour into A, R, G and B so the panel slide can scale only the
		// alpha and keep the hue.
		int[] startColor = new int[4];
		final int bgColor = lp.getColor("lock_control_bg", 0xff0a45a8);
		final int fgColor = lp.getColor("lock_control_arrow", 0xffffffff);
		startColor[0] = Color.alpha(bgColor);
		startColor[1] = Color.red(bgColor);
		startColor[2] = Color.green(bgColor);
		startColor[3] = Color.blue(bgColor);

		panelLayout.addPanelSlideListener(new PanelSlideListener() {
			@Override
			public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
				// When the panel is expanded, blur is on, paging is off and the camera is
				// disabled. When it is collapsed, paging returns and blur stays on only away from
				// page 1. Any in-between state turns paging off so the pager cannot be swiped
				// while the panel is being dragged.
				if (newState == PanelState.EXPANDED) {
					mBlurView.setBlurEnabled(true);
					mPager.setPagingEnabled(false);
					imageCamera.setEnabled(false);
				} else if (newState == PanelState.COLLAPSED) {
					mPager.setPagingEnabled(true);
					mBlurView.setBlurEnabled(mPager.getCurrentItem() != 1);
					imageCamera.setEnabled(true);
				} else {
					mPager.setPagingEnabled(false);
				}
			}

			@Override
			public void onPanelSlide(View panel, float slideOffset) {
				// o is the closed fraction of the panel. With the default background alpha 255 and
				// slideOffset 0.5, o is 0.5 and the panel alpha is 127, since 127.5 is cut to an
				// int. The dynamic content never fades below 0.25, while the bottom bar fades out
				// fully.
				float o = 1 - slideOffset;
				float a = startColor[0] * (1 - o);
				int color = Color.argb((int) a, startColor[1], startColor[2], startColor[3]);
				mControlPanel.setBackgroundColor(color);
				float ratio = Math.max(0.25f, o);

				updateHandleIcon(1 - o, fgColor);
				mBlurView.setAlpha(1 - o);
				mDynamicView.setAlpha(ratio);
				bottom.setAlpha(o);
			}
		});

		final ControlPanelHandler mCPanel = new ControlPanelHandler();
		mCPanel.init(context, mControlPanel, mLockView, screenLock);

		initThemes(mLockView, mCPanel);

		dynamicHandler.onInit(context, mLockView, lp);
		// Must stay after the lock-mode branch, because it passes on the isSecured value that the
		// branch sets.
		callback.init(mLockView, screenLock, isSecured, this);
		// Does nothing when no calculator intent is found. Otherwise it queues that intent, then
		// shows the lock or ends it, the same way the clock button below does.
		mControlPanel.findViewById(com.welrovan.smart.android.beta.widget.R.id.btn_control_calc).setOnClickListener(v -> {
			PendingIntent calcApp = ControlPanelHandler.getCalcApp(context);
			if (calcApp == null)
				return;
			screenLock.setPendingIntent(calcApp);
			if (isSecured) {
				openPasscodeLock(true);
			} else {
				screenLock.onStop(true);
			}
		});
		mControlPanel.findViewById(com.welrovan.smart.android.beta.widget.R.id.btn_control_clock).setOnClickListener(v -> {
			PendingIntent cock = ControlPanelHandler.getCock(context);
			if (cock == null)
				return;
			screenLock.setPendingIntent(cock);
			if (isSecured) {
				openPasscodeLock(true);
			} else {
				screenLock.onStop(true);
			}
		});
		return mLockView;
	}

	/**
	 * Collapses an expanded panel as a side effect. Returns true only when it had to do that.
	 */
	public boolean isControlPanelOpen() {
		if (panelLayout != null && panelLayout.isExpanded()) {
			panelLayout.collapsePane();
			return true;
		}
		return false;
	}

	/**
	 * Tries three sources in turn. First, the launch intent of the package that handles
	 * still-image camera. Second, an image-capture intent if it resolves, or else the launch
	 * intent of its handler's package. Last, the ControlPanelHandler lookup by the "app_camera"
	 * tag. Exceptions are printed and fall through to the next source.
	 */
	private Intent getCameraIntent(Context mContext) {
		Intent ii = new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA);
		try {
			PackageManager man = mContext.getPackageManager();
			ResolveInfo info = man.resolveActivity(ii, PackageManager.MATCH_DEFAULT_ONLY);
			if (info != null && info.activityInfo != null) {
				List<ResolveInfo> list = man.queryIntentActivities(ii, PackageManager.MATCH_DEFAULT_ONLY);
				if (!list.isEmpty()) {
					ii = man.getLaunchIntentForPackage(info.activityInfo.packageName);
					if (ii != null)
						return ii;
				}
			}
			ii = null;
		} catch (Exception e) {
			e.printStackTrace();
			ii = null;
		}
		if (ii == null) {
			try {
				ii = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				PackageManager man = mContext.getPackageManager();
				if (ii.resolveActivity(man) != null)
					return ii;
				ResolveInfo info = man.resolveActivity(ii, PackageManager.MATCH_DEFAULT_ONLY);
				if (info != null && info.activityInfo != null) {
					List<ResolveInfo> list = man.queryIntentActivities(ii, PackageManager.MATCH_DEFAULT_ONLY);
					if (!list.isEmpty()) {
						ii = man.getLaunchIntentForPackage(info.activityInfo.packageName);
						if (ii != null)
							return ii;
					}
				}
				ii = null;
			} catch (Exception e) {
				e.printStackTrace();
				ii = null;
			}
		}
		if (ii != null)
			return ii;
		return ControlPanelHandler.getIntentByTag(mContext, "app_camera");
	}

	/**
	 * As the panel opens, rotates the arrow from 0 to -180 degrees and blends its tint from 0
	 * (transparent black) to the arrow colour. At offset 0.5 the arrow is at -90 degrees and every
	 * channel, alpha included, is halfway.
	 */
	private void updateHandleIcon(float slideOffset, int arrowColor) {
		handleCp.setRotation(-180.0f * slideOffset);
		int color = (Integer) mArgbEvaluator.evaluate(slideOffset, 0, arrowColor);
		handleCp.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
	}

	/**
	 * The wallpaper, slide background and checkbox colours load on the IO thread. A missing or
	 * recycled wallpaper falls back to the bundled image, and views are updated only on the main
	 * thread. Nothing is themed when there is no lock pack.
	 */
	private void initThemes(View mLockView, ControlPanelHandler mCPanel) {
		final ImageView mAvatar1 = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_avatar1);
		if (lp != null) {
			AppExecutors.INSTANCE.executeOnIoThread(() -> {
				Bitmap bitmap = lp.getWallpaper(mContext);
				final Drawable bg = lp.loadDrawable("slide_bg");
				StateCheckBox.colorSelect = lp.getColor("lock_control_enable", Color.WHITE);
				StateCheckBox.colorDeselect = lp.getColor("lock_control_disable", Color.WHITE);

				// The avatar file is checked on the IO thread. Glide skips both caches, so a
				// replaced file always shows its current contents.
				final File file = new File(mLockView.getContext().getFilesDir(), "_avatar.png");
				final boolean exists = file.exists();

				if (bitmap == null || bitmap.isRecycled()) {
					bitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.single_wallpaper);
				}

				final Bitmap fBitmap = bitmap;

				AppExecutors.INSTANCE.executeOnMainThread(() -> {
					if (fBitmap != null && !fBitmap.isRecycled()) {
						setImage(fBitmap, mLockView);
					}
					if (bg != null) {
						ImageView img = mLockView.findViewById(com.welrovan.smart.android.beta.widget.R.id.slide_lock_bg);
						img.setImageDrawable(bg);
					}
					if (exists) {
						((RequestBuilder) ((RequestBuilder) Glide.with(mLockView.getContext())
								.asBitmap()
								.load(file)
								.skipMemoryCache(true))
								.diskCacheStrategy(DiskCacheStrategy.NONE))
								.into(mAvatar1);
					} else {
						lp.setImageDrawable(mAvatar1, "avatar", R.drawable.lock_profile_avatar);
					}

				});
			});
			mCPanel.setTheme(mControlPanel, lp);
			lp.setImageDrawable(handleCp, "arrow", R.drawable.lock_arrow_open);
			lp.setImageDrawable(handleLock, "lock", R.drawable.lock_open_lock);
		}
	}

	/**
	 * The same bitmap feeds the background and the blur source. Blur alpha is reset to 0 to match
	 * the resting page.
	 */
	private void setImage(Bitmap bitmap, View mLockView) {
		if (bitmap == null)
			return;
		lockImage.setImageBitmap(bitmap);
		mBlurView.setBlurredView(bitmap);
		mBlurView.setAlpha(0);
		mBlurView.invalidate();
	}

	/**
	 * With the panel expanded, it collapses the panel and jumps to page 0 without animation.
	 * Otherwise it scrolls smoothly to page 0 and turns blur on.
	 */
	private void openPasscodeLock(boolean animate) {
		if (panelLayout.isExpanded()) {
			panelLayout.collapsePane();
			mPager.setCurrentItem(0, false);
		} else {
			mPager.setCurrentItem(0);
			mBlurView.setBlurEnabled(true);
		}
	}

	/**
	 * Returns to the resting page with blur off and the dynamic content fully visible.
	 */
	private void closeLock() {
		mPager.setCurrentItem(1);
		mBlurView.setBlurEnabled(false);
		mDynamicView.setAlpha(1);
	}

	/**
	 * Starts the lockout on the fifth wrong entry. A startTime above zero means a lockout is
	 * already running, so later wrong entries do not restart it. Removing callbacks before posting
	 * keeps a single one-second ticker.
	 */
	private void checkAttempt() {
		if (attempt > 4) {
			if (startTime > 0) {
				return;
			}
			mPasscodeLockLayout.setEnable(false);
			startTime = System.currentTimeMillis();
			mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_WAIT);
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);
		}
	}

	/**
	 * Pattern version of checkAttempt. It disables input, stamps the start time, starts the
	 * ticker, then switches the layout to its Wait stage.
	 */
	private void checkAttemptPattern() {
		if (attempt > 4) {
			if (startTime > 0) {
				return;
			}
			mPatternLockLayout.setEnable(false);
			startTime = System.currentTimeMillis();
			mHandler.removeCallbacks(mRunnable);
			mHandler.postDelayed(mRunnable, 1000);

			mPatternLockLayout.updateStage(PatternLockLayout.Stage.Wait);
		}
	}

	/**
	 * Zero means no lockout. Otherwise it holds the wall-clock milliseconds when the lockout
	 * began.
	 */
	private long startTime = 0;
	private final Handler mHandler = new Handler();
	/**
	 * Ticks once a second. After 30000 ms it resets both counters and re-enables whichever layout
	 * exists, checking the pattern layout first. Otherwise it shows the seconds left: at 12500 ms
	 * elapsed that is 30 - 12 = 18. Then it posts itself again.
	 */
	private final Runnable mRunnable = new Runnable() {

		@Override
		public void run() {
			// Returns without reposting, which stops the ticker.
			if (mContext == null) {
				return;
			}
			long different = System.currentTimeMillis() - startTime;
			if (different >= 30 * 1000) {
				attempt = 0;
				startTime = 0;
				if (mPatternLockLayout != null) {
					mPatternLockLayout.setEnable(true);
					mPatternLockLayout.updateStage(PatternLockLayout.Stage.Unlock);
				} else if (mPasscodeLockLayout != null) {
					mPasscodeLockLayout.setEnable(true);
					mPasscodeLockLayout.setNewMode(PasscodeLockLayout.MODE.MODE_VERIFY);
				}
			} else {
				int x = (int) (30 - (different / 1000));
				String mMsg = mContext.getString(R.string.more_wait, x);
				if (mPatternLockLayout != null) {
					mPatternLockLayout.setMessage(mMsg);
				} else if (mPasscodeLockLayout != null) {
					mPasscodeLockLayout.setMessage(mMsg);
				}
				mHandler.postDelayed(mRunnable, 1000);
			}
		}
	};

	/**
	 * Acts only after initView. It starts the shimmer and registers the dynamic handler.
	 */
	public void onScreenOn() {
		if (mUnlockBar != null && mContext != null) {
			mUnlockBar.start();
			dynamicHandler.register(mContext);
		}
	}

	/**
	 * Besides stopping the shimmer and handler, it resets the view to the resting page with paging
	 * on, the panel collapsed and blur off, so the next wake starts clean.
	 */
	public void onScreenOff() {
		if (mUnlockBar != null && mContext != null) {
			mUnlockBar.stop();
			dynamicHandler.unRegister(mContext);

			closeLock();
			mPager.setPagingEnabled(true);
			if (panelLayout.isExpanded())
				panelLayout.collapsePane();
			mBlurView.setBlurEnabled(false);
		}
	}

	/**
	 * Stops the shimmer and the handler but leaves the page, panel and blur as they are.
	 */
	public void unregister() {
		if (mUnlockBar != null && mContext != null) {
			mUnlockBar.stop();
			dynamicHandler.unRegister(mContext);
		}
	}
}
