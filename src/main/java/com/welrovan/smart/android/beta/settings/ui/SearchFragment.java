/*
 * Search settings screen. Checkboxes are bound to SearchSettings and AppSettings, and taps on a
 * row container toggle that row's checkbox. Two multi-choice dialogs pick search engines and
 * providers, each storing one boolean per name under prefix + "enable-" + name. A change to any
 * known checkbox sets SharedValues.mShouldReloadSearch. Opening the excluded-apps list may first
 * need passcode or pattern verification; the result returns through onActivityResult, which then
 * shows HideAppsFragment.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.lock.PasscodeActivity;
import com.welrovan.smart.android.beta.lock.PatternActivity;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.search.utils.SearchFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchFragment extends BaseSettingFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private View clearView;
    private View excludeView;

    /**
     * showActionDialog maps a dialog index to a preference key with names.get(item), so this order
     * must line up with the entries of R.array.search_engines.
     */
    public static List<String> searchEngines = Arrays.asList("Bing", "DuckDuckGo", "Google", "Qwant", "StartPage", "Wikipedia", "Yahoo", "PlayStore");
    /**
     * Default on-state for engines with no stored value; getItems uses it only when the key prefix
     * is non-empty.
     */
    public static List<String> _defaultsEnabled = Arrays.asList("Google", "PlayStore");

    @Override
    public int getTitleRes() {
        return R.string.setting_title_search;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.welrovan.smart.android.beta.widget.R.layout.fragment_search, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_search_name).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_show_whatsapp).setVisibility(View.VISIBLE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.div_search_whatsapp).setVisibility(View.VISIBLE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_merger_hide).setVisibility(View.VISIBLE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.div_search_merger_hide).setVisibility(View.VISIBLE);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_merger_hide).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_search_provider).setOnClickListener(this);

        excludeView = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_showhistory_excludeapps);
        excludeView.setOnClickListener(this);
        clearView = view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_showhistory_excludeapps_reset);
        clearView.setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_show_whatsapp).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_showhistory_keyboard).setOnClickListener(this);
        view.findViewById(com.welrovan.smart.android.beta.widget.R.id.lin_search_showhistory_keyboardfix).setOnClickListener(this);
        // When hidden apps are kept out of search, the exclude-apps and reset rows are disabled;
        // the merger-hide checkbox keeps this in step in onCheckedChanged.
        boolean enabled = AppSettings.get().hideHiddenAppInSearch();
        excludeView.setEnabled(!enabled);
        clearView.setEnabled(!enabled);

        // setCheck runs while the listener is detached, so loading the initial values does not
        // write them back or set the reload flag.
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb_search_whatsapp, SearchSettings.get().showWhatsApp());
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb_search_merger_hide, enabled);
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb_search_keyboard, SearchSettings.get().displayKeyboardOnStart());
        setCheck(com.welrovan.smart.android.beta.widget.R.id.cb_search_keyboardfix, SearchSettings.get().isEnabledKeyboardWorkaround());
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
        // Unknown checkbox ids return early, so only real setting changes set the reload flag.
        int id = compoundButton.getId();
        if (id == com.welrovan.smart.android.beta.widget.R.id.cb_search_keyboard) {
            SearchSettings.get().setDisplayKeyboardOnStart(checked);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb_search_keyboardfix) {
            SearchSettings.get().setIsEnabledKeyboardWorkaround(checked);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb_search_whatsapp) {
            SearchSettings.get().setShowWhatsApp(checked);
        } else if (id == com.welrovan.smart.android.beta.widget.R.id.cb_search_merger_hide) {
            AppSettings.get().setHiddenAppInSearch(checked);
            excludeView.setEnabled(!checked);
            clearView.setEnabled(!checked);
        } else {
            return;
        }
        SharedValues.mShouldReloadSearch = true;
    }

    /**
     * Request code for the lock-verification activity; onActivityResult matches on it.
     */
    private static final int REQUEST_VERIFY_LOCK = 18;

    public void showFragment() {
        if (getActivity() != null) {
            // add with a back-stack entry, not replace, so pressing back removes the hide-apps
            // list and returns to this screen.
            getActivity().getSupportFragmentManager().beginTransaction().add(com.welrovan.smart.android.beta.widget.R.id.content_settings, HideAppsFragment.getInstance(true), "tag_hideapps").addToBackStack("tag_search").commit();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_search_showhistory_excludeapps) {
            // Lock mode 1 verifies with the passcode screen and 2 with the pattern screen, but
            // only if a recovery value of that kind is stored; otherwise the list opens with no
            // verification.
            int lockMode = LockSetting.get().getLockMode(true);
            if (lockMode == 1 && !AppSettings.get().getRecoveryPasscode(true).isEmpty()) {
                startActivityForResult(PasscodeActivity.getIntent(getActivity(), true), REQUEST_VERIFY_LOCK);
            } else if (lockMode == 2 && !AppSettings.get().getRecoveryPattern(true).isEmpty()) {
                startActivityForResult(PatternActivity.getIntent(getActivity(), true), REQUEST_VERIFY_LOCK);
            } else {
                showFragment();
            }
        } else if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_search_showhistory_excludeapps_reset) {
            // After confirmation, clears the app filter and stores an empty exclusion list,
            // removing every excluded app.
            new AlertDialog.Builder(getActivity()).setTitle(R.string.reset_excluded_apps_name).setMessage(R.string.reset_excluded_apps_warn).setPositiveButton(R.string.reset_btn_yes, (d, w) -> {
                CMMAppFilter.resetAppFilterSearch(getActivity());
                SearchSettings.get(getActivity()).excludeAppInSearch(new ArrayList<>());
            }).setNegativeButton(R.string.reset_btn_no, null).create().show();
        } else if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_search_search_name) {
            showActionDialog(com.welrovan.smart.android.beta.widget.R.array.search_engines, "search", searchEngines, getItems(searchEngines, false, "search"));
        } else if (v.getId() == com.welrovan.smart.android.beta.widget.R.id.lin_search_search_provider) {
            // Provider keys use an empty prefix, so they read "enable-<name>" and default to true
            // through the keyBy argument.
            showActionDialog(com.welrovan.smart.android.beta.widget.R.array.search_providers, "", SearchFactory.Companion.getPROVIDER_NAMES_EDITABLE(), getItems(SearchFactory.Companion.getPROVIDER_NAMES_EDITABLE(), true, ""));
        } else if (v instanceof LinearLayout) {
            LinearLayout container = (LinearLayout) v;
            if (container.getChildCount() == 2) {
                View checkbox = container.getChildAt(1);
                if (checkbox instanceof CheckBox) {
                    ((CheckBox) checkbox).toggle();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed verification leaves the list closed.
        if (REQUEST_VERIFY_LOCK == requestCode && Activity.RESULT_OK == resultCode) {
            showFragment();
        }
    }

    /**
     * Builds the initial checked state for each name. With a non-empty prefix the default is
     * whether the name is in _defaultsEnabled; otherwise it is keyBy. For example, prefix "search"
     * gives key "searchenable-Google" defaulting to true, and "searchenable-Bing" defaulting to
     * false, because no separator follows the prefix.
     */
    public boolean[] getItems(List<String> items, boolean keyBy, String _prefix) {
        boolean[] selectedItems = new boolean[items.size()];
        SharedPreferences settings = SearchSettings.get().getDefaultPreferences();
        int pos = 0;
        for (String item : items) {
            selectedItems[pos] = settings.getBoolean(_prefix + "enable-" + item, !_prefix.isEmpty() ? _defaultsEnabled.contains(item) : keyBy);
            pos += 1;
        }
        return selectedItems;
    }

    public void setCheck(int id, boolean checked) {
        // Needs the fragment's view to exist; here it is only called from onViewCreated.
        CheckBox checkBox = (CheckBox) getView().findViewById(id);
        // The listener is detached around setChecked so the programmatic change does not run
        // onCheckedChanged.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(checked);
        checkBox.setOnCheckedChangeListener(this);
    }

    private void showActionDialog(int arrayId, String _prefix, List<String> names, boolean[] selectedItems) {
        // A single editor serves every tap in the dialog, and each tap commits at once, so closing
        // the dialog has nothing left to save.
        SharedPreferences.Editor edit = SearchSettings.get().getDefaultPreferencesEditor();
        new AlertDialog.Builder(getActivity()).setTitle(R.string.title_gesture_action).setMultiChoiceItems(arrayId, selectedItems, (dialog, item, isChecked) -> {
            edit.putBoolean(_prefix + "enable-" + names.get(item), isChecked).commit();
            // The "search" prefix means the engine list changed and search is reloaded; the empty
            // provider prefix resets the enabled providers instead.
            if (_prefix.equals("search")) {
                SearchFactory.Companion.getInstance(getActivity()).reloadSearch();
            } else {
                SearchFactory.Companion.getInstance(getActivity()).resetEnabled();
            }
        }).setNegativeButton(android.R.string.ok, null).create().show();
    }

}
