/*
 * A launcher left-side page that holds two panes: a scrolling game and themes page (scroll) and a
 * news layout. It cross-fades between them and stores the chosen MODE ordinal in AppSettings under
 * "_pref_left_mode". onCreate must run first. It looks up the child views, sizes and wires the
 * floating buttons and banner, then restores the stored mode (NEWS when nothing is stored).
 * onShow, onHide, onResume and resetScroll then act on whichever mode is current, and the last
 * three do nothing in NEWS mode. The news pane is shown only when SharedValues.isProInstalled is
 * false and the network is available; otherwise the page falls back to GAME.
 */
package com.welrovan.smart.android.beta.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.core.widget.NestedScrollView;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.GameZopUtils;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.view.FloatingActionButton;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.news.IOnNewsLayoutListener;
import com.welrovan.smart.android.news.NewsLayout;

public class ContentLeftPage extends FrameLayout implements IContentLeftPage {

    private SnakeGameLayout gameLayout;
    private NewsLayout mNewsLayout;
    private ThemesLayout mThemesLayout;
    private NestedScrollView scroll;
    private FloatingActionButton mFabToNews;
    /**
     * Starts as GAME but is overwritten from the stored preference in onCreate; onShow may also
     * change it without storing it.
     */
    private MODE mCurrentMode = MODE.GAME;
    /**
     * Set at the start of a cross-fade and cleared when it ends; both switch handlers ignore taps
     * while it is true, so two fades never overlap.
     */
    private volatile boolean animating = false;
    /**
     * True only when onCreate took the banner branch; updateContent loads the banner images only
     * in that case.
     */
    private boolean isVisible = false;

    public ContentLeftPage(Context context) {
        this(context, null);
    }

    public ContentLeftPage(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLeftPage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Only inflates the layout; every view field stays null until onCreate looks the views up.
        inflate(getContext(), R.layout.layout_game, this);
    }

