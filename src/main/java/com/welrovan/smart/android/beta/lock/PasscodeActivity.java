/*
 * Hosts a passcode pad that verifies or creates a recovery passcode for the normal or hidden set,
 * then reports the outcome as an activity result. onCreate reads the extras and configures the
 * layout. It starts in create mode when a length extra is present, and otherwise in verify mode
 * with the stored digit count. When the verify-then-create extra is set, a successful verify
 * switches the same screen to create mode once. Every other success finishes with RESULT_OK,
 * adding the digit count after confirm mode, and cancel finishes with RESULT_CANCELED.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrovan.smart.android.beta.screenlock.widget.PasscodeLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

public class PasscodeActivity extends Activity implements PasscodeLockLayout.IPasscodeListener {
    public static final String EXTRA_FOR_HIDDEN = "for_hidden";
    public static final String EXTRA_VERIFY_N_CREATE = "verify_n_create";
    public static final String EXTRA_LENGTH = "length";

    private PasscodeLockLayout mLockLayout;
    private boolean isForHidden;
    private boolean verifyThenCreate;
    private int mDigit;

    /**
     * Sets only the hidden flag, so the screen opens in verify mode.
     */
    public static Intent getIntent(Context context, boolean isForHidden) {
        return new Intent(context, PasscodeActivity.class).putExtra(EXTRA_FOR_HIDDEN, isForHidden);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called with the application context before the context-free AppSettings.get() calls
        // below.
        AppSettings.get(getApplicationContext());
        final Intent intent = getIntent();
        isForHidden = intent.getBooleanExtra(EXTRA_FOR_HIDDEN, false);
        verifyThenCreate = intent.getBooleanExtra(EXTRA_VERIFY_N_CREATE, false);
        // An explicit length wins; otherwise the stored recovery digit count for this set is used.
        mDigit = intent.getIntExtra(EXTRA_LENGTH, AppSettings.get().getRecoveryPasscodeDigit(isForHidden));

        setContentView(R.layout.activity_passcode);
        mLockLayout = findViewById(R.id.passcode_lock);
        mLockLayout.setForHidden(isForHidden);
        mLockLayout.reloadLock(LockSetting.get().isRandomKeyboardEnabled(isForHidden));
        mLockLayout.setListener(this);
        // The presence of the extra, not its value, selects create mode.
        if (intent.hasExtra(EXTRA_LENGTH)) {
            mLockLayout.init(PasscodeLockLayout.MODE.MODE_CREATE, mDigit);
        } else {
            mLockLayout.init(PasscodeLockLayout.MODE.MODE_VERIFY, mDigit);
        }
    }

    @Override
    public void onPasscodeDot(PasscodeLockLayout.MODE mode) {
    }

    @Override
    public void onPasscodeSuccess(PasscodeLockLayout.MODE mode) {
        if (mode == PasscodeLockLayout.MODE.MODE_VERIFY && verifyThenCreate) {
            // The flag is cleared first so the success that follows creation finishes the
            // activity.
            verifyThenCreate = false;
            mLockLayout.switchToCreateMode(mDigit);
            return;
        }
        Intent data = new Intent();
        // Only a finished confirm step returns the digit count to the caller.
        if (mode == PasscodeLockLayout.MODE.MODE_CONFIRM) {
            data.putExtra(EXTRA_LENGTH, mDigit);
        }
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onPasscodeCancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPasscodeWrong(PasscodeLockLayout.MODE mode) {
    }
}
