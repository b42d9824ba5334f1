/*
 * A single-pane variant of the left page with only the game and themes content and no news pane,
 * driven through the same IContentLeftPage calls, with onCreate required first. It also holds the
 * static factory that picks between this class and ContentLeftPage, and openGameZop, which both
 * classes use to open a banner link. onCreate finds the views, wires the themes button and the
 * optional banner, then calls onShow to start the game and reload themes.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.GameZopUtils;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.news.FullNewsActivity;

public class ContentLeftPageNoFeed extends FrameLayout implements IContentLeftPage {

    private SnakeGameLayout gameLayout;
    private ThemesLayout mThemesLayout;
    private NestedScrollView scroll;
    private volatile boolean animating = false;
    private boolean isVisible = false;

    /**
     * SharedValues.ENABLE_NEWS_FEED_ON_LEFT() decides which implementation is built; both are
     * created with only the activity as context.
     */
    public static View getLeftContent(Activity activity) {
        return SharedValues.ENABLE_NEWS_FEED_ON_LEFT() ? new ContentLeftPage(activity) : new ContentLeftPageNoFeed(activity);
    }

    public ContentLeftPageNoFeed(Context context) {
        this(context, null);
    }

    public ContentLeftPageNoFeed(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ContentLeftPageNoFeed(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Children may draw into this view's padding instead of being clipped at it.
        setClipToPadding(false);
        init();
    }

    public ContentLeftPageNoFeed(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setClipToPadding(false);
        init();
    }

    private void init() {
        // View fields stay null until onCreate looks them up in this inflated layout.
        inflate(getContext(), R.layout.layout_game_nofeed, this);
    }

    @Override
    public boolean isGamePlaying() {
        return gameLayout.isGamePlaying();
    }

    @Override
    public void onCreate(LauncherAction.LauncherGestureCallback callback) {
        final Activity activity = callback.activity();
        gameLayout = findViewById(R.id.game_layout);
        gameLayout.initView(activity);

        mThemesLayout = findViewById(R.id.layout_themes);
        mThemesLayout.findViewById(R.id.btn_side_more).setOnClickListener(v -> {
            callback.startThemesActivity("LeftPage_More");
        });
        scroll = findViewById(R.id.scroll_page);
        mThemesLayout.create(activity);
        // The banner container is looked up before the branch because only the disabled path hides
        // it.
        View gamaezop_banner = findViewById(R.id.gamaezop_banner);
        if (SharedValues.showGameZop(activity.getApplicationContext())) {
            findViewById(R.id.im_gamaezop_banner).setOnClickListener(v -> {
                Object tk = v.getTag();
                // A String tag on the view overrides the default URL; an empty URL ignores the
                // tap.
                String url = tk instanceof String ? tk.toString() : GameZopUtils.getAppGameUrl();
                if (!url.isEmpty()) {
                    openGameZop(activity, url, Crash.Screens.GameZopBanner, "Banner");
                }
            });
            isVisible = true;
            // The banner loads right away in onCreate, and again on each onHide.
            updateContent();
        } else {
            gamaezop_banner.setVisibility(GONE);
        }

        // Ends setup by showing the page, which starts the game view and reloads the themes.
        onShow();
    }

    /**
     * Checks the network before opening the link. When online it logs a screen view, attributed to
     * ContentLeftPage.class whichever page called it, and opens the URL through FullNewsActivity;
     * offline it shows a short no-internet toast.
     */
    public static void openGameZop(Activity activity, String url, Crash.Screens screen, String source) {
        if (Tool.isNetworkAvailable(activity)) {
            Crash.logScreenView(screen, source, ContentLeftPage.class);
            FullNewsActivity.openGameZop(activity, url);
        } else {
            Toast.makeText(activity, com.welrovan.smart.android.beta.snakegame.R.string.no_internet, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void destroy() {
        if (gameLayout != null)
            gameLayout.destroy();
    }

    @Override
    public void onShow() {
        if (gameLayout != null) {
            gameLayout.onShow();
        }

        if (mThemesLayout != null)
            mThemesLayout.reload();
    }

    /**
     * The view is looked up on the calling thread, and only the loading runs on the IO executor;
     * nothing happens unless onCreate enabled the banner.
     */
    private void updateContent() {
        if (isVisible) {
            ImageView im_gamaezop_banner = findViewById(R.id.im_gamaezop_banner);
            AppExecutors.INSTANCE.executeOnIoThread(() -> GameZopUtils.loadBanner(im_gamaezop_banner));
        }
    }

    @Override
    public void onHide() {
        // The banner is refreshed while the page goes out of view, before the game is paused.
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
        if (gameLayout != null) {
            gameLayout.onResume();
        }
    }

    @Override
    public void resetScroll() {
        if (scroll != null) {
            scroll.scrollTo(0, 0);
        }
    }
}
