/*
 * Builds the help section of the settings, with rows for a FAQ link opened in FullNewsActivity,
 * analytics and crash-report opt-ins, the app language and a reset through ResetHelper.
 * onViewCreated makes this fragment the click listener for every row. It also copies the stored
 * opt-ins from AppSettings into the static SharedValues flags and shows them in two check boxes,
 * whose listeners write each change back to both places. onClick then branches on the tapped row's
 * id. Choosing a language or turning analytics on sets SharedValues.mShouldRestart, and
 * getCurrentLanguage finds the saved locale's display name by its position in two parallel
 * resource arrays.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.core.os.ConfigurationCompat;

import com.akexorcist.localizationactivity.core.LanguageSetting;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.android.beta.wizard.CustomToast;
import com.welrovan.smart.android.news.FullNewsActivity;
import com.welrovan.smart.androidx.utils.ResetHelper;

import java.util.Locale;

public class HelpFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * Kept as fields so onClick can toggle them when their whole row is tapped.
     */
    private CheckBox mCbAnalytics;
    private CheckBox mCbCrash;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_help, container, false);
    }

    @Override
    public int getTitleRes() {
        return com.welrovan.smart.android.beta.snakegame.R.string.setting_title_help;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        view.findViewById(R.id.lin_faq).setOnClickListener(this);
        view.findViewById(R.id.lin_analytics).setOnClickListener(this);
        view.findViewById(R.id.lin_send_report).setOnClickListener(this);
        view.findViewById(R.id.lin_lang).setOnClickListener(this);
        view.findViewById(R.id.lin_reset).setOnClickListener(this);

        // Refreshes the shared flags from storage each time the view is built, so the boxes below
        // show the persisted choice rather than an older in-memory value.
        SharedValues.LAUNCHER_SEND_STATS = AppSettings.get().getAnalytics();
        SharedValues.LAUNCHER_SEND_CRASH = AppSettings.get().getCrash();

        TextView lang = (TextView) view.findViewById(R.id.txt_setting_language);
        lang.setText(getCurrentLanguage(requireActivity()));

        mCbAnalytics = (CheckBox) view.findViewById(R.id.cb__analytics);
        mCbCrash = (CheckBox) view.findViewById(R.id.cb__send_report);

        // Listeners are removed before setChecked so that restoring the saved state cannot run a
        // listener, write the value back or flag a restart.
        mCbAnalytics.setOnCheckedChangeListener(null);
        mCbCrash.setOnCheckedChangeListener(null);

        mCbAnalytics.setChecked(SharedValues.LAUNCHER_SEND_STATS);
        mCbCrash.setChecked(SharedValues.LAUNCHER_SEND_CRASH);
        mCbAnalytics.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // A restart is requested only when analytics goes from off to on; turning it off, or
            // toggling crash reports, leaves the flag alone.
            if (!SharedValues.LAUNCHER_SEND_STATS && isChecked) {
                SharedValues.mShouldRestart = true;
            }
            AppSettings.get().setAnalytics(isChecked);
            SharedValues.LAUNCHER_SEND_STATS = isChecked;
        });
        mCbCrash.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().setCrash(isChecked);
            SharedValues.LAUNCHER_SEND_CRASH = isChecked;
        });


    }

    @Override
    public void onClick(View v) {
        // The reset runs only from the dialog's positive button; the negative button has no
        // listener and just closes the dialog.
        if (v.getId() == R.id.lin_reset) {
            AlertDialog dialog = new AlertDialog.Builder(getActivity())
                    .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.alert_title_reset)
                    .setMessage(com.welrovan.smart.android.beta.snakegame.R.string.alert_msg_reset)
                    .setPositiveButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ResetHelper.INSTANCE.resetLauncher(HelpFragment.this);
                        }
                    })
                    .setNegativeButton(com.welrovan.smart.android.beta.snakegame.R.string.reset_btn_no, null)
                    .create();
            dialog.show();

        } else if (v.getId() == R.id.lin_faq) {

            // Without a connection a toast is shown at the bottom and the page is not opened.
            if (!Tool.isNetworkAvailable(getActivity())) {
                new CustomToast.Builder(getActivity()).setMessage(com.welrovan.smart.android.beta.snakegame.R.string.no_internet).setBottom().show();
                return;
            }

            FullNewsActivity.openLink(getActivity(), getActivity().getString(com.welrovan.smart.android.beta.snakegame.R.string.setting_title_faq), "https://launcher-help.example/faq/");

        } else if (v.getId() == R.id.lin_analytics) {
            // Tapping the row toggles the box, which fires its change listener, so a row tap and a
            // box tap take the same path.
            mCbAnalytics.toggle();
        } else if (v.getId() == R.id.lin_send_report) {
            mCbCrash.toggle();
        } else if (v.getId() == R.id.lin_lang) {

            if (getActivity() == null) {
                return;
            }

            // The saved locale's language code is looked up in languages_locale, and its position
            // becomes the preselected dialog item. For example, a match on the third entry leaves
            // selectLang at 2. With no match the counter runs to the array length and the check
            // below resets it to 0, and with no saved locale item 0 is preselected.
            Locale currentLocale = LanguageSetting.getLanguage(getActivity().getApplicationContext());

            String[] lang_locale = getActivity().getResources().getStringArray(R.array.languages_locale);
            int selectLang = 0;

            if (currentLocale != null) {
                String locale = currentLocale.getLanguage();

                for (String s : lang_locale) {
                    if (s.equals(locale)) {
                        break;
                    }
                    ++selectLang;
                }

                if (selectLang >= lang_locale.length) {
                    selectLang = 0;
                }
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                    .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.title_choose_language)
                    .setSingleChoiceItems(R.array.languages, selectLang, (dialog, which) -> {
                        // Item 0 means following the system, and the saved language is cleared on
                        // every path through this block. If the system configuration reports no
                        // locale, the method returns before the restart flag is set and before the
                        // activity is recreated.
                        if (which == 0) {
                            try {
                                PackageManager pm = getActivity().getPackageManager();
                                Resources sysRes = pm.getResourcesForApplication("android");
                                Locale locale = ConfigurationCompat.getLocales(sysRes.getConfiguration()).get(0);

                                if (locale == null) {
                                    LanguageSetting.clear(getActivity());
                                    return;
                                }

                                LanguageSetting.clear(getActivity());
                            } catch (Exception e) {
                                LanguageSetting.clear(getActivity());
                                e.printStackTrace();
                            }
                            SharedValues.mShouldRestart = true;
                            getActivity().recreate();
                            return;
                        }
                        // Other items index the parallel languages_locale array, so both arrays
                        // must list languages in the same order; the chosen code is saved and the
                        // activity is recreated to apply it.
                        String sl = lang_locale[which];
                        LanguageSetting.setLanguage(getActivity(), new Locale(sl));
                        dialog.dismiss();
                        SharedValues.mShouldRestart = true;
                        getActivity().recreate();
                    })
                    .setNegativeButton(android.R.string.cancel, null);

            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    builder.create().show();
                }
            });
        }
    }


    /**
     * Returns the entry of the languages array at the position where the saved locale's language
     * code appears in languages_locale. When no code matches, the index ends equal to the
     * languages_locale length; if that is not below the languages length, it falls back to entry
     * 0. With no saved locale the literal "System Default" is returned.
     */
    static String getCurrentLanguage(Activity activity) {
        String[] lang = activity.getResources().getStringArray(R.array.languages);
        Locale currentLocale = LanguageSetting.getLanguage(activity.getApplicationContext());

        if (currentLocale != null) {
            String[] lang_locale = activity.getResources().getStringArray(R.array.languages_locale);
            String locale = currentLocale.getLanguage();
            int selectLang = 0;
            for (String s : lang_locale) {
                if (s.equals(locale)) {
                    break;
                }
                ++selectLang;
            }

            if (selectLang >= lang.length) {
                selectLang = 0;
            }

            if (selectLang >= 0) {
                return lang[selectLang];
            }
        }

        return "System Default";
    }
}
