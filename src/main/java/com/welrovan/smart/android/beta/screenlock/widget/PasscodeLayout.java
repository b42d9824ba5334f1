/*
 * A ViewGroup that places its visible children in a fixed 4-row by 3-column grid and runs a
 * numeric passcode pad built from child buttons found by id. After inflation, load binds digits
 * 0–9 to the ten digit buttons in order. reLoad can shuffle which digit each button enters and
 * redraw the images from the theme pack or from the built-in drawables. Taps append a digit,
 * remove the last one, or cancel, and each change is reported through IOnPadButtonClickListener,
 * which also gates input and caps the length.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.collection.SparseArrayCompat;
import androidx.core.view.ViewCompat;

import com.welrovan.smart.android.beta.screenlock.views.PassImageView;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PasscodeLayout extends ViewGroup {

    /**
     * Indexed by digit value; reLoad picks the image by the digit mapped to a button, not by the
     * button's position.
     */
    private static int[] pad_images = {R.drawable.lock_passcode_0, R.drawable.lock_passcode_1,
            R.drawable.lock_passcode_2, R.drawable.lock_passcode_3, R.drawable.lock_passcode_4,
            R.drawable.lock_passcode_5, R.drawable.lock_passcode_6, R.drawable.lock_passcode_7,
            R.drawable.lock_passcode_8, R.drawable.lock_passcode_9,
    };

    /**
     * Theme image tags, indexed by digit value like pad_images.
     */
    private static String[] pad_image_tag = {"num_0", "num_1",
            "num_2", "num_3", "num_4",
            "num_5", "num_6", "num_7",
            "num_8", "num_9",
    };

    /**
     * When not shuffled, a button's index here is the digit it enters.
     */
    private static int[] padIds = {
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn0,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn1,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn2,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn3,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn4,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn5,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn6,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn7,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn8,
        com.welrovan.smart.android.beta.widget.R.id.passcode_btn9
    };

    /**
     * The grid has 12 cells; onLayout splits the inner area into equal columns and rows.
     */
    private final int mRowCount = 4;
    private final int mColumnCount = 3;
    /**
     * Maps a button id to the digit it currently enters. A tap on a view whose id is absent adds
     * nothing.
     */
    private SparseArrayCompat<Integer> randoms = new SparseArrayCompat<>(10);

    private IOnPadButtonClickListener listener;

    /**
     * Digits entered so far. It only grows while its length is below getMaxInputLimit at the time
     * of the tap.
     */
    private String mInputPassword = "";

    private OnClickListener mPadButtonClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {

            // With no listener set, every tap is ignored, back included.
            if( listener == null ) {
                return;
            }

            if (v instanceof PassImageView) {
                // Back clears the input and cancels before the enable check, so it works even
                // while the listener reports buttons disabled. The click then goes on to the
                // checks below.
                if( v.getId() == com.welrovan.smart.android.beta.widget.R.id.passcode_btn_back ) {
                    mInputPassword = "";
                    listener.onCancel();
                }

                if( !listener.isButtonEnable() ) {
                    return;
                }

                // Removes the last digit, e.g. "123" becomes "12". On empty input nothing is
                // reported.
                if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.passcode_btn_clear) {
                    int length = mInputPassword.length();
                    if (length > 0) {
                        mInputPassword = mInputPassword.substring(0, length - 1);
                        listener.onPadInput(mInputPassword);
                    }



                } else {
                    if( randoms.get(v.getId()) == null ) {
                        return;
                    }

                    // 최대 입력 제한에 대해서는 체크를 한다.
                    if( mInputPassword.length() >= listener.getMaxInputLimit() )
                    {
                        return;
                    }

                    // The mapped digit is appended as text, e.g. a button mapped to 7 turns "12"
                    // into "127", and the whole string is reported.
                    String pass = "" + String.valueOf( randoms.get(v.getId() ) );
                    mInputPassword += pass;
                    listener.onPadInput( mInputPassword );
                }
            }
        }
    };

    public PasscodeLayout(Context context) {
        this(context, null);
    }

    public PasscodeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasscodeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public PasscodeLayout(Context context, AttributeSet attrs,int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Cells fill left to right (mirrored in RTL), then top to bottom. GONE children are skipped
     * without using a cell. Example: 300x400 inner area gives 100x100 cells, and the fifth visible
     * child sits at column 1, row 1, left 100, top 100.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingBottom = getPaddingBottom();
        int paddingTop = getPaddingTop();
        boolean isLayoutRtl = ViewCompat.getLayoutDirection(this) == ViewCompat.LAYOUT_DIRECTION_RTL;


        int childTop = paddingTop;
        int childLeft = paddingLeft;
        int columnIndex = 0;
        int rowIndex = 0;

        // calculate childs width/height
        int width = Math.round(r - l - paddingLeft - paddingRight);
        int height = Math.round(b - t - paddingTop - paddingBottom);
        int childWidth = width / mColumnCount;
        int childHeight = height / mRowCount;

        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            childTop = paddingTop + lp.topMargin + (rowIndex * childHeight);
            // The child takes its cell minus its margins; with 100-pixel rows and top and bottom
            // margins of 5 each, it is 90 tall.
            int cb = childTop - lp.topMargin - lp.bottomMargin + childHeight;

            if (isLayoutRtl) {
                // RTL mirrors the column, so column 0 goes to the rightmost cell.
                childLeft = paddingLeft + lp.leftMargin + ((mColumnCount - 1 - columnIndex) * childWidth);
            } else {
                childLeft = paddingLeft + lp.leftMargin + (columnIndex * childWidth);
            }

            int cr = childLeft - lp.leftMargin - lp.rightMargin + childWidth;

            // check if childs width/height changed
            int cw = cr - childLeft;
            int ch = cb - childTop;

            // Children are remeasured exactly to the cell size only when their measured size
            // differs.
            if (cw != child.getMeasuredWidth() || ch != child.getMeasuredHeight()) {
                child.measure(MeasureSpec.makeMeasureSpec(cw, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(ch, MeasureSpec.EXACTLY));
            }

            // layout child
            child.layout(childLeft, childTop, cr, cb);

            // update row and column
            columnIndex++;
            // After the third column the row advances; rows wrap modulo 4, so a 13th visible child
            // lands back in the top-left cell.
            rowIndex += columnIndex / mColumnCount;
            rowIndex = rowIndex % mRowCount;

            columnIndex = columnIndex % mColumnCount;
        }

    }

    /**
     * Every layout param is a MarginLayoutParams because onLayout casts to it.
     */
    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Runs after inflation so the buttons exist for findViewById.
        load();
    }

    /**
     * Sets the default mapping (button i enters digit i) with built-in images, and attaches the
     * click listener to all twelve buttons. Each id must resolve to a PassImageView, since results
     * are cast and used directly.
     */
    private void load() {
        randoms.clear();

        for(int i = 0 ; i < padIds.length; i++ ) {
            PassImageView btn = (PassImageView)findViewById( padIds[i] );

            btn.setImageResource( pad_images[i] );
            randoms.put( padIds[i], i );

            btn.setOnClickListener( mPadButtonClickListener );
        }

        PassImageView button = (PassImageView) findViewById(com.welrovan.smart.android.beta.widget.R.id.passcode_btn_clear);
        button.setOnClickListener( mPadButtonClickListener );

        button = (PassImageView) findViewById(com.welrovan.smart.android.beta.widget.R.id.passcode_btn_back);
        button.setOnClickListener( mPadButtonClickListener );
    }

    /**
     * Rebuilds the digit mapping, optionally shuffled, and redraws the images. It attaches no
     * listeners, relying on load having done so.
     */
    void reLoad(boolean isRandom) {
        randoms.clear();

        List<Integer> intList = new ArrayList<>();

        for(int i =0;i < padIds.length; i++) {
            intList.add(i);
        }

        if (isRandom) {
            Collections.shuffle(intList);
        }

        int index=0;
        for( Integer value: intList ) {
            // Example: a shuffled list starting [3, 0] makes button0 enter 3 and button1 enter 0.
            randoms.put(padIds[index++], value);
        }

        // 테마에 적용된 패드키 이미지가 있는지에 대해서 체크한다.
        LockInterface lockinterface = ThemeSettings.get(getContext()).getLockPack();

        for(int i = 0 ; i < padIds.length; i++)
        {
            PassImageView btn = (PassImageView) findViewById( padIds[i] );

            if( lockinterface != null )
            {
                // The tag follows the mapped digit, so the image matches the digit the button
                // enters. If the theme has no image, the default drawable is used.
                if( btn.loadThemeImage( lockinterface, pad_image_tag[randoms.get( padIds[i]).intValue()] ) )
                {
                    continue;
                }
            }

            btn.setImageResource( pad_images[randoms.get( padIds[i]).intValue()] );
        }



        PassImageView btn =( PassImageView )findViewById( com.welrovan.smart.android.beta.widget.R.id.passcode_btn_clear );
        // Clear and back use the tags "num_x" and "num_c" and fall back to built-in drawables.
        if( lockinterface == null || !btn.loadThemeImage( lockinterface, "num_x") )
        {
            btn.setImageResource(R.drawable.lock_passcode_clear);
        }

        btn =( PassImageView )findViewById( com.welrovan.smart.android.beta.widget.R.id.passcode_btn_back );
        if( lockinterface == null || !btn.loadThemeImage( lockinterface, "num_c") )
        {
            btn.setImageResource(R.drawable.lock_passcode_back);
        }
    }

    public void setPadButtonListener( IOnPadButtonClickListener listener ) {
        this.listener = listener;
    }



    public void loadTheme( )
    {

    }

    /**
     * With bNotify, the empty string is reported, and the listener is called without a null check.
     */
    public void reset(boolean bNotify) {
        mInputPassword = "";

        if( bNotify ) {
            listener.onPadInput( mInputPassword );
        }
    }

    @Override
    public boolean shouldDelayChildPressedState() {
        return false;
    }

    /**
     * Only the ten digit buttons follow this state; clear and back keep their own.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        for(int i = 0 ; i < padIds.length; i++ ) {
            PassImageView btn = (PassImageView)findViewById( padIds[i] );
            btn.setEnabled( enabled );
        }
    }

    /**
     * Drops any entered digits without notifying the listener.
     */
    public void pause() {
        reset(false);
    }

    public void resume() {

    }

    /**
     * onPadInput receives the whole current string after each change. isButtonEnable gates every
     * button except back, and getMaxInputLimit is read on each digit tap.
     */
    public interface IOnPadButtonClickListener {
        void onPadInput( String password );
        void onCancel();
        boolean isButtonEnable();
        int getMaxInputLimit();
    }
}
