/*
 * Frame for the news screen: a trending section, a search bar, a floating game button and banner
 * that slide away past a scroll threshold, and a Taboola feed inside frameRootLayout.
 * onFinishInflate binds the child views. create then wires the host's listener into them, and
 * onShow, called each time the screen appears, builds or tears down the feed and fetches or
 * refreshes it. The feed listener sets feedLoaded, and onShow and isTaboola read it.
 */
package com.welrovan.smart.android.news;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.webkit.WebViewCompat;

import com.welrovan.smart.android.beta.theme.view.FloatingActionButton;
import com.welrovan.smart.android.beta.weather.util.WeatherApi;
import com.taboola.android.TBLClassicPage;
import com.taboola.android.TBLClassicUnit;
import com.taboola.android.TBLPublisherInfo;
import com.taboola.android.TBLWebView;
import com.taboola.android.Taboola;
import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

import me.crosswall.lib.coverflow.core.Utils;

public class NewsLayout extends FrameLayout {

    private NestedScrollView mScrollView;
    private FloatingActionButton btnFab;
    private FloatingActionImage imgBanner;
    private TrendingLayout mLayout;
    private TBLClassicUnit mTaboolaWidget;
    private FrameLayout frameRootLayout;
    /**
     * feedLoaded becomes true only in the listener's content-completed callback. It is reset on
     * every setup and when the network is lost.
     */
    private boolean isProInstalled = false, feedLoaded = false;

    /**
     * Initialises the Taboola library with the publisher id used by every feed this class builds.
     */
    public static void initTaboola() {
        TBLPublisherInfo publisherInfo = new TBLPublisherInfo("YOUR_TABOOLA_PUBLISHER_ID");
        Taboola.init(publisherInfo);
    }

    public NewsLayout(Context context) {
        this(context, null);
    }

    public NewsLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NewsLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Probes for a usable web view. A current WebView provider package must exist, and a
     * TBLWebView must be built and destroyed without throwing; any exception gives false.
     */
    private static boolean hasWebView(@NonNull Activity c) {
        boolean hasWebView = false;
        try {
            final PackageInfo packageInfo = WebViewCompat.getCurrentWebViewPackage(c);
            if (packageInfo != null) {
                new TBLWebView(c).destroy();
                hasWebView = true;
            }
        } catch (Exception ignored) {
        }
        return hasWebView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mScrollView = findViewById(R.id.scroll_news);
        frameRootLayout = findViewById(R.id.frame_in_taboola);
        btnFab = findViewById(R.id.fab_to_game);
        imgBanner = findViewById(R.id.fab_gamezop_banner);
        btnFab.setImageResource(R.drawable.ic_mt_game);
        mLayout = findViewById(R.id.trending);
    }

    /**
     * Creates the feed only when a web view is available and none exists yet, so repeated onShow
     * calls reuse one widget. Without a web view, any existing widget is cleared and destroyed and
     * the frame is hidden. An exception on either path also leaves the frame empty and gone.
     */
    private void inflateTaboola(@NonNull Activity context) {
        try {
            final boolean ravailable = hasWebView(context);
            if (ravailable && mTaboolaWidget == null) {
                frameRootLayout.removeAllViews();
                setupTaboola(context);
            } else if (!ravailable) {
                if (mTaboolaWidget != null) {
                    mTaboolaWidget.clear();
                    mTaboolaWidget.onDestroy();
                }
                frameRootLayout.removeAllViews();
                frameRootLayout.setVisibility(GONE);
                mTaboolaWidget = null;
            }
        } catch (Exception ignored) {
            frameRootLayout.removeAllViews();
            frameRootLayout.setVisibility(GONE);
        }
    }

