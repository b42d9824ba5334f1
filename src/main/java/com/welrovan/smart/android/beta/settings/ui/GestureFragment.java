/*
 * Lets the user choose which launcher action each gesture row triggers and turn gesture feedback
 * and device admin on or off, saving each choice through AppSettings. onViewCreated loads the
 * option labels, fills each row's summary from its stored action and wires the clicks. A row click
 * opens a single-choice dialog, and the picked index is saved as that gesture's action. Picking
 * lock without device admin goes through showDMAlert and the system activation screen, and
 * onActivityResult then applies lock to the row held in mPendingLayout. Turning the admin switch
 * off resets every row stored as lock to ACTION_NONE.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.welrovan.smart.android.beta.lock.DeviceAdminReceiver;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LauncherAction;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;

public class GestureFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Dialog labels indexed by action value, as setSummary reads them. Entry 1 is rewritten
     * whenever the admin state changes, so this array must be loaded in onViewCreated before any
     * summary or dialog uses it.
     */
    private String[] shortcuts;
    /**
     * Row holding the admin switch. It is hidden while device admin is off and shown again after a
     * successful activation.
     */
    private View deviceAdmin;
    /**
     * A gesture row whose stored action is lock, kept so the switch-off path can reset it to
     * ACTION_NONE. It is null if no such row was found.
     */
    private LinearLayout viewTemp;
    /**
     * Row waiting for admin activation before lock is applied to it. It is set only once the
     * activation screen has been launched, and it is read in onActivityResult.
     */
    private LinearLayout mPendingLayout;

    public int getTitleRes() {
        return R.string.setting_title_gestures;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.welrovan.smart.android.beta.widget.R.layout.fragment_gesture_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        shortcuts = getResources().getStringArray(com.welrovan.smart.android.beta.widget.R.array.action_gestures_v21);
        deviceAdmin = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_gesture_dm);
        // Without device admin, the lock entry gets its permission label and the admin row is
        // hidden, so the dialog marks lock as needing extra setup.
        if (!LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
            deviceAdmin.setVisibility(View.GONE);
        }

        final View overlay = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.gesture_overlay);

        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_gesture_feedback).setOnClickListener(this);
        Switch switchFeedback = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.sw_gesture_feedback);
        // Detaching any listener first keeps the initial setChecked below from being handled as a
        // user change.
        switchFeedback.setOnCheckedChangeListener(null);
        final boolean checked = AppSettings.get().isGestureFeedback();
        switchFeedback.setChecked(checked);
        // The overlay is shown only while feedback is off, and the listener keeps it in step on
        // every change.
        overlay.setVisibility(checked ? View.GONE : View.VISIBLE);
        switchFeedback.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppSettings.get().setGestureFeedback(isChecked);
                overlay.setVisibility(isChecked ? View.GONE : View.VISIBLE);
            }
        });

        Switch dm = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.sw_gesture_dm);
        dm.setOnCheckedChangeListener(null);
        // The listener acts only on switching off. A true value, including the setChecked(true)
        // from onActivityResult, is ignored.
        dm.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (!isChecked) {
                // When deactivation succeeds, lock can no longer run. The admin row is hidden, the
                // lock label reverts, and every gesture stored as lock is reset to ACTION_NONE
                // both in AppSettings and in its summary.
                if (LauncherAction.setDeviceAdminDeactivated(getActivity())) {
                    deviceAdmin.setVisibility(View.GONE);
                    shortcuts[1] = getActivity().getString(R.string.gesture_action_lock_perm);
                    if (viewTemp != null) {
                        setAction(viewTemp.getId(), LauncherAction.ACTION_NONE);
                        setSummary(viewTemp, LauncherAction.ACTION_NONE);
                    }
                    LinearLayout items = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_gesture_items);
                    for (int i = 0; i < items.getChildCount(); i++) {
                        View child = items.getChildAt(i);
                        if (child instanceof LinearLayout && getAction(child.getId()) == LauncherAction.ACTION_LOCK) {
                            setAction(child.getId(), LauncherAction.ACTION_NONE);
                            setSummary((LinearLayout) child, LauncherAction.ACTION_NONE);
                        }
                    }
                } else {
                    // Deactivation failed, so the switch is set back to the real admin state. If
                    // that state is on, this re-enters the listener with true and does nothing
                    // more.
                    buttonView.setChecked(LauncherAction.isDeviceAdminEnabled(getActivity()));
                }
            }
        });

        LinearLayout layout = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_gesture_items);
        for (int i = 0; i < layout.getChildCount(); i++) {
            View v = layout.getChildAt(i);

            if (v instanceof LinearLayout) {
                // Each row's id selects its setting in getAction; ids not listed there read as
                // ACTION_NONE.
                int action = getAction(v.getId());
                if (action == LauncherAction.ACTION_LOCK) {
                    // If several rows hold lock, only the last one is kept here. The loop in the
                    // switch-off listener still resets every such row.
                    viewTemp = (LinearLayout) v;
                }
                setSummary((LinearLayout) v, action);

                // The swipe-up row shows its summary but is disabled and gets no click listener,
                // so its action cannot be changed from this screen.
                if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_up) {
                    v.setEnabled(false);
                } else {
                    v.setOnClickListener(this);
                }
            }
        }
    }

    /**
     * The feedback and admin rows toggle their switches, and the switch listeners do the saving.
     * Any other LinearLayout is handled as a gesture row.
     */
    public void onClick(View v) {
        if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_feedback) {
            Switch sw = v.findViewById(com.welrovan.smart.android.beta.widget.R.id.sw_gesture_feedback);
            sw.toggle();
        } else if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_dm) {
            Switch sw = v.findViewById(com.welrovan.smart.android.beta.widget.R.id.sw_gesture_dm);
            sw.toggle();
        } else if (v instanceof LinearLayout) {
            showActionDialog((LinearLayout) v, getAction(v.getId()));
        }
    }

    private void showActionDialog(final LinearLayout root, int value) {
        // Clears a row left over from an earlier dialog so that a later activation result cannot
        // apply lock to the wrong row.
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
                    // The dialog closes after any pick, including the lock detour.
                    dialog.dismiss();
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    private void showDMAlert(final LinearLayout layout) {
        new AlertDialog.Builder(getActivity())
                .setTitle(R.string.pref_dm_alert_title)
                .setMessage(getActivity().getString(R.string.pref_dm_alert_message))
                .setPositiveButton(R.string.btn_allow, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            // Launch the activation UI, explaining to the user why the app requires device admin
                            Intent intent = new Intent(android.app.admin.DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
                            intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_ADD_EXPLANATION,
                                    getActivity().getString(R.string.pref_dm_explanation));
                            intent.putExtra(android.app.admin.DevicePolicyManager.EXTRA_DEVICE_ADMIN,
                                    new ComponentName(getActivity(), DeviceAdminReceiver.class));
                            // Request code 12 is the value onActivityResult checks to recognise
                            // this return.
                            startActivityForResult(intent, 12);

                            new CustomToast.Builder(getActivity()).setMessage(R.string.toast_device_admin_required).center().show();
                            // This is set only after the launch and toast succeed, so a failed
                            // launch leaves no row pending.
                            mPendingLayout = layout;
                        } catch (Exception e) {
                        }
                    }
                }).setNegativeButton(android.R.string.cancel, null).create().show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not consulted; only the current admin state decides. Example: the user
        // picks lock on the double-tap row, allows activation and returns with admin on. Double
        // tap is then saved as lock, its summary updates, the lock label is restored and the admin
        // switch turns on.
        if (requestCode == 12 && LauncherAction.isDeviceAdminEnabled(getActivity())) {
            shortcuts[1] = getActivity().getString(R.string.gesture_action_lock);
            deviceAdmin.setVisibility(View.VISIBLE);
            ((Switch) getView().findViewById(com.welrovan.smart.android.beta.widget.R.id.sw_gesture_dm)).setChecked(true);
            if (mPendingLayout != null) {
                setAction(mPendingLayout.getId(), LauncherAction.ACTION_LOCK);
                setSummary(mPendingLayout, LauncherAction.ACTION_LOCK);
                // The field moves to this row so that a later switch-off resets it.
                viewTemp = mPendingLayout;
            }
        }
    }

    public void setSummary(LinearLayout layout, int value) {
        try {
            // Expects the row's second child to be a LinearLayout whose second child is the
            // summary TextView. A different layout, or a value outside shortcuts, is caught and
            // only printed.
            LinearLayout l = (LinearLayout) layout.getChildAt(1);
            TextView t = (TextView) l.getChildAt(1);
            t.setText(shortcuts[value]);
        } catch (Exception t) {
            t.printStackTrace();
        }
    }

    private static void setAction(int viewId, int action) {
        // Maps each gesture row id to its AppSettings setter; unknown ids are ignored.
        if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_double_tap) {
            AppSettings.get().setGestureDoubleTap(action);
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_up) {
            AppSettings.get().setGestureSwipeUp(action);
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_up2) {
            AppSettings.get().setGestureSwipeUp2(action);
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_down) {
            AppSettings.get().setGestureSwipeDown(action);
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_down2) {
            AppSettings.get().setGestureSwipeDown2(action);
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_pinch) {
            AppSettings.get().setGesturePinch(action);
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_unpinch) {
            AppSettings.get().setGestureUnpinch(action);
        }
    }

    private static int getAction(int viewId) {
        if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_double_tap) {
            return AppSettings.get().getGestureDoubleTap();
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_up) {
            return AppSettings.get().getGestureSwipeUp();
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_up2) {
            return AppSettings.get().getGestureSwipeUp2();
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_down) {
            return AppSettings.get().getGestureSwipeDown();
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_down2) {
            return AppSettings.get().getGestureSwipeDown2();
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_pinch) {
            return AppSettings.get().getGesturePinch();
        } else if (viewId == com.welrovan.smart.android.beta.widget.R.id.lin_gesture_unpinch) {
            return AppSettings.get().getGestureUnpinch();
        }
        // Ids that are not mapped fall back to ACTION_NONE, which shows the first label if used as
        // an index.
        return LauncherAction.ACTION_NONE;
    }
}
