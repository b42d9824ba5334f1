/*
 * Builds the top settings menu: each row in the inflated layout sends its click to onClick, which
 * either pushes a sub-settings fragment onto the settings container through showFragment, starts
 * another activity, or acts directly. A small badge next to the permission row is recomputed by
 * resetPermission on view creation, on each title refresh and on permission-row clicks. That badge
 * depends on a shared-preferences flag that markReadLayoutIcon clears. The hidden-apps row may
 * first require lock verification, whose outcome comes back through onActivityResult.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.welrovan.smart.android.beta.Launcher;
import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.config.HomeUtils;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.weather.WeatherActivity;
import com.welrovan.smart.android.beta.wizard.DialogUtils;

public class SettingsFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Request code for the passcode or pattern verification screen; onActivityResult opens hidden
     * apps only when this code comes back with RESULT_OK.
     */
    private static final int REQUEST_VERIFY_LOCK = 18;
    /**
     * Fragment tags passed to showFragment; TAG_SETTINGS is also the name of the back-stack entry
     * that every pushed sub-screen is added under.
     */
    public static final String TAG_SETTINGS = "tag_main";
    public static final String TAG_DESKTOP = "tag_desktop";
    public static final String TAG_DRAWER = "tag_drawer";
    public static final String TAG_LOCKER = "tag_lockscreen";
    public static final String TAG_GENERAL = "tag_general";
    public static final String TAG_SEARCH = "tag_search";
    public static final String TAG_HIDEAPPS = "tag_hideapps";
    public static final String TAG_HIDENLOC = "tag_hiddenlock";
    public static final String TAG_HIDDENAPPS = "tag_hiddenapps";
    public static final String TAG_ICONSIZE = "tag_iconsize";
    public static final String TAG_GESTURE = "tag_gesture";
    public static final String TAG_ABOUT = "tag_about";
    public static final String TAG_HELP = "tag_help";
    public static final String TAG_DISPLAY = "tag_display";
    public static final String TAG_PERMISSION = "tag_permission";
    /**
     * Badge next to the permission row; it stays null until onViewCreated, and resetPermission
     * does nothing while it is null.
     */
    private TextView txtNew;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.lin_home).setOnClickListener(this);
        view.findViewById(R.id.lin_display).setOnClickListener(this);
        view.findViewById(R.id.lin_app_drawer).setOnClickListener(this);
        view.findViewById(R.id.lin_locker).setOnClickListener(this);

        // On devices whose build brand contains the checked string, the lock-screen row and its
        // divider are hidden, though the row's click listener is still set.
        if(Build.BRAND.contains("Amazon")){
            view.findViewById(R.id.lin_locker).setVisibility(View.GONE);
            view.findViewById(R.id.locker_divider).setVisibility(View.GONE);
        }

        view.findViewById(R.id.lin_search).setOnClickListener(this);
        view.findViewById(R.id.lin_themes).setOnClickListener(this);
        view.findViewById(R.id.lin_general).setOnClickListener(this);
        view.findViewById(R.id.lin_hideapps).setOnClickListener(this);
        view.findViewById(R.id.lin_gesture).setOnClickListener(this);
        view.findViewById(R.id.lin_iconsize).setOnClickListener(this);
        view.findViewById(R.id.lin_about).setOnClickListener(this);
        view.findViewById(R.id.lin_rate).setOnClickListener(this);
        view.findViewById(R.id.lin_restart).setOnClickListener(this);
        view.findViewById(R.id.lin_social).setOnClickListener(this);
        view.findViewById(R.id.lin_help).setOnClickListener(this);
        view.findViewById(R.id.lin_weather).setOnClickListener(this);
        txtNew=view.findViewById(R.id.icon_change);

        // The permission row and its divider are shown and clickable only on API 23 and up, where
        // runtime permissions exist; below that they keep the layout's default visibility and get
        // no listener.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            view.findViewById(R.id.lin_permission).setVisibility(View.VISIBLE);
            view.findViewById(R.id.div_permission).setVisibility(View.VISIBLE);
            view.findViewById(R.id.lin_permission).setOnClickListener(this);
        }
        // Runs after txtNew is assigned, so the badge is already correct on first display.
        resetPermission();

        // An id passed in the launch intent under EXTRA_ID simulates a click on that row, which
        // opens its screen directly. The savedInstanceState check stops a recreated fragment (for
        // example after rotation) from pushing the screen a second time, and 0 means no target.
        if (requireActivity().getIntent().hasExtra(SettingsActivity.EXTRA_ID) && savedInstanceState == null) {
            int id = requireActivity().getIntent().getIntExtra(SettingsActivity.EXTRA_ID, 0);
            if (id != 0) {
                view.findViewById(id).performClick();
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reached after the verification screen started from the hidden-apps row returns; any
        // result other than RESULT_OK opens nothing.
        if (requestCode == REQUEST_VERIFY_LOCK && Activity.RESULT_OK == resultCode) {
            Crash.logScreenView(Crash.Screens.HiddenAppsSetting, "Settings", HiddenAppsFragment.class);
            showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
        }
    }

    /**
     * Besides returning the title, this refreshes state each time the title is requested: the
     * set-as-home row is hidden once this app is the default home, and the permission badge is
     * recomputed.
     */
    @Override
    public int getTitleRes() {
        if(getActivity()!=null) {
            boolean isDefaultLauncher = HomeUtils.isDefaultSet(getActivity());
            getView().findViewById(R.id.lin_set_home).setVisibility(isDefaultLauncher ? View.GONE : View.VISIBLE);
            resetPermission();
        }
            return com.welrovan.smart.android.beta.snakegame.R.string.title_cmm_setting;

    }
    /**
     * Picks the badge: "NEW" while newLayoutIcon is true, otherwise "!" when PermissionUtils
     * reports a missing permission, otherwise the badge is hidden. For example, after the
     * permission row has been opened (flag cleared) while a permission is still denied, it shows
     * "!".
     */
    private void resetPermission(){
        if(txtNew!= null) {
            boolean _isNew=newLayoutIcon(getActivity());
            if(_isNew){
                txtNew.setText("NEW");
            }
            else if(!PermissionUtils.hasAllPermission(getActivity(),true)){
                txtNew.setText("!");
                _isNew=true;
            }

            txtNew.setVisibility(_isNew ?  View.VISIBLE : View.GONE);
        }
    }
    @Override
    public void onClick(View v) {
        if (getActivity() == null) return;
        final int id = v.getId();
        if (id == R.id.lin_home) {
            // Offers the home chooser only when this app is not already the default home;
            // otherwise the click does nothing.
            final boolean isDefaultLauncher = HomeUtils.isDefaultSet(getActivity());

            if (!isDefaultLauncher) {
                HomeUtils.selectHome(getActivity(),
                        SettingsActivity.class,
                        new ComponentName(getActivity(), Launcher.class));
            }
            return;
        }
        else if(id == R.id.lin_permission) {
            // Clears the NEW flag before resetPermission runs, so the badge switches to "!" or
            // disappears at once.
            markReadLayoutIcon(getActivity());
            resetPermission();
            showFragment(new PermissionsCheckFragment(), TAG_PERMISSION);
        }

        if (id == R.id.lin_display) { // phan display
            Crash.logScreenView(Crash.Screens.DisplaySetting, "Settings", DisplayFragment.class);
            showFragment(new DisplayFragment(), TAG_DISPLAY);
            return;
        }

        if (id == R.id.lin_app_drawer) { // phan app drawer
            Crash.logScreenView(Crash.Screens.AppDrawerSetting, "Settings", AppDrawerFragment.class);
            showFragment(new AppDrawerFragment(), TAG_DRAWER);
            return;
        } if (id == R.id.lin_locker) {// phan khoa man hinh
            Crash.logScreenView(Crash.Screens.LockSetting, "Settings", LockSettingFragment.class);
            showFragment(new LockSettingFragment(), TAG_LOCKER);
            return;
        } if (id == R.id.lin_themes) {
            Crash.logScreenView(Crash.Screens.ThemesBySetting, "Settings", ThemesActivity.class);
            // Started through the activity rather than the fragment, so the result with code 4390
            // goes to the activity's onActivityResult and not to this fragment's.
            getActivity().startActivityForResult(new Intent(getActivity(), ThemesActivity.class), 4390);
            return;
        } if (id == R.id.lin_general) { // phan setting chung
            Crash.logScreenView(Crash.Screens.GeneralSetting, "Settings", GeneralSettingFragment.class);
            showFragment(GeneralSettingFragment.getInstance(), TAG_GENERAL);
            return;
        } if (id == R.id.lin_search) { // phan setting goi y

            Crash.logScreenView(Crash.Screens.SearchSetting, "Settings", SearchFragment.class);
            showFragment(new SearchFragment(), TAG_SEARCH);
            return;
        } if (id == R.id.lin_hideapps) {  // phan an ung dung

            // Hidden apps need verification only when lock mode 1 or 2 is set and its matching
            // recovery value is non-empty; in every other case the list opens at once.
            // Verification is started from the fragment, so its result lands in this fragment's
            // onActivityResult.
            int lockType = LockSetting.get().getLockMode(true);
            boolean isRecoverySet;
            Intent intent;

            switch (lockType) {
                case 1: // PIN lock
                    isRecoverySet = !AppSettings.get().getRecoveryPasscode(true).isEmpty();
                    if (!isRecoverySet) {
                        Crash.logScreenView(Crash.Screens.HiddenAppsSetting, "Settings", HiddenAppsFragment.class);
                        showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
                        return;
                    }
                    intent = PasscodeActivity.getIntent(getActivity(), true);
                    startActivityForResult(intent, REQUEST_VERIFY_LOCK);
                    return;
                case 2: // Pattern lock
                    isRecoverySet = !AppSettings.get().getRecoveryPattern(true).isEmpty();
                    if (!isRecoverySet) {
                        Crash.logScreenView(Crash.Screens.HiddenAppsSetting, "Settings", HiddenAppsFragment.class);
                        showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
                        return;
                    }
                    intent = PatternActivity.getIntent(getActivity(), true);
                    startActivityForResult(intent, REQUEST_VERIFY_LOCK);
                    return;
                default:
                    Crash.logScreenView(Crash.Screens.HiddenAppsSetting, "Settings", HiddenAppsFragment.class);
                    showFragment(HiddenAppsFragment.getInstance(), TAG_HIDDENAPPS);
            }
            return;
        }
        if (id == R.id.lin_gesture) { // phan  cu chi luot
            Crash.logScreenView(Crash.Screens.GestureSetting, "Settings", GestureNewSettingFragment.class);
            showFragment(GestureNewSettingFragment.getInstance(), TAG_GESTURE);
            return;
        }

        if (id == R.id.lin_iconsize) { // phan thay doi icon
            Crash.logScreenView(Crash.Screens.IconSizeSetting, "Settings", IconSizeFragment.class);
            showFragment(new IconSizeFragment(), TAG_ICONSIZE);
            return;
        }

        if (id == R.id.lin_about) {
            Crash.logScreenView(Crash.Screens.AboutUs, "Settings", AboutusActivity.class);
            startActivity(new Intent(getActivity(), AboutusActivity.class));
            return;
        }
        if (id == R.id.lin_help) {
            Crash.logScreenView(Crash.Screens.HelpSetting, "Settings", HelpFragment.class);
            showFragment(new HelpFragment(), TAG_HELP);
            return;
        }
        if (id == R.id.lin_social) {
            DialogUtils.openSocialDialog(getActivity());
            return;
        }

        if (id == R.id.lin_rate) {
            Crash.logScreenView(Crash.Screens.RateApp, "Settings", SettingsFragment.class);
            ThemeUtils.openMarketPackage(getActivity(), "com.welrovan.smart.android.beta");
            return;
        }

        if (id == R.id.lin_weather) {
            Crash.logScreenView(Crash.Screens.Weather, "Settings", WeatherActivity.class);
            startActivity(new Intent(getActivity(), WeatherActivity.class));
            return;
        }

        if (id == R.id.lin_restart) {
            // Sets the shared restart flag before finishAffinity closes every activity in this
            // task, so the flag is already set while they finish.
            SharedValues.mShouldRestart = true;
            getActivity().finishAffinity();
            return;
        }
    }

    /**
     * Adds rather than replaces, so this menu stays in the container under the new screen, and
     * pressing back pops the transaction to show it again. Returns without doing anything when the
     * fragment is not attached to an activity.
     */
    public void showFragment(Fragment fr, String fragmentTag) {
        final FragmentActivity activity = getActivity();

        if (activity == null)
            return;

        activity.getSupportFragmentManager()
                .beginTransaction()
                .add(com.welrovan.smart.android.beta.widget.R.id.content_settings, fr, fragmentTag)
                .addToBackStack(TAG_SETTINGS)
                .commit();

        // Turns on the up arrow of the framework action bar, when the activity has one.
        if (activity.getActionBar() != null)
            activity.getActionBar().setDisplayHomeAsUpEnabled(true);
    }
    /**
     * True when the installed version code is at least 58 and the "perm_read" preference is unset
     * or true. Because the preference defaults to true, the badge shows until markReadLayoutIcon
     * writes false.
     */
    public static boolean newLayoutIcon(Context context){
        return ThemeUtils.get().getVersionCode(context, context.getPackageName()) >= 58
                && context.getSharedPreferences("_changes", Context.MODE_PRIVATE).getBoolean("perm_read",true);
    }
    public static void markReadLayoutIcon(Context context){
        // Skips the write when the flag is already off or the version check fails, so the
        // preference is only written while the badge would still show NEW.
        if(!newLayoutIcon(context)){
            return;
        }
        context.getSharedPreferences("_changes", Context.MODE_PRIVATE).edit().putBoolean("perm_read",false).apply();
    }
}
