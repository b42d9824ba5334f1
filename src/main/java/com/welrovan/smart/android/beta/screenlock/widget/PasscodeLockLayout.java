/*
 * Drives a numeric passcode screen that creates, confirms or checks a recovery passcode stored in
 * AppSettings, either the main one or the hidden-mode one chosen by setForHidden. init(MODE,
 * number) must run before input is handled: it picks the mode, shows one indicator dot per digit
 * and installs the pad listener that carries the whole flow. That listener compares each input's
 * length with the digit count. It lights dots, and at full length it moves create to confirm,
 * saves a matching confirmation, or checks the stored passcode and reports to the
 * IPasscodeListener. The enable flag blocks the pad while the slide and shake animations run, and
 * their end handlers restore the title, clear the pad and re-enable it.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.beta.screenlock.locker.AnimListenerAdapter;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;

public class PasscodeLockLayout extends FrameLayout {
    /**
     * Receives progress and outcomes; while it is null the pad listener ignores input entirely, so
     * no dot lights and nothing is checked.
     */
    private IPasscodeListener mListener;
    private PasscodeLayout mPadLayout;

    /**
     * First entry captured in create mode, compared against the second entry in confirm mode.
     */
    private String savedPassword = "";
    /**
     * Indicator dot view IDs in order, so at most six digits can be shown; init hides those at
     * index number or above.
     */
    private static int[] padDotIds = new int[]{R.id.passcode_dot1, R.id.passcode_dot2, R.id.passcode_dot3, R.id.passcode_dot4, R.id.passcode_dot5, R.id.passcode_dot6};
    /**
     * Current step of the flow; setNewMode changes it and updates the title to the mode's string.
     */
    private MODE myMode  = MODE.MODE_VERIFY;

    /**
     * Each mode carries the string resource shown as the title while it is current; MODE_WAIT also
     * makes isButtonEnable return false.
     */
    public enum MODE {
        MODE_CREATE(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_create),
        MODE_CONFIRM(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_confirm),
        MODE_VERIFY(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_verify),
        MODE_WAIT(com.welrovan.smart.android.beta.snakegame.R.string.wait_sec);

        int textId;

        MODE(int textId) {
            this.textId = textId;
        }
    }

    /**
     * Cleared while an animation runs and by setEnable(false); isButtonEnable reports pad buttons
     * as usable only while this is true.
     */
    private boolean enable = true;
    private boolean isForHidden;

  /**
   * Callbacks to the owner: onPasscodeDot for partial input and for a verified passcode,
   * onPasscodeSuccess after a stored or verified passcode, onPasscodeWrong after a failed check,
   * onPasscodeCancel from the pad's cancel.
   */
  public interface IPasscodeListener {
        void onPasscodeDot(MODE mode);
        void onPasscodeSuccess(MODE mode);
        void onPasscodeCancel();
        void onPasscodeWrong(MODE mode);
    }

    public PasscodeLockLayout(Context context) {
        super(context);
        init();
    }

    public PasscodeLockLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PasscodeLockLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public PasscodeLockLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }
    private void init(){
        // Inflated without attaching so the FrameLayout params generated for it can get bottom
        // gravity before addView.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_passcodelock, this, false);
        LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        layoutParams.gravity = Gravity.BOTTOM;
        addView(view);
        // Looked up after addView, since findViewById searches this layout's children.
        mPadLayout = findViewById(R.id.passcode_layout);

        layoutParams = (LayoutParams) mPadLayout.getLayoutParams();
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        // A 30dp margin on each side, in pixels.
        int dp = Tool.dp2px(30, metrics) * 2;

        // Width is the screen width less both margins but never below 240dp; for example, a
        // 1080-px screen where 30dp is 90px and 240dp is 720px gives max(1080 - 180, 720) = 900.
        width = Math.max(width - dp, Tool.dp2px(240, metrics));
        height = Math.max(height - dp, Tool.dp2px(320, metrics));
        height = Math.max(height, width * 4 / 3);

        // The pad is kept square, sized by the available width
        layoutParams.width = width;
        layoutParams.height = width;
        mPadLayout.setLayoutParams(layoutParams);
        mPadLayout.requestLayout();
    }

    public void setForHidden(boolean forHidden) {
        this.isForHidden = forHidden;
    }

    public MODE getMode() {
        return myMode;
    }

    /**
     * Sets both the flag checked by isButtonEnable and the pad view's enabled state; an animation
     * that ends later sets the flag back to true.
     */
    public void setEnable(boolean enable) {
        this.enable = enable;
        mPadLayout.setEnabled(enable);
    }

    /**
     * Uses the digit count stored for the main or hidden passcode, so setForHidden must be called
     * before this to take effect.
     */
    public void init(MODE mode){
        init(mode, AppSettings.get().getRecoveryPasscodeDigit(isForHidden));
    }

    /**
     * Passes the state to the pad view only; the enable flag read by isButtonEnable is left
     * unchanged, unlike setEnable.
     */
    @Override
    public void setEnabled(boolean enabled) {
        mPadLayout.setEnabled(enabled);
    }

    /**
     * Each call installs a new pad listener that captures this call's number and the passcode read
     * here, so a passcode saved later is only checked against after another init.
     */
    public void init(MODE mode, final int number){
        setNewMode(mode);
        final String password = AppSettings.get().getRecoveryPasscode(isForHidden);

        // With no stored passcode there is nothing to check or confirm against, so any requested
        // mode falls back to create.
        if (password.isEmpty() && mode != MODE.MODE_CREATE){
            setNewMode(MODE.MODE_CREATE);
        }
        // Shows the first number dots and hides the rest; a number above six shows all six, and
        // zero or less hides every dot.
        for (int i=0;i<padDotIds.length;i++){
            if (i>=number) findViewById(padDotIds[i]).setVisibility(GONE);
            else findViewById(padDotIds[i]).setVisibility(VISIBLE);
        }
        mPadLayout.setPadButtonListener(new PasscodeLayout.IOnPadButtonClickListener() {
            @Override
            public void onPadInput(String input) {
                if (mListener == null) return;
                // Lights the next dot for the current input length, or clears dots beyond it when
                // the input is shorter.
                onDotInput(input.length());
                // Acts only when the input has exactly the configured digit count;
                // getMaxInputLimit reports the same number to the pad.
                if (number == input.length()){
                    if (myMode == MODE.MODE_CREATE){
                        // Keeps the first entry, then slides the dots out and back in blank for
                        // the confirmation entry.
                        savedPassword = input;
                        setNewMode(MODE.MODE_CONFIRM);

                        animateToLeft();
                    } else {
                        if (myMode == MODE.MODE_CONFIRM){
                            // On a match, the passcode and its digit count are stored before
                            // success is reported; on a mismatch, the flow restarts in create mode
                            // with the same digit count.
                            if (savedPassword.equals(input)){
                                AppSettings.get().setRecoveryPasscode(input, number, isForHidden);
                                mListener.onPasscodeSuccess(myMode);
                            } else {
                                // switchToCreateMode sets the create title first, so the mismatch
                                // text set after it shows only until animateFromRight's end
                                // handler puts the create title back, about 800 ms later.
                                switchToCreateMode(number);
                                ((TextView)findViewById(R.id.passcode_lock_title)).setText(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_confirm_wrong);
                            }
                        } else if (myMode == MODE.MODE_VERIFY){
                            // When nothing is stored, init has already switched to create mode, so
                            // this guard only matters if the mode was later set back to verify.
                            if (password.isEmpty()) return;
                            // A match reports a final dot and then success; a miss shows the
                            // wrong-passcode title, reports it and shakes, and shake's end handler
                            // restores the title and clears the input.
                            if (password.equals(input)){
                                mListener.onPasscodeDot(myMode);
                                mListener.onPasscodeSuccess(myMode);
                            } else {
                                ((TextView)findViewById(R.id.passcode_lock_title)).setText(com.welrovan.smart.android.beta.snakegame.R.string.passcode_title_verify_wrong);
                                mListener.onPasscodeWrong(myMode);
                                shake();
                            }
                        }
                    }
                } else if (input.length()>0) {
                    // Any non-empty input shorter than the digit count is reported as a dot event;
                    // empty input reports nothing.
                    mListener.onPasscodeDot(myMode);
                }
            }

            @Override
            public void onCancel() {
                onDotInput(0);
                if (mListener != null) mListener.onPasscodeCancel();
            }

            @Override
            public int getMaxInputLimit() {
                return number;
            }

            // Buttons stay inert during animations and while in wait mode.
            @Override
            public boolean isButtonEnable() {
                return enable && myMode!=MODE.MODE_WAIT;
            }
        });
    }

    /**
     * Does nothing when the mode is unchanged, so a title set by setMessage or a wrong-entry
     * message stays; the title is skipped if the view is absent.
     */
    public void setNewMode(MODE mode){
        if (myMode != mode){
            myMode = mode;
            if (findViewById(R.id.passcode_lock_title) != null)
            ((TextView)findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
        }
    }

    /**
     * Second half of the slide: clears every dot, moves the dot row in from one parent width to
     * the right over 400 ms, then restores the mode title, resets the pad and re-enables buttons.
     */
    private void animateFromRight(){
        onDotInput(0);
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 1.0f, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new AnimListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                ((TextView)findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
                mPadLayout.reset(false);
                enable = true;
            }
        });
        findViewById(R.id.passcode_dot_parent).clearAnimation();
        findViewById(R.id.passcode_dot_parent).startAnimation(animation);
    }
    /**
     * Disables buttons first so no digit is taken while the dot row slides one parent width to the
     * left over 400 ms; the end handler chains into animateFromRight, giving an 800 ms transition
     * in all.
     */
    private void animateToLeft(){
        enable = false;
        TranslateAnimation animation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation.setDuration(400);
        animation.setAnimationListener(new AnimListenerAdapter() {
            @Override
            public void onAnimationEnd(Animation animation) {
                animateFromRight();
            }
        });
        findViewById(R.id.passcode_dot_parent).clearAnimation();
        findViewById(R.id.passcode_dot_parent).startAnimation(animation);
    }

    /**
     * Jolts the dot row sideways through shrinking pixel offsets over 800 ms with buttons
     * disabled.
     */
    private void shake(){
        enable = false;
        ObjectAnimator anim = ObjectAnimator.ofFloat(
                findViewById(R.id.passcode_dot_parent), "translationX", 0, 30, -28, 25, -25, 15, -15, 6, -6, 0).setDuration(800);
        anim.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            // End and cancel both restore the mode title, empty the pad and the dots and re-enable
            // buttons, so an interrupted shake does not leave the pad blocked.
            @Override
            public void onAnimationEnd(Animator animation) {
                ((TextView)findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
                mPadLayout.reset(false);
                onDotInput(0);
                enable = true;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                ((TextView)findViewById(R.id.passcode_lock_title)).setText(myMode.textId);
                mPadLayout.reset(false);
                onDotInput(0);
                enable = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        anim.start();
    }

    // Deselects dots past the input length and selects the first unselected dot within it
    private void onDotInput(int number){
        // Selects at most one dot per call, so it follows input that grows one digit at a time;
        // for example, with dots 0 and 1 lit and number 3, dot 2 is lit and the loop stops, while
        // number 0 clears every lit dot.
        for (int i=0;i<padDotIds.length;i++){
            View padDot = findViewById(padDotIds[i]);
            if (!padDot.isSelected() && i < number) {
                padDot.setSelected(true);
                return;
            }
            // A lit dot at or past the input length is turned off; for example, dots 0 to 2 lit
            // and number 1 leaves only dot 0 lit.
            if (padDot.isSelected() && i >= number) {
                padDot.setSelected(false);
                padDot.clearAnimation();
            }
        }
    }

    public void setListener(IPasscodeListener listener) {
        this.mListener = listener;
    }

    /**
     * Pauses the pad and clears all dots when the layout is hidden.
     */
    private void close() {
        mPadLayout.pause();
        onDotInput(0);
    }

    /**
     * Restarts creation with the stored digit count, clearing pad input and sliding the dots out
     * and back in.
     */
    public void switchToCreateMode(){
        init(MODE.MODE_CREATE);
        mPadLayout.reset(false);
        animateToLeft();
    }
    /**
     * Takes an explicit digit count; a failed confirmation uses it to keep the length just
     * entered.
     */
    public void switchToCreateMode(int newDigit) {
        init(MODE.MODE_CREATE, newDigit);
        mPadLayout.reset(false);
        animateToLeft();
    }
    /**
     * Reloads the pad for the current lock theme and, when a lock pack is set, applies its title
     * colour and dot images; without a pack the dots keep their current images.
     */
    public void reloadLock(boolean newPack) {
        mPadLayout.reLoad(newPack);

        LockInterface lockPack = ThemeSettings.get(getContext()).getLockPack();
        if (lockPack != null) {
            int textColor = lockPack.getColor("passcode_title", 0xffffffff);
            ((TextView)findViewById(R.id.passcode_lock_title)).setTextColor(textColor);

            // The pack's image drawables are used only if both exist; otherwise both are built as
            // filled ovals from the pack's colours, light grey and white by default.
            Drawable deactiveDrawable = lockPack.loadDrawable("indicator_normal"),
                    activeDrawable = lockPack.loadDrawable("indicator_selected");
            if (deactiveDrawable == null || activeDrawable == null) {
                int deactiveColor = lockPack.getColor("indicator_normal", 0xffdfdfdf);
                int activeColor = lockPack.getColor("indicator_selected", 0xffffffff);
                ShapeDrawable shapeDrawableDeactive = new ShapeDrawable(new OvalShape()),
                        shapeDrawableActive = new ShapeDrawable(new OvalShape());
                shapeDrawableActive.getPaint().setColor(activeColor);
                shapeDrawableDeactive.getPaint().setColor(deactiveColor);

                // The unselected oval is inset 4dp on every side and the selected one only 2dp, so
                // a lit dot is drawn larger within the same bounds.
                deactiveDrawable = new LayerDrawable(new Drawable[]{shapeDrawableDeactive});
                int newSize = Tool.dp2px(4, getContext());
                ((LayerDrawable) deactiveDrawable).setLayerInset(0, newSize, newSize, newSize, newSize);

                newSize = Tool.dp2px(2, getContext());
                activeDrawable = new LayerDrawable(new Drawable[]{shapeDrawableActive});
                ((LayerDrawable) activeDrawable).setLayerInset(0, newSize, newSize, newSize, newSize);
            }

            // Each dot gets its own StateListDrawable, while the two drawables inside are shared
            // by all six.
            for (int i =0; i<padDotIds.length; i++) {
                StateListDrawable stateListDrawable = new StateListDrawable();
                // A StateListDrawable uses the first matching entry and the empty state set
                // matches every state, so the selected entry must be added first.
                stateListDrawable.addState(new int[]{android.R.attr.state_selected}, activeDrawable);
                stateListDrawable.addState(new int[]{}, deactiveDrawable);
                 ((ImageView)findViewById(padDotIds[i])).setImageDrawable(stateListDrawable);
            }
        }
    }

    public void setMessage(String msg) {
        ((TextView)findViewById(R.id.passcode_lock_title)).setText(msg);
    }

    /**
     * Showing the layout resumes the pad; any other visibility, INVISIBLE or GONE, pauses it and
     * clears the dots.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == VISIBLE) {
            mPadLayout.resume();
        } else {
           close();
        }
    }
}
