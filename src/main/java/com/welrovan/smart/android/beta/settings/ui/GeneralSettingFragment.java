/*
 * Settings screen for general launcher options plus a notification-badge status row. onViewCreated
 * loads four checkboxes from AppSettings and wires listeners that write each change back; two of
 * them also set the shared restart flag. A nested IconBadgingObserver, built from the row's views
 * and the child fragment manager, is registered on secure-settings keys. Through onSettingChanged
 * it updates the row's icon and summary and decides whether a tap opens the notification-listener
 * settings directly or shows a confirmation dialog first. The observer is unregistered before
 * being replaced and in onDestroy.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.screenlock.NLService;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.androidx.utils.SettingsObserver;

public class GeneralSettingFragment extends BaseSettingFragment implements View.OnClickListener {

    public GeneralSettingFragment() {
    }

    public static GeneralSettingFragment getInstance() {
        return new GeneralSettingFragment();
    }

    @Override
    public int getTitleRes() {
        return R.string.setting_title_other;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.welrovan.smart.android.beta.R.layout.fragment_general, container, false);
    }

    private CheckBox mCbTwoLineLabel;
    private CheckBox mCbAddIcon;
    private CheckBox mCbTransNavBar;
    private CheckBox mCbNotificationCounter;
    /**
     * Observer for the badging row. It can outlive a rebuilt view, so onViewCreated unregisters
     * any existing one before creating a new one.
     */
    private IconBadgingObserver mIconBadgingObserver;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCbTwoLineLabel = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_general_two_line);
        mCbAddIcon = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_general_auto_add_shortcuts);
        mCbTransNavBar = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_general_transparent_navigation_bar);
        mCbNotificationCounter = view.findViewById(com.welrovan.smart.android.beta.R.id.cb_general_notification_counter);
        ImageView imNotification = view.findViewById(com.welrovan.smart.android.beta.R.id.im_general_notification);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_general_notification_counter)
                .setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_general_two_line).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_general_transparent_navigation_bar)
                .setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.R.id.lin_general_auto_add_shortcuts)
                .setOnClickListener(this);

        // Checked states are set before the listeners are attached, so loading the stored values
        // writes nothing back and does not set the restart flag.
        mCbTwoLineLabel.setChecked(AppSettings.get().useTwoLineLabels());
        mCbAddIcon.setChecked(AppSettings.get().addIconToHomeScreen());
        mCbNotificationCounter.setChecked(AppSettings.get().canShowBadgeCounter());
        mCbTransNavBar.setChecked(AppSettings.get().isTransparentNavigationOnAddDrawer());

        // Two-line labels and the badge counter set the restart flag; the add-icon and
        // navigation-bar options only store the preference.
        mCbTwoLineLabel.setOnCheckedChangeListener((compoundButton, b) -> {
            AppSettings.get().setTwoLineLabels(b);
            SharedValues.mShouldRestart = true;
        });
        mCbAddIcon.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.get().setAddIconToHomeScreen(b));
        mCbTransNavBar.setOnCheckedChangeListener(
                (compoundButton, b) -> AppSettings.get().setTransparentNavigationOnAddDrawer(b));
        mCbNotificationCounter.setOnCheckedChangeListener((compoundButton, b) -> {
            AppSettings.get().setShowBadgeCounter(b);
            SharedValues.mShouldRestart = true;
        });

        final ContentResolver resolver = getActivity().getContentResolver();
        // onViewCreated can run again for the same fragment after its view is rebuilt;
        // unregistering first keeps just one observer registered.
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
        }
        mIconBadgingObserver = new IconBadgingObserver(
                view.findViewById(com.welrovan.smart.android.beta.R.id.lin_general_notification),
                imNotification,
                view.findViewById(com.welrovan.smart.android.beta.R.id.tv_general_notification_summery),
                resolver,
                getChildFragmentManager());

        // register receives both the badging key and the enabled-listeners key; the enabled value
        // that reaches onSettingChanged drives what the row shows.
        mIconBadgingObserver.register(NOTIFICATION_BADGING, NOTIFICATION_ENABLED_LISTENERS);

    }

    @Override
    public void onDestroy() {

        // The null check covers a fragment destroyed before onViewCreated ran, and clearing the
        // field stops a later call from unregistering the same observer twice.
        if (mIconBadgingObserver != null) {
            mIconBadgingObserver.unregister();
            mIconBadgingObserver = null;
        }

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each row tap toggles the matching checkbox, which runs that checkbox's change listener.
        if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_general_auto_add_shortcuts) {
            mCbAddIcon.toggle();
        } else if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_general_transparent_navigation_bar) {
            mCbTransNavBar.toggle();
        } else if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_general_two_line) {
            mCbTwoLineLabel.toggle();
        } else if (v.getId() == com.welrovan.smart.android.beta.R.id.lin_general_notification_counter) {
            mCbNotificationCounter.toggle();
        }
    }

    /**
     * Secure-settings key whose string value lists the enabled notification-listener components;
     * it is read with Settings.Secure.getString.
     */
    private static final String NOTIFICATION_ENABLED_LISTENERS = "enabled_notification_listeners";

    /**
     * Key for the badging setting, passed to the observer's register call.
     */
    public static final String NOTIFICATION_BADGING = "notification_badging";


    /**
     * Keeps the badging row in step with the settings: each onSettingChanged recomputes
     * serviceEnabled and refreshes the row, and onClick acts on the last computed value.
     */
    private static class IconBadgingObserver extends SettingsObserver.Secure implements View.OnClickListener {

        private final LinearLayout mBadgingPref;
        private final ContentResolver mResolver;
        private final ImageView img;
        private final TextView tvSummery;
        private final FragmentManager mFragmentManager;
        /**
         * Starts true, so a click before any setting change opens the listener settings directly.
         */
        private boolean serviceEnabled = true;

        public IconBadgingObserver(LinearLayout badgingPref, ImageView img, TextView tvSummery, ContentResolver resolver, FragmentManager fragmentManager) {
            super(resolver);
            mBadgingPref = badgingPref;
            mResolver = resolver;
            this.img = img;
            this.tvSummery = tvSummery;
            mFragmentManager = fragmentManager;
        }

        @Override
        public void onSettingChanged(boolean enabled) {
            // The summary starts from the badging state and is replaced only when badging is on
            // but the listener lacks access.
            int summaryRes = enabled ? R.string.icon_badging_desc_on : R.string.icon_badging_desc_off;
            // Reset on every call: with badging off the access check is skipped and the row counts
            // as fine.
            serviceEnabled = true;
            if (enabled) {
                // Check if service is enabled
                String enabledListeners = Settings.Secure.getString(
                        mResolver, NOTIFICATION_ENABLED_LISTENERS);
                ComponentName myListener = new ComponentName(
                        mBadgingPref.getContext(), NLService.class);
                // The listener counts as enabled if the stored list contains its full or short
                // flattened name, such as package/full.Class or package/.Class; a null list means
                // no listener is enabled.
                serviceEnabled = enabledListeners != null &&
                        (enabledListeners.contains(myListener.flattenToString()) ||
                                enabledListeners.contains(myListener.flattenToShortString()));
                if (!serviceEnabled) {
                    summaryRes = R.string.title_missing_notification_access;
                }
            }
            // Shows the notification icon when access is present or badging is off, and the
            // warning icon when access is missing.
            img.setImageResource(serviceEnabled ? com.welrovan.smart.android.beta.weather.R.drawable.ic_notifications : com.welrovan.smart.android.beta.R.drawable.ic_warning);
            // The click listener is set again on every change; setting the same listener again
            // only replaces it with itself.
            mBadgingPref.setOnClickListener(this);
            tvSummery.setText(summaryRes);
        }

        @Override
        public void onClick(View v) {
            // With access present, or with badging off, the tap goes straight to the
            // notification-listener settings and passes this app's listener component under the
            // settings fragment-args key; otherwise the explanation dialog is shown first.
            if (serviceEnabled) {
                ComponentName cn = new ComponentName(v.getContext(), NLService.class);
                // FLAG_ACTIVITY_NEW_TASK lets the start succeed even when the view's context is
                // not an Activity.
                Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        .putExtra(":settings:fragment_args_key", cn.flattenToString());
                v.getContext().startActivity(intent);
            } else {
                new NotificationAccessConfirmation().show(mFragmentManager, "notification_access");
            }

        }
    }

    /**
     * Public and static with an implicit no-argument constructor, which a DialogFragment needs so
     * the framework can recreate it after a configuration change.
     */
    public static class NotificationAccessConfirmation
            extends DialogFragment implements DialogInterface.OnClickListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            Context context = getActivity();
            // The message string takes the application name as its format argument.
            String msg2 = context.getString(R.string.msg_missing_notification_access,
                    context.getString(R.string.application_name));
            // Cancel has no listener and only dismisses the dialog; the positive button routes to
            // onClick.
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.title_missing_notification_access)
                    .setMessage(msg2)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(R.string.title_change_settings, this)
                    .create();
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // which is not checked because only the positive button uses this listener; it opens
            // the same settings screen as the observer's direct path.
            ComponentName cn = new ComponentName(getActivity(), NLService.class);
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    .putExtra(":settings:fragment_args_key", cn.flattenToString());

            getActivity().startActivity(intent);
        }
    }
}
