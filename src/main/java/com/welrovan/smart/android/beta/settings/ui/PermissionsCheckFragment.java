/*
 * Permission checklist screen with one row per permission, each showing an allowed or denied icon.
 * Most rows are runtime permissions; three use the marker keys "Overlay", "Write" and "Access" for
 * screen overlay, settings write and notification access. Tapping a row re-checks its state, then
 * shows a toast, opens a specific dialog, opens app settings, or sends a runtime request with
 * request code 991 plus the row index. Results come back through onActivityResultHandle and
 * onRequestPermissionsResultHandle, which re-check rows and, on grant, reload contacts or flag the
 * weather screen. Row order in permissionList is shared state: the handlers find rows by fixed
 * index or by request-code offset.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.weather.WeatherActivity;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.ArrayList;
import java.util.List;

public class PermissionsCheckFragment extends BaseSettingFragment {
    private LinearLayout mainView;
    private final List<Permission> permissionList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View mainView = inflater.inflate(R.layout.fragment_permissions_check, container, false);
        this.mainView = mainView.findViewById(R.id.lin_main);
        // mainView must be assigned before this call, because initLayout adds each row to it.
        updatePermissions();
        return mainView;
    }

    private void updatePermissions() {
        // The fragment instance can outlive its view, so the list is cleared to avoid doubled
        // entries when onCreateView runs again.
        permissionList.clear();
        // Below API M only the notification-access row is added, so the list then has a single
        // entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_phone, R.drawable.ic_call_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_phone, Manifest.permission.READ_PHONE_STATE));
            permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_location, R.drawable.ic_place_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_location, Manifest.permission.ACCESS_FINE_LOCATION));
            permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_contact, R.drawable.ic_contacts_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_contact, Manifest.permission.READ_CONTACTS));
            permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_camera, R.drawable.ic_camera_alt_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_camera, Manifest.permission.CAMERA));
            // From TIRAMISU onward the storage row is swapped for post-notifications, which keeps
            // the count at 8 on M and later. The indices are 0 phone, 1 location, 2 contacts, 3
            // camera, 4 storage or notifications, 5 overlay, 6 write, 7 notification access.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_storage, R.drawable.ic_folder_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_storage, Manifest.permission.READ_EXTERNAL_STORAGE));
            } else {
                permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_post_notification, R.drawable.ic_notifications_active, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_post_notification, Manifest.permission.POST_NOTIFICATIONS));
            }
            // "Overlay", "Write" and "Access" are marker keys rather than manifest permission
            // names; updateState and onClick switch on them.
            permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_overlay, R.drawable.ic_layers_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_overlay, "Overlay"));
            permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_writesetting, R.drawable.ic_settings_applications_black_24dp, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_writesetting, "Write"));
        }
        permissionList.add(new Permission(com.welrovan.smart.android.beta.snakegame.R.string.permission_title_read_notification, R.drawable.ic_settings_badge, com.welrovan.smart.android.beta.snakegame.R.string.permission_desc_read_notification, "Access"));
        // pos equals the row's index in permissionList, and onClick folds it into the runtime
        // request code.
        int pos = 0;
        for (Permission permission : permissionList) {
            initLayout(permission, pos);
            pos += 1;
        }
    }

    /**
     * Per-row model holding the label, icon and description resource ids, the permission key, the
     * row's status icon view and the most recently checked state.
     */
    private static class Permission {
        public final int textId;
        public final int iconId;
        public final int descId;
        private final String permission;
        /**
         * The row's status ImageView, attached by updateView; it stays null until initLayout runs
         * for this row.
         */
        private ImageView parent;
        private boolean check = false;

        public Permission(int textId, int iconId, int descId, String permission) {
            this.textId = textId;
            this.iconId = iconId;
            this.descId = descId;
            this.permission = permission;
        }

        void updateView(ImageView view) {
            parent = view;
        }

        /**
         * Does nothing before a view is attached, so it is safe to call on rows that were never
         * laid out.
         */
        public void updateUI(boolean check) {
            if (parent == null) {
                return;
            }
            if (!check) {
                parent.setImageResource(R.drawable.ic_settings_denied_close);
            } else {
                parent.setImageResource(R.drawable.ic_settings_allowed);
            }
        }

        /**
         * Re-queries the live grant state for this key, caches it in check and returns it; each
         * marker key has its own check, and any other key is treated as a runtime permission.
         */
        boolean updateState(Activity activity) {
            switch (permission) {
                case "Overlay":
                    check = PermissionUtils.canDraw(activity);
                    break;
                case "Access":
                    check = PermissionUtils.hasNotification(activity);
                    break;
                case "Write":
                    check = PermissionUtils.canWrite(activity);
                    break;
                default:
                    check = PermissionUtils.hasPermission(activity, permission);
                    break;
            }
            return check;
        }

        public void onClick(Activity activity, int pos) {
            // Refreshing first means a permission granted elsewhere shows the "already allowed"
            // toast instead of prompting again.
            updateState(activity);
            if (check) {
                Toast.makeText(activity, "Permission already allowed", Toast.LENGTH_LONG).show();
                return;
            }
            switch (permission) {
                case "Overlay":
                    PermissionUtils.showAlertForLockScreenOverlay(activity);
                    break;
                case "Access":
                    PermissionUtils.showNotificationDialog(activity, null);
                    break;
                case "Write":
                    PermissionUtils.showAlertForLockScreenWrite(activity);
                    break;
                default:
                    // When checkPermission reports DISABLE, no runtime request is made; the toast
                    // names the row's title and the user is sent to app settings.
                    if (PermissionUtils.checkPermission(activity, permission) == PermissionUtils.PermissionState.DISABLE) {
                        Toast.makeText(activity, activity.getString(com.welrovan.smart.android.beta.snakegame.R.string.msg_toast_permission, activity.getString(textId)), Toast.LENGTH_LONG).show();
                        PermissionUtils.openSetting(activity);
                    } else {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The request code is pos + 991, so the camera row at index 3 sends
                            // 994, and onRequestPermissionsResultHandle subtracts 991 to find the
                            // row again.
                            activity.requestPermissions(new String[]{permission}, pos + 991);
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Inflates one row without attaching it, then adds it to mainView explicitly. updateView must
     * run before updateUI, or the status icon would not be set.
     */
    private void initLayout(Permission permission, int pos) {
        View layout = getLayoutInflater().inflate(R.layout.layout_item_permission, mainView, false);
        TextView title = layout.findViewById(R.id.title_perm);
        TextView subTitle = layout.findViewById(R.id.subtitle_perm);
        ImageView check = layout.findViewById(R.id.image_check);
        ImageView icon = layout.findViewById(R.id.image_icon);
        mainView.addView(layout);
        permission.updateView(check);
        boolean allowed = permission.updateState(getActivity());
        title.setText(permission.textId);
        subTitle.setText(permission.descId);
        icon.setImageResource(permission.iconId);
        permission.updateUI(allowed);
        // The listener captures pos and looks up the activity at click time, not at layout time.
        layout.findViewById(R.id.lin_click).setOnClickListener((v) -> {
            permission.onClick(getActivity(), pos);
        });
    }

    @Override
    public int getTitleRes() {
        return com.welrovan.smart.android.beta.snakegame.R.string.title_permissions;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The handling is split into a public method so the same logic can also be reached from
        // outside this fragment.
        onActivityResultHandle(requestCode, resultCode, data);
    }

    public void onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        // Overlay and write results address indices 5 and 6, and notification access uses the last
        // element, matching the order built by updatePermissions on M and later.
        if (PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_OVERLAY == requestCode) {
            Permission permission = permissionList.get(5);
            boolean allowed = permission.updateState(getActivity());
            permission.updateUI(allowed);
        } else if (PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_WRITE == requestCode) {
            Permission permission = permissionList.get(6);
            boolean allowed = permission.updateState(getActivity());
            permission.updateUI(allowed);
        } else if (PermissionUtils.IOnPermissionActivity.REQUEST_CODE_PERMISSIONS_NOTIFICATION == requestCode) {
            Permission permission = permissionList.get(permissionList.size() - 1);
            boolean allowed = permission.updateState(getActivity());
            permission.updateUI(allowed);
        } else {
            // Any other request code refreshes every row. The contacts reload and the weather flag
            // fire for each row that is currently allowed, not only for rows newly granted.
            for (Permission permission : permissionList) {
                boolean allowed = permission.updateState(getActivity());
                permission.updateUI(allowed);
                if (allowed && permission.permission.equals(Manifest.permission.READ_CONTACTS)) {
                    SearchFactory.Companion.getInstance(getActivity()).reloadAllContacts();
                } else if (allowed && permission.permission.equals(Manifest.permission.CAMERA)) {
                } else if (allowed && permission.permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    WeatherActivity.isWeatherChanged = true;
                }
            }
        }
    }

    public void onRequestPermissionsResultHandle(
            int requestCode, String[] permissions, int[] grantResults) {
        // Codes below 991 are not runtime requests from this screen. For example 998 maps to pos
        // 7, the last of 8 rows, while 999 fails the size check and is ignored. The state is
        // re-read with updateState rather than taken from grantResults.
        if (!(requestCode < 991)) {
            int pos = requestCode - 991;
            if (pos < permissionList.size()) {
                Permission permission = permissionList.get(pos);
                boolean allowed = permission.updateState(getActivity());
                permission.updateUI(allowed);
                if (allowed && permission.permission.equals(Manifest.permission.READ_CONTACTS)) {
                    SearchFactory.Companion.getInstance(getActivity()).reloadAllContacts();
                } else if (allowed && permission.permission.equals(Manifest.permission.CAMERA)) {
                } else if (allowed && permission.permission.equals(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    WeatherActivity.isWeatherChanged = true;
                }
            }
        }
    }
}