    /**
     * Must follow onFinishInflate, since it uses the views bound there. The trending section
     * receives the inverse of isProInstalled.
     */
    public void create(@NonNull Activity context, @NonNull IOnNewsLayoutListener listener) {
        isProInstalled = listener.isProInstalled();
        View settingsBtn = mLayout.findViewById(R.id.btn_open_settings);
        settingsBtn.setOnClickListener(view -> listener.onSearchSetting());
        mLayout.create(context, !isProInstalled);

        btnFab.setOnClickListener(view -> listener.onSwithToGameClicked());
        TextView builtInSearchBar = findViewById(R.id.mt_searchbar);
        builtInSearchBar.setTextColor(0xFF595959);
        builtInSearchBar.setOnClickListener(view -> listener.onSearchClicked());
        // The threshold is 75dp in pixels, for example 150px at density 2. scrollY 151 hides the
        // button and banner, 150 or less shows them, and toggle ignores requests for the state
        // already held.
        int toolbarPxHeight = Utils.dpToPx(context.getResources(), 75);
        mScrollView.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener)
                (v, scrollX, scrollY, oldScrollX, oldScrollY)
                        -> {
                    if(scrollY > toolbarPxHeight) {
                        btnFab.hide(true);
                        imgBanner.hide(true);
                    } else {
                        btnFab.show(true);
                        imgBanner.show(true);
                    }
		});

    }

    /**
     * Builds the feed unit and adds it to frameRootLayout. The frame ends INVISIBLE even though it
     * was briefly made VISIBLE, so the next onShow takes its fetchContent branch rather than
     * updateContent.
     */
    private void setupTaboola(final Activity ac) {
        if (frameRootLayout == null) return;
        feedLoaded = false;

        final TBLClassicListener listener = new TBLClassicListener() {
            @Override
            public boolean onItemClick(String placementName, String itemId, String clickUrl,
                                       boolean organic, String thumbnailUrl) {
                // Non-organic items return true, leaving the click to the library. Organic items
                // open through FullNewsActivity.openTaboola only while the activity is neither
                // destroyed nor finishing, and return false.
                if (!organic) return true;
                if (ac != null && !ac.isDestroyed() && !ac.isFinishing()) {
                    FullNewsActivity.openTaboola(ac, clickUrl);
                }
                return false;
            }

            @Override
            public void onUpdateContentCompleted() {
                super.onUpdateContentCompleted();
                feedLoaded = true;
            }

            @Override
            public void onAdReceiveSuccess() {
                super.onAdReceiveSuccess();
            }

            @Override
            public void onAdReceiveFail(String error) {
                super.onAdReceiveFail(error);
            }

            @Override
            public void onEvent(int eventType, String itemId) {
                super.onEvent(eventType, itemId);
            }

            @Override
            public void onTaboolaWidgetOnTop() {
                super.onTaboolaWidgetOnTop();
            }

            @Override
            public void onResize(int heightPx) {
                super.onResize(heightPx);
            }
        };
        TBLClassicPage classicPage = Taboola.getClassicPage(
                "https://play.google.com/store/apps/details?id=com.welrovan.smart.android.beta",
                "article");
        classicPage.setTargetType("mix");
        mTaboolaWidget = classicPage
                .build(ac, "Feed App below main column thumbnails",
                        "alternating-thumbnails-a", 2, listener);
        mTaboolaWidget.setProgressBarEnabled(true);
        mTaboolaWidget.setProgressBarDuration(1);
        mTaboolaWidget.setProgressBarColor(0xFFDE464E);
        frameRootLayout.setVisibility(VISIBLE);
        frameRootLayout.addView(mTaboolaWidget);
        HashMap<String, String> extraProperties = new HashMap<>();
        extraProperties.put("useOnlineTemplate", "true");
        mTaboolaWidget.setUnitExtraProperties(extraProperties);
        frameRootLayout.setVisibility(INVISIBLE);
    }

    /**
     * Returns false without changes when the context is not an Activity, and false after taking
     * the feed apart when WeatherApi reports no network. Otherwise a visible, loaded feed gets
     * updateContent, while a new or unloaded one is made visible and gets fetchContent. The result
     * is whether the feed frame is visible.
     */
    public boolean onShow() {
        if (!(getContext() instanceof Activity)) return false;
        Activity context = (Activity) getContext();

        inflateTaboola(context);
        if (mLayout != null) {
            mLayout.update(!isProInstalled);
        }
        if (mTaboolaWidget != null) {
            if (!WeatherApi.isNetworkAvailable(context)) {
                feedLoaded = false;
                mTaboolaWidget.onDestroy();
                mTaboolaWidget = null;
                frameRootLayout.removeAllViews();
                frameRootLayout.setVisibility(GONE);
                return false;
            }
            if (frameRootLayout.getVisibility() == VISIBLE && feedLoaded) {
                if (mTaboolaWidget != null)
                    mTaboolaWidget.updateContent();
            } else {
                frameRootLayout.setVisibility(VISIBLE);
                if (mTaboolaWidget != null)
                    mTaboolaWidget.fetchContent();
            }
        }
        // With no widget, as when no web view exists, the frame is GONE and this returns false.
        return frameRootLayout.getVisibility() == VISIBLE;
    }

    public void destroy() {
        if (mTaboolaWidget != null) {
            mTaboolaWidget.onDestroy();
        }
    }

    /**
     * True only while the network is available and the feed has finished loading since the last
     * setup or network loss.
     */
    public boolean isTaboola() {
        return WeatherApi.isNetworkAvailable(getContext()) &&
                feedLoaded;
    }
}