    /**
     * The new view is made visible before the fade so its 0→1 alpha is seen. At the end of the 500
     * ms fade the old view is set GONE and its alpha restored to 1, so a later plain
     * setVisibility(VISIBLE) shows it fully opaque.
     */
    private void animateShowHide(View newView, View oldView) {
        animating = true;

        newView.setVisibility(View.VISIBLE);
        AnimatorSet animation = new AnimatorSet();
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(newView, View.ALPHA, 0f, 1f);
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(oldView, View.ALPHA, 1f, 0f);
        animation.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                oldView.setAlpha(1f);
                oldView.setVisibility(View.GONE);
                animating = false;
            }
        });
        animation.setDuration(500);
        animation.playTogether(fadeIn, fadeOut);
        animation.start();
    }

    @Override
    public boolean isGamePlaying() {
        return gameLayout.isGamePlaying();
    }

    @Override
    public void onCreate(LauncherAction.LauncherGestureCallback callback) {
        final Activity activity = callback.activity();
        mNewsLayout = findViewById(R.id.news_layout);
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.initView(activity);
        mThemesLayout = findViewById(R.id.layout_themes);
        scroll = findViewById(R.id.scroll_page);
        // Top padding equal to the status bar height keeps the news content below the status bar.
        mNewsLayout.setPadding(0, gameLayout.getStatusBarHeight(), 0, 0);
        mFabToNews = findViewById(R.id.fab_to_news);
        mThemesLayout.create(activity);
        mThemesLayout.findViewById(R.id.btn_side_more).setOnClickListener(v -> {
            callback.startThemesActivity("LeftPage_More");
        });
        // The same LayoutParams object is later given to both the news and game switch buttons, so
        // they share one bottom margin.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mFabToNews.getLayoutParams();
        boolean hasSoftKeys = Tool.hasSoftKeys(activity.getWindowManager());
        // The bottom margin is 64dp when the window has soft navigation keys and 16dp otherwise,
        // keeping the buttons above the navigation bar.
        lp.bottomMargin = Tool.dp2px(hasSoftKeys ? 64 : 16, activity);
        View gamaezop_banner = findViewById(R.id.gamaezop_banner);
        if (SharedValues.showGameZop(activity.getApplicationContext())) {
            findViewById(R.id.im_gamaezop_banner).setOnClickListener(v -> {
                Object tk = v.getTag();
                // A String tag set on the view takes priority over the default URL; an empty URL
                // makes the tap do nothing.
                String url = tk instanceof String ? tk.toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) {
                    ContentLeftPageNoFeed.openGameZop(activity, url, Crash.Screens.GameZopBanner, "Banner");
                }
            });
            mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_to_game).setLayoutParams(lp);
            mFabToNews.setLayoutParams(lp);
            ImageView fab_gamezop_banner = mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_gamezop_banner);
            FrameLayout.LayoutParams lpFrame = (FrameLayout.LayoutParams) fab_gamezop_banner.getLayoutParams();
            // The banner button sits 72dp above the switch buttons; without soft keys that is 16 +
            // 72 = 88dp from the bottom.
            lpFrame.bottomMargin = lp.bottomMargin + Tool.dp2px(72, activity);
            fab_gamezop_banner.setLayoutParams(lpFrame);
            fab_gamezop_banner.setOnClickListener(v -> {
                Object tk = v.getTag();
                String url = tk instanceof String ? tk.toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) {
                    ContentLeftPageNoFeed.openGameZop(activity, url, Crash.Screens.GameZopFab, "Fab");
                }
            });
            isVisible = true;
        } else {
            // With the banner disabled, both banner views are hidden, but the switch buttons still
            // get the shared margin.
            gamaezop_banner.setVisibility(GONE);
            mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_gamezop_banner).setVisibility(View.GONE);
            mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_to_game).setLayoutParams(lp);
            mFabToNews.setLayoutParams(lp);
        }

        // The button for switching to news appears only when pro is not installed and the network
        // is up, the same conditions under which the news pane may be shown.
        mFabToNews.setVisibility(!SharedValues.isProInstalled && Tool.isNetworkAvailable(activity) ? View.VISIBLE : View.GONE);
        mFabToNews.setImageResource(com.welrovan.smart.android.news.R.drawable.ic_mt_news);
        mFabToNews.setColor(Color.WHITE);
        mFabToNews.setOnClickListener(v -> {
            if (mCurrentMode == MODE.GAME && !animating) {
                if (SharedValues.isProInstalled) {
                    return;
                }
                // onHide is called while the mode is still GAME. In NEWS mode it returns early, so
                // calling it after the switch would leave the game running.
                onHide();
                mCurrentMode = MODE.NEWS;
                // The stored mode makes the next onCreate or onShow reopen the news pane.
                AppSettings.get().setInt("_pref_left_mode", mCurrentMode.ordinal());
                animateShowHide(mNewsLayout, scroll);
                mNewsLayout.onShow();
                v.setVisibility(View.GONE);
            }
        });

        mNewsLayout.create(activity, new IOnNewsLayoutListener() {
            @Override
            public void onSwithToGameClicked() {
                // The reverse switch, from news back to the game pane. The mode is set to GAME
                // before onShow so onShow reads GAME from storage, resumes the game and does not
                // switch back.
                if (mCurrentMode == MODE.NEWS && !animating) {
                    mCurrentMode = MODE.GAME;
                    mFabToNews.setVisibility(View.VISIBLE);
                    AppSettings.get().setInt("_pref_left_mode", mCurrentMode.ordinal());
                    animateShowHide(scroll, mNewsLayout);
                    onShow();

                }
            }

            @Override
            public boolean isProInstalled() {
                return SharedValues.isProInstalled;
            }

            @Override
            public void onSearchClicked() {
                callback.openSearch("LeftPage");
            }

            @Override
            public void onSearchSetting() {
                callback.openSearchSettings("LeftPage");
            }
        });

        scroll.setOnScrollChangeListener((NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
            // True while scrollY is within a third of the scroll view's bottom coordinate. For a
            // bottom of 1800 the news button shows up to scrollY 600 and hides beyond it.
            boolean isAtBottom = scrollY <= scroll.getBottom() / 3f;
            if (isAtBottom) {
                mFabToNews.show(true);
            } else {
                mFabToNews.hide(true);
            }
        });

        // Any stored value other than the GAME ordinal, including the NEWS default when nothing is
        // stored, selects NEWS.
        int typeInt = AppSettings.get().getInt("_pref_left_mode", MODE.NEWS.ordinal());
        if (typeInt == MODE.GAME.ordinal()) {
            mCurrentMode = MODE.GAME;
        } else {
            mCurrentMode = MODE.NEWS;
        }

        // A stored NEWS mode is only honoured without pro and with network. Otherwise the mode is
        // forced to GAME in memory, but the stored value is left as it was.
        if (mCurrentMode == MODE.NEWS && !SharedValues.isProInstalled && Tool.isNetworkAvailable(activity)) {
            animateShowHide(mNewsLayout, scroll);
            mNewsLayout.onShow();
            mFabToNews.setVisibility(View.GONE);
        } else {
            mCurrentMode = MODE.GAME;
            mFabToNews.setVisibility(!SharedValues.isProInstalled && Tool.isNetworkAvailable(activity) ? View.VISIBLE : View.GONE);
            // On the game path the fade also runs at startup, fading the scroll page in and
            // setting the news layout GONE.
            animateShowHide(scroll, mNewsLayout);
            onShow();
        }
    }

    @Override
    public void destroy() {
        // The null checks let destroy run safely even when onCreate never ran.
        if (mNewsLayout != null)
            mNewsLayout.destroy();
        if (gameLayout != null)
            gameLayout.destroy();
    }

    public boolean isTaboolaVisible() {
        // True only in NEWS mode and when the news layout's isTaboola reports true.
        return mCurrentMode == MODE.NEWS && mNewsLayout.isTaboola();
    }

    public MODE getCurrentMode() {
        return mCurrentMode;
    }

    @Override
    public void onShow() {
        // Banner images are refreshed on every show, before the mode checks.
        updateContent();
        if (mCurrentMode == MODE.GAME) {
            int typeInt = AppSettings.get().getInt("_pref_left_mode", MODE.NEWS.ordinal());
            // When the stored mode is NEWS and news is allowed again, the page switches to news,
            // pauses the game and returns early, so the themes are not reloaded.
            if (typeInt == MODE.NEWS.ordinal() && !SharedValues.isProInstalled && Tool.isNetworkAvailable(getContext())) {
                mCurrentMode = MODE.NEWS;
                animateShowHide(mNewsLayout, scroll);
                mNewsLayout.onShow();
                mFabToNews.setVisibility(View.GONE);
                if (gameLayout != null) {
                    gameLayout.onHide();
                }
                return;
            }
        } else if (mCurrentMode == MODE.NEWS) {
            if(mNewsLayout != null) {
                mNewsLayout.onShow();
            }
            // In NEWS mode, news stays on screen while the network is available. Without network
            // the page drops to GAME without storing it and continues into the game-showing steps
            // below.
            if (Tool.isNetworkAvailable(getContext())) {
                return;
            }
            mCurrentMode = MODE.GAME;
            animateShowHide(scroll, mNewsLayout);
        }
        if (gameLayout != null) {
            gameLayout.onShow();
        }

        // The news button's visibility is recomputed only in GAME mode, since it stays hidden
        // while news is on screen.
        if (mCurrentMode == MODE.GAME)
            mFabToNews.setVisibility(!SharedValues.isProInstalled && Tool.isNetworkAvailable(getContext()) ? View.VISIBLE : View.GONE);
        if (mThemesLayout != null)
            mThemesLayout.reload();
    }

    private void updateContent() {
        // The views are looked up on the calling thread; only the image loading runs on the IO
        // executor.
        if (isVisible) {
            ImageView im_gamaezop_banner = findViewById(R.id.im_gamaezop_banner);
            ImageView fab_gamezop_banner = mNewsLayout.findViewById(com.welrovan.smart.android.news.R.id.fab_gamezop_banner);
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                GameZopUtils.loadBanner(im_gamaezop_banner);
                GameZopUtils.loadIcon(fab_gamezop_banner);
            });
        }
    }

    @Override
    public void onHide() {
        // In NEWS mode the game is already paused and the banners are not refreshed.
        if (mCurrentMode == MODE.NEWS) {
            return;
        }
        updateContent();
        if (gameLayout != null) {
            gameLayout.onHide();
        }
    }

    @Override
    public void resetColor(Activity activity) {
        if (gameLayout != null) {
            gameLayout.resetColor(activity);
        }
    }

    @Override
    public void onResume() {
        // The game is resumed only while its pane is the one on screen.
        if (mCurrentMode == MODE.NEWS) {
            return;
        }
        if (gameLayout != null) {
            gameLayout.onResume();
        }
    }

    @Override
    public void resetScroll() {
        // Scrolling back to the top applies only to the game pane.
        if (mCurrentMode == MODE.NEWS) {
            return;
        }
        if (scroll != null) {
            scroll.scrollTo(0, 0);
        }
    }

    public enum MODE {
        GAME,
        NEWS
    }
}
