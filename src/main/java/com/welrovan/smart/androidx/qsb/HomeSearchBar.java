/*
 * Styles and drives the home screen search bar. Tapping anywhere on it opens search through the
 * launcher activity. The look comes from the current theme pack, or from the drawables captured at
 * inflation when no theme is set. Themed assets are loaded on an IO thread and applied on the main
 * thread. While the view is attached, a local broadcast receiver repeats the styling each time the
 * theme changes.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.launcher3.R;
import com.android.launcher3.Utilities;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.themepack.ThemeFactory;
import com.welrovan.smart.androidx.themepack.ThemePack;
import com.welrovan.smart.androidx.weather.ClockWeatherWidget;
import com.welrovan.smart.androidx.widget.WidgetParent;

/**
 * Home screen search bar, styled by the current theme pack.
 */
public class HomeSearchBar extends WidgetParent {

    /**
     * Each theme-changed broadcast reapplies the styling through updateTheme. The receiver is
     * registered only between attach and detach.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTheme();
        }
    };

    /**
     * These three drawables are captured from the inflated layout so the no-theme branch can
     * restore them after a theme pack has replaced them.
     */
    private Drawable mDefaultBackground;
    private Drawable mDefaultSearchIcon;
    private Drawable mDefaultArrow;

    public HomeSearchBar(Context context) {
        this(context, null);
    }

    public HomeSearchBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The click acts only when the view's context is a NexusLauncherActivity, and it passes
        // "Home SearchBar" as the source label.
        setOnClickListener(view -> {
            Context context = getContext();
            if (context instanceof NexusLauncherActivity) {
                ((NexusLauncherActivity) context).openSearch("Home SearchBar");
            }
        });

        // The defaults must be read before the first updateTheme call; otherwise a theme pack's
        // assets could be captured as the defaults.
        mDefaultBackground = findViewById(R.id.search_bar_container).getBackground();
        mDefaultSearchIcon = ((ImageView) findViewById(R.id.search_button)).getDrawable();
        mDefaultArrow = ((ImageView) findViewById(R.id.arrow_button)).getDrawable();
        updateTheme();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            // Any exception during registration is swallowed so attaching never fails because of
            // it.
            LocalBroadcastManager.getInstance(getContext()).registerReceiver(mReceiver,
                    new IntentFilter(ThemePack.ACTION_THEME_CHANGED));
        } catch (Exception ignored) {
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        try {
            // Unregistering happens before super.onDetachedFromWindow. A failure here, such as a
            // receiver that was never registered, is ignored.
            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(mReceiver);
        } catch (Exception ignored) {
        }
        super.onDetachedFromWindow();
    }

    private void updateTheme() {
        ThemePack tp = ThemeFactory.get(getContext()).getTheme();
        // With no theme pack, the divider and hint get a fixed light grey, and the background and
        // both icons return to their captured defaults.
        if (tp == null) {
            findViewById(R.id.search_divider).setBackgroundColor(0xfff2f2f2);
            ((TextView) findViewById(R.id.search_hint)).setTextColor(0xfff2f2f2);
            findViewById(R.id.search_bar_container).setBackground(mDefaultBackground);
            ((ImageView) findViewById(R.id.search_button)).setImageDrawable(mDefaultSearchIcon);
            ((ImageView) findViewById(R.id.arrow_button)).setImageDrawable(mDefaultArrow);
        } else {
            // The theme pack is read off the main thread, and the results are posted back to the
            // main thread, which is where the views are changed.
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                // If the theme defines no divider colour, the same light grey as the no-theme
                // branch is used.
                final int color = tp.getColor("search_divider_color", 0xfff2f2f2);
                Drawable background = tp.loadDrawable("search_bg");
                Bitmap mbtn = tp.loadBitmap("search_icon");
                Bitmap batRight = tp.loadBitmap("search_arrow");
                // In right-to-left layouts the arrow bitmap is mirrored so it points the reading
                // direction.
                if (Utilities.isRtl(getContext().getResources())) {
                    batRight = ClockWeatherWidget.mirror(batRight);
                }
                // A final copy is needed because batRight is reassigned above, and the lambda can
                // capture only effectively final locals.
                final Bitmap bat = batRight;
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    findViewById(R.id.search_divider).setBackgroundColor(color);
                    ((TextView) findViewById(R.id.search_hint)).setTextColor(color);
                    // A null asset leaves whatever drawable the view already holds, which may be a
                    // previous theme's asset rather than the captured default.
                    if (null != background)
                        findViewById(R.id.search_bar_container).setBackground(background);
                    if (mbtn != null)
                        ((ImageView) findViewById(R.id.search_button)).setImageBitmap(mbtn);
                    if (bat != null)
                        ((ImageView) findViewById(R.id.arrow_button)).setImageBitmap(bat);
                });
            });
        }
    }

}
