/*
 * Hosts the snake game panel. After inflation it wires the direction, pause and restart buttons to
 * the GameView and copies score, best score and state changes into the header views and the outer
 * scroll page. initView must then be called with the owning Activity; it sizes the control area
 * and status bar, applies theme colours and hooks up the more-games button. The host drives
 * onShow, onResume and onHide, which do nothing until the GameView has been found.
 */
package com.welrovan.smart.android.beta.widget;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.common.GameZopUtils;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.view.FloatingActionButton;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.news.FullNewsActivity;

public  class SnakeGameLayout extends LinearLayout {

    protected static final String TAG = "GAMELAYOUT";

    /**
     * Counts pauses and game-overs seen while online; it returns to 0 only when it has reached 3
     * and show reports true.
     */
    private int adCount = 0;
    /**
     * Static, so every instance shares it for the life of the process; show increments it when ads
     * are enabled.
     */
    static int adCounter = 0;

    private ImageView image_controller;
    private GameView mGameView;
    private TextView mTvScore, mTvBest;

    /**
     * Found in the Activity rather than in this layout and set only in initView; the state
     * listener checks it for null.
     */
    private GameScrollView scrollView;

    public SnakeGameLayout(Context context) {
        super(context);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SnakeGameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Looks up the platform status_bar_height dimension by name; if it is absent the result is 0
     * and the status bar view gets zero height.
     */
    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public boolean isGamePlaying(){
        if(mGameView == null) return false;
        return  mGameView.isRunningOrStarting();
    }

    /**
     * Shows the more-games button only when the network is up and SharedValues allows it; this is
     * rechecked on every resume and show.
     */
    public void onResume(){
        if(mGameView != null) {
            Context context = getContext().getApplicationContext();
            boolean allowed;
            allowed = Tool.isNetworkAvailable(context);
            allowed = allowed && SharedValues.showGameZop(context);

            findViewById(R.id.btn_play_more).setVisibility(allowed ? VISIBLE: GONE);
        }
    }

    /**
     * image_controller is assigned only in initView, so this must run after it. Views missing from
     * the activity are skipped.
     */
    public void resetColor(Activity activity){
        GameView.GameColor color = ThemeSettings.get().getPack().getGameColor();
        image_controller.setColorFilter(color.colorController, PorterDuff.Mode.SRC_ATOP);
        View statusBar = activity.findViewById(R.id.status_view);
        if(statusBar != null)
            statusBar.setBackgroundColor(color.colorStatusBar);

        findViewById(R.id.game_parent).setBackgroundColor(color.colorStatusBar);
        mGameView.setGameColor(color);

        View tag = activity.findViewById(R.id.theme_tag);
        if(tag != null){
            tag.setBackgroundColor(color.colorStatusBar);
        }

        if(SharedValues.ENABLE_NEWS_FEED_ON_LEFT()){
            // Uses the news module's id; the button exists only when the news feed sits on the
            // left.
            FloatingActionButton fabGame = activity.findViewById(com.welrovan.smart.android.news.R.id.fab_to_game);
            if(fabGame != null){
                fabGame.setColor(color.colorStatusBar);
            }
        }
    }

    public void initView(Activity activity){
        scrollView = activity.findViewById(R.id.scroll_page);
        image_controller = findViewById(R.id.image_controller);
        // Height is dp2px(215) plus the navigation bar height, and the bottom padding equals that
        // bar height, so the buttons sit above it. For example, 430 plus 96 gives 526 with 96 of
        // padding.
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                Tool.dp2px(215, getContext()) + Tool.getNavigationHeight(activity));
        findViewById(R.id.game_contol_layout).setLayoutParams(params);
        findViewById(R.id.game_contol_layout).setPadding(0,
                0,
                0,
                Tool.getNavigationHeight(activity));

        View statusBar = activity.findViewById(R.id.status_view);
        if(statusBar != null)
        statusBar.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,getStatusBarHeight()));

        // create and resetColor come after image_controller is assigned, because resetColor tints
        // it.
        create();
        resetColor(activity);
        findViewById(R.id.btn_play_more).setOnClickListener(view -> {
            // Connectivity is checked again at click time; offline, the button hides itself and a
            // toast is shown.
            if(Tool.isNetworkAvailable(activity)) {
                Crash.logScreenView(Crash.Screens.GameZopSnake, "MoreGame", SnakeGameLayout.class);

                FullNewsActivity.openGameZop(activity, GameZopUtils.getOptimalGameUrl(activity));

            }else {
                view.setVisibility(GONE);
                Toast.makeText(activity, com.welrovan.smart.android.beta.snakegame.R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Expects the inflated children to include game_view and all the buttons looked up below.
        mGameView = (GameView) findViewById(R.id.game_view);

        findViewById(R.id.left).setOnClickListener(view -> mGameView.right2left(view));

        findViewById(R.id.right).setOnClickListener(view -> mGameView.left2right(view));

        findViewById(R.id.up).setOnClickListener(view -> mGameView.bottom2top(view));

        findViewById(R.id.bottom).setOnClickListener(view -> mGameView.top2bottom(view));

        // The game frame and the GameView both take the size the GameView reports, so the board,
        // not the XML, decides their dimensions.
        findViewById(R.id.game_parent).setLayoutParams(new LinearLayout.LayoutParams(mGameView.getmyWidth(),mGameView.getmyHeight()));

        mGameView.setLayoutParams(new FrameLayout.LayoutParams(mGameView.getmyWidth(),mGameView.getmyHeight()));

        ImageButton  btnPause= (ImageButton) findViewById(R.id.btn_pause);

        btnPause.setOnClickListener(view -> mGameView.onPlayButton());
        findViewById(R.id.btn_restart).setOnClickListener(view -> mGameView.restart());


        mTvScore = (TextView) findViewById(R.id.tv_score);
        mTvBest = (TextView) findViewById(R.id.tv_best_score);

        setFocusable(true);

        mGameView.setIScoreUpdateListener(new GameView.IScoreUpdateListener() {

            @Override
            public void onScoreUpdate(long scroce) {
                mTvScore.setText(scroce +"");
            }

            @Override
            public void onBestScoreUpdate(long hightscroce, boolean brokenLocalHightscroce) {
                mTvBest.setText(hightscroce+"");
            }

            @Override
            public void onStateChange(GameView.STATE  state) {
                // On INIT the outer page is locked and scrolled to its bottom. post defers the
                // scroll until queued layout has run, so getBottom reflects the laid-out page.
                if( state == GameView.STATE.INIT) {
                    if(scrollView != null) {
                        scrollView.setScrolling(false);
                        scrollView.post(new Runnable() {
                            public void run() {
                                scrollView.scrollTo(0, scrollView.getBottom());
                            }
                        });
                    }
                }else if(!mGameView.isRunningOrStarting()){
                    if(scrollView != null) scrollView.setScrolling(true);
                    btnPause.setImageResource(R.drawable.icon_game_play);
                     // Only PAUSED and OVER while online count. For example, three such stops make
                     // adCount 3; if show then reports false, adCount stays at 3 or more and show
                     // is tried on every later stop. getContext must be an Activity for this cast.
                     if(Tool.isNetworkAvailable(getContext()) && (state == GameView.STATE.PAUSED || state == GameView.STATE.OVER))
                    {

                        adCount++;
                        if(adCount>=3 && show((Activity)getContext())) adCount = 0;
                    }
                }else {
                    if(scrollView != null) scrollView.setScrolling(false);
                    btnPause.setImageResource(R.drawable.icon_game_pause);
                    SharedValues.LAUNCHER_SHOW_ADS();
                }
            }

        });

    }

    /**
     * Refreshes both score views from the GameView's stored values each time the page is shown.
     */
    public void onShow(){
        if(mGameView != null){

            onResume();
            Crash.logScreenView(Crash.Screens.SnakeGame, "GameLayout", SnakeGameLayout.class);

            mTvBest.setText(mGameView.getHightscore() +"");
            mTvScore.setText(mGameView.getscore()+"");

            if(SharedValues.LAUNCHER_SHOW_ADS()){
                mGameView.onReset();
                GameView.STATE state = GameView.STATE.RUNNING;
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Delegates to the GameView; does nothing before inflation.
     */
    public void onHide(){
        if(mGameView != null)  mGameView.onHide();
    }

    /**
     * Proceeds only when ads are enabled and the Activity is not finishing; the cast requires
     * getContext to be an Activity.
     */
    private void create() {
       if(!SharedValues.LAUNCHER_SHOW_ADS()) return;
       Activity activity = (Activity)getContext();
       if(activity != null && !activity.isFinishing()){
            load(activity);
       }
    }

    /**
     * When ads are enabled it increments the shared adCounter; it returns false on both paths.
     */
    private boolean show(final Activity activity) {
        if(!SharedValues.LAUNCHER_SHOW_ADS()) return false;
        adCounter ++;
        return false;
    }

    private void load(Activity activity) {
        if( !SharedValues.LAUNCHER_SHOW_ADS()) return;


    }

    public void destroy(){

    }

}
