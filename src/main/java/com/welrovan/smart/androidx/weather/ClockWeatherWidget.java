/*
 * A launcher home-screen widget that shows a digital clock, AM/PM and date text, a weather panel,
 * and three stacked image layers taken from the current theme. After inflation it binds its views,
 * applies the theme, refreshes time and weather, and builds its animators. When the workspace
 * reports that the widget's page is shown, the clock bounces and the layers shake with staggered
 * delays. While attached to a window it listens for system time ticks and for local broadcasts
 * about theme changes, weather updates, resume and widget updates, and routes each one to
 * updateTheme, updateTime, onResume or a weather reload.
 */
package com.welrovan.smart.androidx.weather;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.welrovan.smart.android.beta.booster.DigitalClockView;
import com.welrovan.smart.android.beta.screenlock.locker.ControlPanelHandler;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.weather.WeatherLayout;
import com.welrovan.smart.androidx.callbacks.WidgetContentCallback;
import com.welrovan.smart.androidx.themepack.ThemeFactory;
import com.welrovan.smart.androidx.themepack.ThemePack;
import com.welrovan.smart.androidx.utils.ListUtils;
import com.welrovan.smart.androidx.widget.CustomWidgetInterface;

import java.util.Calendar;

public class ClockWeatherWidget extends RelativeLayout implements CustomWidgetInterface {
    /**
     * Local broadcast action that makes the widget run onResume, which refreshes the time, the
     * stored day and the weather.
     */
    public static final String ACTION_ON_RESUME = "com.welrovan.smart.android.beta.action.ON_RESUME";
    private Launcher mLauncher;
    private DigitalClockView clockView;
    private TextView tvAm, tvDate;
    private WeatherLayout mWeatherView;
    private ImageView bottomLayer, middleLayer, topLayer;
    /**
     * Workspace page id this widget sits on; onShow compares it with the shown page so that only
     * this widget's own page triggers the animations.
     */
    private long mScreenId;
    /**
     * Registered with LocalBroadcastManager in onAttachedToWindow. Intents with a null action are
     * ignored, and any action not matched below falls through to updateTime.
     */
    private final BroadcastReceiver localReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction() == null)
                return;
            if (intent.getAction().equals(ThemePack.ACTION_WIDGET_UPDATE)) {
                updateTime();
            } else if (intent.getAction().equals(ThemePack.ACTION_THEME_CHANGED)) {
                updateTheme();
            } else if (intent.getAction().equals(ACTION_ON_RESUME)) {
                onResume();
            } else if (intent.getAction().equals("com.welrovan.smart.android.beta.action.UPDATE_WEATHER")
                    && mWeatherView != null) {
                mWeatherView.load();
            } else {
                updateTime();
            }
        }
    };
    /**
     * Receives ACTION_TIME_TICK, which the system sends once a minute, so the clock and weather
     * refresh every minute while the widget is attached.
     */
    private final BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };
    private final WidgetContentCallback callbacks = new WidgetContentCallback() {
        @Override
        public void onShow(long page) {
            // Each animator is cancelled before it is restarted so that a repeated show starts
            // from the beginning; the cancel also fires the listeners that reset the repeat
            // counters.
            if (page == mScreenId) {
                clockAnimator.cancel();
                clockAnimator.start();

                animLayer1.cancel();
                animLayer1.start();

                animLayer2.cancel();
                animLayer2.start();

                animLayer3.cancel();
                animLayer3.start();
            }
        }

        @Override
        public void onScrollProgressChanged(int page, float progress) {
        }
    };

    public ClockWeatherWidget(Context context) {
        super(context);
    }

    public ClockWeatherWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClockWeatherWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        setClipToPadding(false);
        setClipChildren(false);
    }

    /**
     * Text colours come from ThemeSettings. Layer images come from the active ThemePack, or from
     * bundled drawables when there is no theme, in which case typefaces are left unchanged.
     */
    private void updateTheme() {
        tvDate.setTextColor(ThemeSettings.get().getClockDateColor());
        tvAm.setTextColor(ThemeSettings.get().getClockTimeAmColor());
        bottomLayer = findViewById(R.id.layer1);
        middleLayer = findViewById(R.id.layer2);
        topLayer = findViewById(R.id.layer3);
        ThemePack theme = ThemeFactory.get(mLauncher).getTheme();
        if (theme == null) {
            bottomLayer.setImageResource(com.welrovan.smart.android.beta.snakegame.R.drawable.clock_widget_layer_back);
            middleLayer.setImageResource(com.welrovan.smart.android.beta.snakegame.R.drawable.clock_widget_layer_middle);
            topLayer.setImageResource(com.welrovan.smart.android.beta.snakegame.R.drawable.clock_widget_layer_top);
            return;
        }
        // Bitmaps and typefaces load on the IO thread, and the views are updated in a task posted
        // back to the main thread. A null bitmap or typeface leaves that view's current image or
        // typeface in place.
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            Bitmap bottom = theme.loadBitmap("bottom_layer");
            Bitmap middle = theme.loadBitmap("middle_layer");
            Bitmap top = theme.loadBitmap("top_layer");
            // In right-to-left layouts each layer bitmap is flipped horizontally before it is
            // shown.
            boolean rtl = Utilities.isRtl(mLauncher.getResources());
            Typeface dateTypeface = theme.getWidgetDateTypeface();
            Typeface timeTypeface = theme.getWidgetTypeface();
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (dateTypeface != null) {
                    tvDate.setTypeface(dateTypeface);
                    tvAm.setTypeface(dateTypeface);
                }
                if (timeTypeface != null) {
                    clockView.updateTypeface(timeTypeface);
                }
                if (bottom != null) {
                    bottomLayer.setImageBitmap(rtl ? mirror(bottom) : bottom);
                }
                if (middle != null) {
                    middleLayer.setImageBitmap(rtl ? mirror(middle) : middle);
                }
                if (top != null) {
                    topLayer.setImageBitmap(rtl ? mirror(top) : top);
                }
            });
        });
    }

    /**
     * Flips the image horizontally by scaling x by -1; createBitmap applies the matrix with
     * filtering. On success the source is recycled, so callers must use only the returned bitmap.
     * On any exception the source is returned unchanged.
     */
    public static Bitmap mirror(Bitmap src) {
        try {
            Matrix transform = new Matrix();
            transform.postScale(-1, 1, 0, 0);
            Bitmap dst = Bitmap.createBitmap(src, 0, 0, src.getWidth(), src.getHeight(), transform, true);
            src.recycle();
            return dst;
        } catch (Exception ignored) {
        }
        return src;
    }

    private void initViews() {
        // mLauncher must be set first because updateTheme, onResume and the animator setup below
        // all use it.
        mLauncher = Launcher.getLauncher(getContext());
        clockView = findViewById(R.id.digitalClockView);
        mWeatherView = findViewById(R.id.weatherView);
        tvAm = findViewById(com.welrovan.smart.android.beta.widget.R.id.am_view);
        tvDate = findViewById(com.welrovan.smart.android.beta.widget.R.id.date_view);
        bottomLayer = findViewById(R.id.layer1);
        middleLayer = findViewById(R.id.layer2);
        topLayer = findViewById(R.id.layer3);
        updateTheme();

        onResume();
        View clockLayout = findViewById(R.id.layout_clock);

        // z8 is 8dp in pixels plus 0.5. For example, at density 2 it is 16.5, which gives shake
        // offsets of 16, 24 and 49 for the bottom, middle and top layers and a bounce offset of
        // 24.
        float z8 = dp2px(8, mLauncher);
        // The top layer shakes twice with the largest offset and the bottom layer once with the
        // smallest. The 200 ms and 400 ms delays start the middle and bottom layers after the top
        // one.
        animLayer1 = getShakeAnim(bottomLayer, 1, (int) z8);
        animLayer2 = getShakeAnim(middleLayer, 1, (int) (1.5F * z8));
        animLayer3 = getShakeAnim(topLayer, 2, (int) (3 * z8));
        animLayer2.setStartDelay(200);
        animLayer1.setStartDelay(400);
        // The clock bounce and the bottom-layer shake play together as one set, which onShow
        // starts.
        clockAnimator = new AnimatorSet();
        clockAnimator.playTogether(initBounce(clockLayout, (int) (1.5F * z8)), animLayer1);

        clockView.setOnClickListener(v -> {
            // Tapping the clock opens the app that ControlPanelHandler returns for the "app_clock"
            // tag, and does nothing if it returns null.
            Intent clock = ControlPanelHandler.getIntentByTag(mLauncher, "app_clock");
            if (clock != null) {
                startActivitySafely(mLauncher, clock);
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Turns off clipping on the ancestors so the animations can draw outside the parent
        // containers; this repeats on every layout pass.
        ListUtils.INSTANCE.setAllParentsClip(this, false);
    }

    /**
     * Stores today's day of the month under "_date" in the "UserRemoteConfig" preferences, writing
     * only when the value differs. Any exception is swallowed.
     */
    public static void onReset(Launcher mLauncher) {
        try {
            SharedPreferences preferences = mLauncher.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE);
            Calendar calendar = Calendar.getInstance();
            int temp = calendar.get(Calendar.DATE);
            if (preferences.getInt("_date", 0) != temp) {
                preferences.edit().putInt("_date", temp).apply();
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Exceptions are swallowed so that a failing refresh cannot crash the broadcast or inflation
     * that calls this method.
     */
    public void onResume() {
        try {
            updateTime();
            onReset(mLauncher);
            if (mWeatherView != null) {
                mWeatherView.onResume();
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Three registrations: time ticks through ThemeUtils, the local receiver for four actions,
        // and the page-show callback. A failure is printed and stops the registrations that come
        // after it.
        try {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            ThemeUtils.registerReceiver(getContext(), timeTickReceiver, intentFilter, true);
            IntentFilter filter = new IntentFilter();
            filter.addAction(ThemePack.ACTION_THEME_CHANGED);
            filter.addAction("com.welrovan.smart.android.beta.action.UPDATE_WEATHER");
            filter.addAction(ACTION_ON_RESUME);
            filter.addAction(ThemePack.ACTION_WIDGET_UPDATE);
            LocalBroadcastManager.getInstance(mLauncher).registerReceiver(localReceiver, filter);
            mLauncher.getWorkspace().addWidgetContentCallback(callbacks);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Undoes the registrations made in onAttachedToWindow before the view is detached.
        try {
            mLauncher.getWorkspace().removeWidgetContentCallback(callbacks);
            mLauncher.unregisterReceiver(timeTickReceiver);
            LocalBroadcastManager.getInstance(mLauncher).unregisterReceiver(localReceiver);
        } catch (Exception e){
            e.printStackTrace();
        }
        super.onDetachedFromWindow();
    }

    private void updateTime() {
        try {
            // Both steps share one catch, so an exception from the clock update also skips the
            // weather load for this call.
            clockView.setCurrentTime(false);
            mWeatherView.load();
        } catch (Exception ignored) {
        }
    }

    /**
     * One run moves the view down, up, down and back to 0; the set's duration of 100 ms applies to
     * each of the four steps. The end listener restarts the set once, so a full bounce is two
     * runs.
     */
    private AnimatorSet initBounce(final View view, final int mOffset) {
        final AnimatorSet bounceAnim = new AnimatorSet();
        bounceAnim.playSequentially(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, mOffset),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, -mOffset),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, mOffset),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_Y, 0)
        );
        bounceAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        bounceAnim.setDuration(100);
        bounceAnim.addListener(new AnimatorListenerAdapter() {
            // Set by a cancel so that the onAnimationEnd that follows the cancel resets state
            // instead of restarting the set.
            private boolean canceled;

            @Override
            public void onAnimationEnd(Animator animation) {
                if (canceled) {
                    canceled = false;
                    bounceCount = 0;
                    return;
                }
                bounceCount++;
                // bounceCount counts finished runs, so the set stops after its second run and the
                // counter resets for the next show.
                if (bounceCount == 2) {
                    bounceCount = 0;
                } else {
                    bounceAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                canceled = true;
                bounceCount = 0;
            }
        });
        return bounceAnim;
    }

    private AnimatorSet animLayer1;
    private AnimatorSet animLayer2;
    private AnimatorSet animLayer3;

    private AnimatorSet clockAnimator;

    /**
     * Shared with the bounce listener; only one bounce set is created, in initViews.
     */
    private int bounceCount = 0;

    /**
     * Each pass moves the view half the offset right, the full offset left, half right, then back
     * to 0, and the view's tag counts finished passes. The step time is 800 / numOfShakes / 2 in
     * integer math: one shake gives 400 ms per step and two shakes give 200 ms. The value is
     * raised to 1 only when numOfShakes exceeds 400.
     */
    private AnimatorSet getShakeAnim(final View view, final int numOfShakes, final int mOffset) {
        view.setTag(0);
        long animTime = 800 / numOfShakes / 2;
        if (animTime == 0) animTime = 1;
        final AnimatorSet shakeAnim = new AnimatorSet();
        shakeAnim.playSequentially(
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, (float) mOffset / 2),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, -mOffset),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, (float) mOffset / 2),
                ObjectAnimator.ofFloat(view, View.TRANSLATION_X, 0)
        );
        shakeAnim.setInterpolator(new AccelerateDecelerateInterpolator());
        shakeAnim.setDuration(animTime);
        shakeAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // When the count reaches numOfShakes the tag resets to 0 and the view snaps back
                // to the centre; otherwise the set plays another pass.
                int number = (int) view.getTag() + 1;
                if (number == numOfShakes) {
                    view.setTag(0);
                    view.setTranslationX(0);
                } else {
                    view.setTag(number);
                    shakeAnim.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                super.onAnimationCancel(animation);
                // Setting the tag to numOfShakes - 1 makes the end callback that follows the
                // cancel reach numOfShakes, so it resets the view instead of starting another
                // pass.
                view.setTag(numOfShakes - 1);
                view.clearAnimation();
            }
        });
        return shakeAnim;
    }

    /**
     * The added 0.5 makes callers that cast to int round to the nearest pixel instead of
     * truncating.
     */
    static float dp2px(float dpValue, Context context) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    @Override
    public void setScreenId(long id) {
        this.mScreenId = id;
    }

    @Override
    public long getScreenId() {
        return mScreenId;
    }

    int shakeCount = 0;

    /**
     * Returns false when no activity can handle the intent; any other exception from startActivity
     * propagates to the caller.
     */
    public static boolean startActivitySafely(Activity activity, Intent intent) {
        try {
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }
}
