/*
 * Settings screen for two gesture actions, double tap and the home action, plus one-finger and
 * two-finger down toggles and the device admin switch. The toggles are checkboxes stored through
 * LeanSettings. The two action rows store their chosen action through AppSettings and show it as a
 * summary taken from shortcuts. A row click opens a single-choice dialog; picking lock without
 * device admin goes through showDMAlert and the system activation screen, and onActivityResult
 * then applies lock to the row held in mPendingLayout. Switching admin off clears lock from both
 * rows.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;
import com.welrovan.smart.androidx.utils.LeanSettings;

public class GestureNewSettingFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Dialog labels indexed by action value. Entry 1 switches between the lock label and the
     * permission label as the admin state changes.
     */
    private String[] shortcuts;
    /**
     * The admin row and its divider are always hidden and shown together, following the admin
     * state.
     */
    private View deviceAdmin, dividerDeviceAdmin;
    /**
     * Row waiting for admin activation before lock is applied. It is cleared when each dialog
     * opens and set only after the activation screen launches.
     */
    private LinearLayout mPendingLayout;

    /**
     * These checkboxes are fields because the row clicks in onClick toggle them.
     */
    private CheckBox mCbOneFinger;
    private CheckBox mCbTwoFinger;

    public static GestureNewSettingFragment getInstance() {
        return new GestureNewSettingFragment();
    }

    public int getTitleRes() {
        return R.string.gestures_and_actions;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.welrovan.smart.android.beta.R.layout.fragment_gesture_new, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shortcuts = getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.action_gestures_v21);
        deviceAdmin = view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_dm);
        dividerDeviceAdmin = view.findViewById(com.welrovan.smart.android.beta.R.id.divider_gesture_dm);
        // Without device admin, the lock entry gets its permission label, and the admin row and
        // its divider are hidden.
        if (!LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
            deviceAdmin.setVisibility(View.GONE);
            dividerDeviceAdmin.setVisibility(View.GONE);
        }

        mCbOneFinger = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_gesture_one_finger_down);
        mCbTwoFinger = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_gesture_two_finger_down);

        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_one_finger_down).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_two_finger_down).setOnClickListener(this);

        initView(view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock));
        initView(view.findViewById(com.welrovan.smart.android.beta.R.id.lin_gesture_home_action));

        // The states are set before the listeners are attached, so loading them does not write
        // back to LeanSettings.
        mCbOneFinger.setChecked(LeanSettings.isOneFingerDownEnabled());
        mCbTwoFinger.setChecked(LeanSettings.isTwoFingerDownEnabled());
        mCbOneFinger.setOnCheckedChangeListener((compoundButton, b) -> LeanSettings.setOneFingerDownEnabled(b));
        mCbTwoFinger.setOnCheckedChangeListener((compoundButton, b) -> LeanSettings.setTwoFingerDownEnabled(b));

        Switch dm = view.findViewById(com.welrovan.smart.android.beta.R.id.sw_gesture_dm);
        dm.setOnCheckedChangeListener(null);
        // The listener acts only on switching off. True values, including the setChecked(true) in
        // onActivityResult, are ignored.
        dm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                if (LauncherAction.setDeviceAdminDeactivated(getActivity())) {
                    deviceAdmin.setVisibility(View.GONE);
                    dividerDeviceAdmin.setVisibility(View.GONE);
                    shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
                    // Only these two rows hold actions on this screen. Both are checked, and any
                    // set to lock is reset to ACTION_NONE in AppSettings and in its summary.
                    for (int id : new int[]{com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock,
                            com.welrovan.smart.android.beta.R.id.lin_gesture_home_action}) {
                        if (getAction(id) == LauncherAction.ACTION_LOCK) {
                            setAction(id, LauncherAction.ACTION_NONE);
                            setSummary(view.findViewById(id), LauncherAction.ACTION_NONE);
                        }
                    }
                } else {
                    // Deactivation failed, so the switch goes back to the real admin state. A true
                    // value re-enters the listener and is ignored.
                    buttonView.setChecked(LauncherAction.isDeviceAdminEnabled(getActivity()));
                }
            }
        });
    }

    /**
     * Shows the stored action as the summary and makes the row open the action dialog.
     */
    private void initView(LinearLayout linearLayout) {
        int action = getAction(linearLayout.getId());
        setSummary(linearLayout, action);
        linearLayout.setOnClickListener(this);
    }

    /**
     * The checkbox rows toggle their boxes, whose listeners do the saving. The two action rows
     * open the dialog with their stored action preselected.
     */
    public void onClick(View v) {
        if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_one_finger_down) {
            mCbOneFinger.toggle();
        } else if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_two_finger_down) {
            mCbTwoFinger.toggle();
        } else if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock) {
            if (v instanceof LinearLayout) {
                showActionDialog((LinearLayout) v, getAction(v.getId()));
            }
        } else if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_gesture_home_action) {
            showActionDialog((LinearLayout) v, getAction(v.getId()));
        }
    }

    private void showActionDialog(final LinearLayout root, int value) {
        mPendingLayout = null;
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.title_gesture_action)
                .setSingleChoiceItems(shortcuts, value, (dialog, which) -> {
                    // Lock without device admin is not saved yet; the admin prompt is shown
                    // instead.
                    if (which == LauncherAction.ACTION_LOCK && !LauncherAction.isDeviceAdminEnabled(getActivity())) {
                        showDMAlert(root);
                    } else {
                        setAction(root.getId(), which);
                        setSummary(root, which);
                    }
                    dialog.dismiss();
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private void showDMAlert(final LinearLayout layout) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dm_alert_title)
                .setMessage(getActivity().getString(R.string.pref_dm_alert_message))
                .setPositiveButton(R.string.btn_allow, (dialog, which) -> {
                    try {
                        // Launch the activation UI, explaining to the user why the app requires device admin
                        Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                        intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                getActivity().getString(R.string.pref_dm_explanation));
                        intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                new ComponentName(getActivity(), DeviceAdminReceiver.class));
                        // Request code 12 is the value onActivityResult checks to recognise this
                        // return.
                        startActivityForResult(intent, 12);

                        new CustomToast.Builder(getActivity()).setMessage(R.string.toast_device_admin_required).center().show();
                        // This is set only after the launch and toast succeed, so a failed launch
                        // leaves no row pending.
                        mPendingLayout = layout;
                    } catch (Exception e) {
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; only the current admin state decides. Example: the user
        // picks lock on the home action row, allows activation and returns with admin on. The home
        // action is then saved as lock, its summary updates, the label is restored, and the row,
        // divider and switch come back on.
        if (requestCode == 12 && LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock);
            deviceAdmin.setVisibility(View.VISIBLE);
            dividerDeviceAdmin.setVisibility(View.VISIBLE);
            ((Switch) getView().findViewById(com.welrovan.smart.android.beta.R.id.sw_gesture_dm)).setChecked(true);
            if (mPendingLayout != null) {
                setAction(mPendingLayout.getId(), LauncherAction.ACTION_LOCK);
                setSummary(mPendingLayout, LauncherAction.ACTION_LOCK);
            }
        }
    }

    /**
     * Expects the second child to be a LinearLayout whose second child is the summary TextView. A
     * mismatch, or a value outside shortcuts, is caught and only printed.
     */
    public void setSummary(LinearLayout layout, int value) {
        try {
            LinearLayout l = (LinearLayout) layout.getChildAt(1);
            TextView t = (TextView) l.getChildAt(1);
            t.setText(shortcuts[value]);
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    /**
     * Double tap writes the same setGestureDoubleTap value as GestureFragment's double-tap row.
     * Any other id is ignored.
     */
    private static void setAction(int viewId, int action) {
        if (viewId == com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock) {
            AppSettings.get().setGestureDoubleTap(action);
        } else if (viewId == com.welrovan.smart.android.beta.R.id.lin_gesture_home_action) {
            AppSettings.get().setGestureHomeAction(action);
        }
    }

    private static int getAction(int viewId) {
        if (viewId == com.welrovan.smart.android.beta.R.id.lin_gesture_double_tap_to_lock) {
            return AppSettings.get().getGestureDoubleTap();
        } else if (viewId == com.welrovan.smart.android.beta.R.id.lin_gesture_home_action) {
            return AppSettings.get().getGestureHomeAction();
        }
        // Ids that are not mapped fall back to ACTION_NONE.
        return LauncherAction.ACTION_NONE;
    }
}
