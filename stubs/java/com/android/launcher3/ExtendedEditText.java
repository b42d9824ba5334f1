// Stand-in for Launcher3's ExtendedEditText (com.android.launcher3).
package com.android.launcher3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class ExtendedEditText extends EditText {

    private OnBackKeyListener mBackKeyListener;

    public ExtendedEditText(Context context) {
        this(context, null);
    }

    public ExtendedEditText(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ExtendedEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnBackKeyListener(OnBackKeyListener listener) {
        mBackKeyListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (mBackKeyListener != null && mBackKeyListener.onBackKey()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void showKeyboard() {
        if (requestFocus()) {
            InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
            if (imm != null) imm.showSoftInput(this, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * Hides the keyboard synchronously on the calling thread, while Launcher3 hands this to a
     * background helper thread.
     */
    public void hideKeyboard() {
        InputMethodManager imm = getContext().getSystemService(InputMethodManager.class);
        if (imm != null) imm.hideSoftInputFromWindow(getWindowToken(), 0);
    }

    public void reset() {
        if (getText() != null && getText().length() > 0) {
            setText("");
        }
        clearFocus();
        hideKeyboard();
    }

    public interface OnBackKeyListener {
        boolean onBackKey();
    }
}
