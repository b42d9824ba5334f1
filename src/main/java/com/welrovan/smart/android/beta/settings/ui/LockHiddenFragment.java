/*
 * Manages the lock settings: choosing no lock, a passcode or a pattern, the passcode length,
 * changing the secret and hiding the pattern. Lock modes are 0 for none, 1 for passcode and 2 for
 * pattern, matching the lock_type array and which of the passcode and pattern sections is visible.
 * Dialogs opened from onClick either apply a choice directly or launch PasscodeActivity or
 * PatternActivity with a request code. onActivityResult applies the new mode when those screens
 * return RESULT_OK. When a lock already exists, switching type first verifies the current one.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.widget.R;

public class LockHiddenFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Codes for creating or changing a secret; a successful result with one of these sets the
     * matching mode.
     */
    private static final int REQUEST_CHANGE_PASSCODE = 2;
    private static final int REQUEST_CREATE_PASSCODE = 3;
    private static final int REQUEST_CHANGE_PATTERN = 4;
    private static final int REQUEST_CREATE_PATTERN = 5;

    /**
     * Verification codes are 16 plus the chosen lock mode, so onLockType can compute them:
     * choosing pattern (2) after verifying gives 18.
     */
    private static final int REQUEST_VERIFY_NONE = 16;
    private static final int REQUEST_VERIFY_PASS = 17;
    private static final int REQUEST_VERIFY_PATT = 18;

    private TextView tvSecureType, tvPasscodeLength;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_hiddenlock, container, false);
    }

    @Override
    public int getTitleRes() {
        return com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hiddenlock;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && getActivity() != null) {
            getActivity().setTitle(com.welrovan.smart.android.beta.snakegame.R.string.setting_title_hiddenlock);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvSecureType = (TextView) view.findViewById(R.id.tvsub_lock_security_type);
        tvPasscodeLength = (TextView) view.findViewById(R.id.tvsub_lock_passcode_length);

        view.findViewById(R.id.lin_lock_security_type).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_length).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_passcode_change).setOnClickListener(this);

        view.findViewById(R.id.lin_lock_pattern_change).setOnClickListener(this);
        view.findViewById(R.id.lin_lock_pattern_hide).setOnClickListener(this);

        // setCheck attaches this fragment as the box's listener only after setting the box, so
        // only later user changes are saved.
        setCheck(R.id.cb__lock_pattern_hide, LockSetting.get().isPatternHidden(true));

        // The mode selects which section is visible and indexes lock_type for its label, so it
        // must stay within that array's range.
        int mode = LockSetting.get().getLockMode(true);

        view.findViewById(R.id.lin_lock_passcode).setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.lin_lock_pattern).setVisibility(mode == 2 ? View.VISIBLE : View.GONE);

        tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[mode]);

        // With no lock set, the type chooser opens by itself on first creation; the null
        // savedInstanceState check stops it from opening again when the fragment is recreated with
        // saved state.
        if (LockSetting.get().getLockMode(true) == 0 && savedInstanceState == null) {

            view.findViewById(R.id.lin_lock_security_type).performClick();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Verification results are checked first: once the current lock is confirmed, the mode
        // chosen in onLockType is applied, here none.
        if (REQUEST_VERIFY_NONE == requestCode && resultCode == Activity.RESULT_OK) {
            LockSetting.get().setLockMode(0, true);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[0]);
            return;
        }
        if (REQUEST_VERIFY_PASS == requestCode && resultCode == Activity.RESULT_OK) {

            // If no recovery passcode is stored yet, one is created first, and the mode is set
            // when that screen returns under REQUEST_CREATE_PASSCODE.
            if (AppSettings.get().getRecoveryPasscode(true).isEmpty()) {
                startActivityForResult(PasscodeActivity.getIntent(getActivity(), true), REQUEST_CREATE_PASSCODE);
                return;
            }

            LockSetting.get().setLockMode(1, true);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
            return;
        }

        if (REQUEST_VERIFY_PATT == requestCode && resultCode == Activity.RESULT_OK) {

            // Same as the passcode case: a missing pattern is created first and the mode is
            // applied by the create result.
            if (AppSettings.get().getRecoveryPattern(true).isEmpty()) {
                startActivityForResult(PatternActivity.getIntent(getActivity(), true), REQUEST_CREATE_PATTERN);
                return;
            }

            LockSetting.get().setLockMode(2, true);
            getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
            getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
            tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
            return;
        }

        // Create and change results arrive here; a result other than RESULT_OK, such as a
        // cancelled verification, leaves the mode and views unchanged.
        if (resultCode == Activity.RESULT_OK) {

            if (requestCode == REQUEST_CREATE_PASSCODE || requestCode == REQUEST_CHANGE_PASSCODE) {
                // Only a creation result can carry a "length" extra, which sets the stored digit
                // count and its label; 4 is used if the extra cannot be read as an int.
                if (requestCode == REQUEST_CREATE_PASSCODE && data != null && data.hasExtra("length")) {
                    int length = data.getIntExtra("length", 4);
                    tvPasscodeLength.setText(length + " Digit");
                    AppSettings.get().setRecoveryPasscodeDigit(true, length);
                }
                LockSetting.get().setLockMode(1, true);
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.VISIBLE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.GONE);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[1]);
                return;
            } else if (requestCode == REQUEST_CREATE_PATTERN || requestCode == REQUEST_CHANGE_PATTERN) {
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(View.GONE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(View.VISIBLE);
                LockSetting.get().setLockMode(2, true);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[2]);
                return;
            }
        }
    }

    /**
     * Confirms the current lock on its own screen: passcode when the mode is 1, pattern otherwise.
     * It is called only when the mode is above 0, so otherwise means pattern.
     */
    private void openVerify(int reqCode) {
        if (LockSetting.get().getLockMode(true) == 1) {
            startActivityForResult(PasscodeActivity.getIntent(getActivity(), true), reqCode);
        } else {
            startActivityForResult(PatternActivity.getIntent(getActivity(), true), reqCode);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        if (buttonView.getId() == R.id.cb__lock_pattern_hide) {
            LockSetting.get().setPatternHidden(isChecked, true);
        }
    }

    @Override
    public void onClick(View v) {

        // A row whose second and last child is a CheckBox just toggles that box, which runs
        // onCheckedChanged through the listener setCheck attached; other rows go on to the id
        // checks.
        if (v instanceof LinearLayout) {
            LinearLayout lin = (LinearLayout) v;

            if (lin.getChildCount() == 2) {
                View lastChild = lin.getChildAt(1);

                if (lastChild instanceof CheckBox) {
                    ((CheckBox) lastChild).toggle();
                    return;
                }
            }
        }

        if (v.getId() == R.id.lin_lock_security_type) {
            onLockType(v);
        } else if (v.getId() == R.id.lin_lock_passcode_change) {
            // A change is started with the verify_n_create extra; a RESULT_OK under
            // REQUEST_CHANGE_PASSCODE then keeps mode 1.
            startActivityForResult(PasscodeActivity.getIntent(getActivity(), true).putExtra("verify_n_create", true), REQUEST_CHANGE_PASSCODE);
        } else if (v.getId() == R.id.lin_lock_passcode_length) {
            onPasswordLength(v);
        } else if (v.getId() == R.id.lin_lock_pattern_change) {
            startActivityForResult(PatternActivity.getIntent(getActivity(), true).putExtra("verify_n_create", true), REQUEST_CHANGE_PATTERN);
        }
    }

    /**
     * Sets a box without firing this fragment's listener and then reattaches it, so the stored
     * value is not written back while it is being shown.
     */
    public void setCheck(int id, boolean button) {
        CheckBox cb = (CheckBox) getView().findViewById(id);
        cb.setOnCheckedChangeListener(null);
        cb.setChecked(button);
        cb.setOnCheckedChangeListener(this);
    }


    private void onPasswordLength(View view) {
        // Lengths 4, 5 and 6 map to items 0, 1 and 2, so a stored length of 5 preselects item 1.
        int defaultVal = AppSettings.get().getRecoveryPasscodeDigit(true) - 4;
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.lock_title_passcode_digit);
        builder.setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);

        String title = getResources().getString(com.welrovan.smart.android.beta.snakegame.R.string.lock_title_digit);

        builder.setSingleChoiceItems(new String[]{"4 " + title, "5 " + title, "6 " + title}, defaultVal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // If no passcode exists for the chosen length, creation starts with that length as
                // an extra, and the length is saved from the create result; otherwise the length
                // switches at once.
                int digit = 4 + which;
                if (AppSettings.get().getRecoveryPasscode(digit, true).isEmpty()) {
                    startActivityForResult(PasscodeActivity.getIntent(getActivity(), true).putExtra("length", digit), REQUEST_CREATE_PASSCODE);
                } else {
                    AppSettings.get().setRecoveryPasscodeDigit(true, digit);
                    tvPasscodeLength.setText(digit + " " + title);
                }
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    private void onLockType(View view) {
        int defaultVal = LockSetting.get().getLockMode(true);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(com.welrovan.smart.android.beta.snakegame.R.string.lock_title_select_style);
        builder.setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.btn_cancel, null);
        builder.setSingleChoiceItems(getResources().getStringArray(R.array.lock_type), defaultVal, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // With any lock active, the new choice is applied only after the current lock is
                // verified; the request code 16 + which carries the choice to onActivityResult.
                if (LockSetting.get().getLockMode(true) > 0) {
                    dialog.dismiss();
                    openVerify(16 + which);
                    return;
                }

                // Without a lock, choosing passcode or pattern first creates one if none is
                // stored; otherwise, and always for item 0, the choice is applied here.
                if (which == 1) {
                    if (AppSettings.get().getRecoveryPasscode(true).isEmpty()) {
                        startActivityForResult(PasscodeActivity.getIntent(getActivity(), true), REQUEST_CREATE_PASSCODE);
                        dialog.dismiss();
                        return;
                    }
                } else if (which == 2) {
                    if (AppSettings.get().getRecoveryPattern(true).isEmpty()) {
                        startActivityForResult(PatternActivity.getIntent(getActivity(), true), REQUEST_CREATE_PATTERN);
                        dialog.dismiss();
                        return;
                    }
                }

                LockSetting.get().setLockMode(which, true);
                getView().findViewById(R.id.lin_lock_passcode).setVisibility(which == 1 ? View.VISIBLE : View.GONE);
                getView().findViewById(R.id.lin_lock_pattern).setVisibility(which == 2 ? View.VISIBLE : View.GONE);
                tvSecureType.setText(getResources().getStringArray(R.array.lock_type)[which]);
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
