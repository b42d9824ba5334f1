/*
 * Hosts a pattern grid that either records a new pattern through a draw-then-confirm sequence or
 * checks a drawn pattern against the SHA-1 stored in AppSettings. The layout registers itself as
 * the grid's pattern listener, and onPatternDetected picks the next Stage from the current one.
 * updateStage then sets the header text, enables or blocks input, adjusts the grid's display and
 * fires IOnPatternListener callbacks. Two stages never stay current, because updateStage moves
 * DrawValid straight on to Confirm and UnlockWrong straight back to Unlock. Wrong or too-short
 * patterns are shown in the wrong display mode and wiped by a delayed runnable.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.widget.R;

import java.util.ArrayList;
import java.util.List;

public class PatternLockLayout extends FrameLayout implements LockPatternView.OnPatternListener{
    protected TextView mMessageText;
    protected LockPatternView mPatternView;
    /**
     * How long a wrong pattern stays on screen before clearPatternRunnable wipes it.
     */
    private static final int CLEAR_PATTERN_DELAY_MILLI = 2000;
    private IOnPatternListener listener;
    /**
     * Copy of the first valid pattern in the create flow, compared with the confirmation drawing;
     * it is null until one is recorded, so a confirmation without it counts as wrong.
     */
    private List<LockPatternView.Cell> mPattern;
    private int mMinPatternSize;
    /**
     * Current stage; onPatternDetected branches on it and updateStage replaces it.
     */
    private Stage mStage = Stage.Draw;

    private boolean forHidden = false;

    public PatternLockLayout(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        init();
    }
    public PatternLockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }
    public PatternLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PatternLockLayout(Context context) {
        super(context);
        init();
    }
    public void setForHidden(boolean forHidden) {
        this.forHidden = forHidden;
    }

    private void init(){
        addView(LayoutInflater.from(getContext()).inflate(R.layout.layout_patternlock, this, false));
        initView(Stage.Draw);
    }

    /**
     * Looks up the views again, reapplies settings and resets to the given stage; the minimum
     * pattern length is fixed at four cells.
     */
    public void initView(Stage stage) {
        mMinPatternSize = 4;

        mMessageText = findViewById(R.id.pattern_lock_title);
        mPatternView = findViewById(R.id.pattern_view);

        // Placeholder header that updateStage at the end replaces with the stage's own message.
        mMessageText.setText(com.welrovan.smart.android.beta.snakegame.R.string.lock_draw_pattern_to_unlock);

        // Cells are hidden while drawing only when unlocking and the setting for the main or
        // hidden lock asks for it; creating and confirming always show the drawing.
        if (stage == Stage.Unlock) mPatternView.setInStealthMode(LockSetting.get().isPatternHidden(forHidden));
        else mPatternView.setInStealthMode(false);
        // Settings are not consulted in the layout editor preview.
        if (!isInEditMode()) mPatternView.setTactileFeedbackEnabled(LockSetting.get().isVibrationEnabled());
        mPatternView.setOnPatternListener(this);
        updateStage(stage);
    }

    /**
     * Applies the current vibration and hidden-pattern settings whatever the stage, then, when a
     * lock pack is set, the pack's grid theme and header colour, white by default.
     */
    public void loadTheme() {
        mPatternView.setTactileFeedbackEnabled(LockSetting.get().isVibrationEnabled());
        mPatternView.setInStealthMode(LockSetting.get().isPatternHidden(forHidden));

        LockInterface lockPack = ThemeSettings.get(getContext()).getLockPack();
        if (lockPack != null) {
            mPatternView.loadTheme(lockPack);
            int textColor = lockPack.getColor("pattern_title", 0xffffffff);
            mMessageText.setTextColor(textColor);
        }
    }

    protected boolean isStealthModeEnabled() {
        return false;
    }

    /**
     * Each stage holds its header string and whether the grid accepts drawing while it is current.
     */
    public enum Stage {

        // Initial login with no existing password.  Prompt for a new password
        Draw(com.welrovan.smart.android.beta.snakegame.R.string.lock_draw_an_unlock_pattern, true),

        // User has entered too few points
        DrawTooShort(com.welrovan.smart.android.beta.snakegame.R.string.apmsg_connect_4_dots, true),

        // User has entered a valid pattern for the first time.  Ask to confirm this new password.
        DrawValid(com.welrovan.smart.android.beta.snakegame.R.string.lock_pattern_recorded, false),

        // User is being prompted to confirm a pattern for the first time.
        Confirm(com.welrovan.smart.android.beta.snakegame.R.string.lock_redraw_pattern_to_confirm, true),

        // User is being prompted to confirm a pattern but got it wrong.
        ConfirmWrong(com.welrovan.smart.android.beta.snakegame.R.string.msg_try_again, true),

        // Done confirming a new pattern they just set.
        ConfirmCorrect(com.welrovan.smart.android.beta.snakegame.R.string.lock_your_new_unlock_pattern, false),

        // User is being prompted to draw the saved pattern.
        Unlock(com.welrovan.smart.android.beta.snakegame.R.string.lock_draw_pattern_to_unlock, true),

        // User drew a wrong pattern while unlocking.
        UnlockWrong(com.welrovan.smart.android.beta.snakegame.R.string.msg_try_again, false),

        // Locked, not accepting pattern entry.
        Wait(com.welrovan.smart.android.beta.snakegame.R.string.wait_sec, false);

        Stage(int headerMessage, boolean patternEnabled) {
            this.messageId = headerMessage;
            this.patternEnabled = patternEnabled;
        }
        final public int messageId;
        final public boolean patternEnabled;
    }

    /**
     * Wipes the drawing and returns the grid to the normal display mode.
     */
    private final Runnable clearPatternRunnable = new Runnable() {
        public void run() {
            mPatternView.clearPattern();
            mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        }
    };

    protected void removeClearPatternRunnable() {
        mPatternView.removeCallbacks(clearPatternRunnable);
    }

    /**
     * Removes any pending clear first, so only one is queued and the delay restarts from now.
     */
    protected void postClearPatternRunnable() {
        removeClearPatternRunnable();
        mPatternView.postDelayed(clearPatternRunnable, CLEAR_PATTERN_DELAY_MILLI);
    }

    /**
     * A new drawing cancels a pending clear so it is not wiped mid-stroke, and drops the wrong
     * colouring of the last attempt.
     */
    @Override
    public void onPatternStart() {
        removeClearPatternRunnable();
        mPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
    }

    @Override
    public void onPatternCleared() {
        removeClearPatternRunnable();
    }

    @Override
    public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
    }

    @Override
    public void onPatternDetected(List<LockPatternView.Cell> pattern) {
        switch (mStage) {
            case Draw:
            case DrawTooShort:
                // Fewer than mMinPatternSize cells, for example three with the minimum of four,
                // stays in the drawing phase and shows the too-short message.
                if (pattern.size() < mMinPatternSize) {
                    updateStage(Stage.DrawTooShort);
                    break;
                }
                // Copied so the recorded pattern does not depend on the list the grid passed in.
                mPattern = new ArrayList<LockPatternView.Cell>(pattern);
                updateStage(Stage.DrawValid);
                break;
            case Confirm:
            case ConfirmWrong:
                // List.equals compares the cells in order, so the same cells drawn in another
                // order count as wrong.
                if (pattern.equals(mPattern)){
                    updateStage(Stage.ConfirmCorrect);
                } else{
                    updateStage(Stage.ConfirmWrong);
                }
                break;
            case Unlock:
                if (isPatternCorrect(pattern)) {
                    onSuccess(pattern);
                } else {
                    mMessageText.setText(com.welrovan.smart.android.beta.snakegame.R.string.msg_try_again);
                    mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    postClearPatternRunnable();

                    // updateStage moves straight on to Unlock, so the header ends as the unlock
                    // prompt and input stays enabled while the wrong drawing is shown until the
                    // delayed clear.
                    updateStage(Stage.UnlockWrong);
                    // Only attempts of at least the minimum length are reported to the listener as
                    // wrong; shorter ones are just shown and cleared.
                    if (pattern.size() >= mMinPatternSize) {
                        if (listener != null) {
                            listener.onPatternWrong(Stage.Unlock);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    protected void onForgotPassword() {

    }

    /**
     * Compares the SHA-1 of the drawing with the stored value for the main or hidden lock, as
     * chosen by setForHidden.
     */
    protected boolean isPatternCorrect(List<LockPatternView.Cell> pattern) {
        return LockPatternUtils.patternToSha1(pattern).equals(AppSettings.get().getRecoveryPattern(forHidden));
    }

    protected void onSuccess(List<LockPatternView.Cell> pattern) {
        if (listener !=null) listener.onPatternSuccess(mStage, pattern);
    }

    protected void onWrongPattern() {
        if (listener != null) listener.onPatternWrong(mStage);
    }

    public void setMessage(String msg) {
        mMessageText.setText(msg);
    }

    public void updateStage(Stage stage) {
        mStage = stage;
        // The too-short string is formatted with the minimum size, which is 4.
        if (mStage == Stage.DrawTooShort){
            mMessageText.setText(getContext().getString(mStage.messageId, mMinPatternSize));
        } else {
            mMessageText.setText(mStage.messageId);
        }

        // Set before the switch, so after a recursive call below the nested stage's input setting
        // is the one left in place.
        mPatternView.setInputEnabled(mStage.patternEnabled);

        switch (mStage) {
            case Draw:
                mPatternView.clearPattern();
                break;
            case DrawTooShort:
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                break;
            // DrawValid never stays current: the call recurses into Confirm, which clears the grid
            // for the second drawing.
            case DrawValid:
                updateStage(Stage.Confirm);
                break;
            case Confirm:
                mPatternView.clearPattern();
                break;
            // A wrong confirmation stays in this stage, which still accepts input, so the next
            // drawing is again compared with the recorded pattern.
            case ConfirmWrong:
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                postClearPatternRunnable();
                if (listener != null) listener.onPatternWrong(mStage);
                break;
            // The listener gets the stage and the recorded pattern; this class does not store it.
            case ConfirmCorrect:
                if (listener != null) listener.onPatternSuccess(mStage, mPattern);
                break;
            // Switches to Unlock first, which sets the prompt and re-enables input, then keeps the
            // drawing marked wrong and queues its clear.
            case UnlockWrong:
                updateStage(Stage.Unlock);
                postClearPatternRunnable();
                mPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                break;
        }
    }

    public interface IOnPatternListener {
        void onPatternSuccess(Stage mStage, List<LockPatternView.Cell> mPattern);
        void onPatternWrong(Stage mStage);
    }

    public void setIOnPatternListener(IOnPatternListener listener) {
        this.listener = listener;
    }

    protected void onCancel(){}

    public void setViewPager(ViewPager pager) {
        mPatternView.setViewPager(pager);
    }

    public void setEnable(boolean enable) {
        mPatternView.setInputEnabled(enable);
    }
}
