/*
 * Shows a pattern grid that checks or records a recovery pattern for the normal or hidden set and
 * returns RESULT_OK when done. It opens in the Unlock stage when a pattern is stored and in Draw
 * otherwise. A correct unlock finishes the activity, unless the verify-then-create extra asks for
 * a new pattern first. Reaching ConfirmCorrect stores the SHA-1 hex of the new pattern through
 * AppSettings and finishes. Wrong attempts leave the activity open.
 */
package com.welrovan.smart.android.beta.lock;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.welrovan.smart.android.beta.lock.pattern.LockPatternUtils;
import com.welrovan.smart.android.beta.lock.pattern.LockPatternView;
import com.welrovan.smart.android.beta.screenlock.widget.PatternLockLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.widget.R;

import java.util.List;

public class PatternActivity extends Activity implements PatternLockLayout.IOnPatternListener {
    public static final String EXTRA_FOR_HIDDEN = "for_hidden";
    public static final String EXTRA_VERIFY_N_CREATE = "verify_n_create";

    private PatternLockLayout mLockLayout;
    private boolean isForHidden;
    private boolean verifyThenCreate;

    public static Intent getIntent(Context context, boolean isForHidden) {
        return new Intent(context, PatternActivity.class).putExtra(EXTRA_FOR_HIDDEN, isForHidden);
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

        setContentView(R.layout.activity_pattern);
        mLockLayout = findViewById(R.id.pattern_layout);
        mLockLayout.setForHidden(isForHidden);
        mLockLayout.setIOnPatternListener(this);
        // An empty stored string counts as no pattern.
        boolean hasPattern = !AppSettings.get().getRecoveryPattern(isForHidden).isEmpty();
        mLockLayout.initView(hasPattern ? PatternLockLayout.Stage.Unlock : PatternLockLayout.Stage.Draw);
    }

    @Override
    public void onPatternSuccess(PatternLockLayout.Stage stage, List<LockPatternView.Cell> pattern) {
        if (stage == PatternLockLayout.Stage.Unlock) {
            if (verifyThenCreate) {
                // Cleared before redrawing so the next stage runs through to saving the new
                // pattern.
                verifyThenCreate = false;
                mLockLayout.initView(PatternLockLayout.Stage.Draw);
                return;
            }
            setResult(RESULT_OK);
            finish();
        } else if (stage == PatternLockLayout.Stage.ConfirmCorrect) {
            // Stored as the hex digest from patternToSha1.
            AppSettings.get().setRecoveryPattern(isForHidden, LockPatternUtils.patternToSha1(pattern));
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onPatternWrong(PatternLockLayout.Stage stage) {
    }
}
