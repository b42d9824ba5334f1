/*
 * Settings screen for home-screen display options, with a small preview of the desktop.
 * onViewCreated reads the current state from AppSettings and CustomAppWidgetHelper into four
 * checkboxes, then attaches listeners that write changes back and update the preview; the weather
 * and clock listeners also send a local widget-update broadcast. The widget checkbox gates the
 * weather and 24-hour options: its state enables or disables their rows and shows or hides the
 * preview text. Tapping a row only toggles its checkbox, so each option's work runs in that
 * checkbox's listener.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.androidx.utils.CustomAppWidgetHelper;

public class DisplayFragment extends BaseSettingFragment implements View.OnClickListener {

    /**
     * The checkbox fields are assigned in onViewCreated and read by onClick, so onClick relies on
     * the view having been created.
     */
    private CheckBox mCbShowLeftPage;
    private CheckBox mCbShowWeather;
    private CheckBox nCbShowWidget;
    private CheckBox mCbShow24Time;

    public DisplayFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_display, container, false);
    }

    @Override
    public int getTitleRes() {
        return com.welrovan.smart.android.beta.snakegame.R.string.setting_title_display;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Preview views are held in finals so the listener lambdas below can update them.
        final TextView tvSub24Time = (TextView) view.findViewById(R.id.tv_display_sub_show_24time);
        final View page1 = view.findViewById(R.id.page1);
        final View page2 = view.findViewById(R.id.page2);
        view.findViewById(R.id.center);
        final TextView imWeather = (TextView) view.findViewById(R.id.im_weather);
        // Once laid out, size page2 and page1 to the desktop aspect ratio from page2's height.
        page1.post(() -> {
            int height = page2.getHeight();
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) page2.getLayoutParams();
            int width = layoutParams.width = (int) (height / 1.77f);
            page2.setLayoutParams(layoutParams);

            layoutParams = (RelativeLayout.LayoutParams) page1.getLayoutParams();
            layoutParams.width = width;
            page1.setLayoutParams(layoutParams);
        });

        mCbShowWeather = view.findViewById(R.id.cb_desktop_showweather);
        nCbShowWidget = view.findViewById(R.id.cb_desktop_showwidget);
        mCbShowLeftPage = view.findViewById(R.id.cb_desktop_show_leftpage);
        mCbShow24Time = view.findViewById(R.id.cb_desktop_show_24time);

        view.findViewById(R.id.lin_desktop_showweather).setOnClickListener(this);
        view.findViewById(R.id.lin_desktop_showwidget).setOnClickListener(this);
        view.findViewById(R.id.lin_desktop_show_leftpage).setOnClickListener(this);
        view.findViewById(R.id.lin_desktop_show_24time).setOnClickListener(this);

        // The application context is captured for the widget helper calls made here and in the
        // widget listener.
        Context mContext = getActivity().getApplicationContext();
        // setChecked fires any attached change listener, so the listener is cleared first;
        // restoring the saved state then cannot start adding or removing a widget.
        nCbShowWidget.setOnCheckedChangeListener(null);
        // isAdd, whether the widget is on the home screen, sets the widget box's initial state. It
        // also decides whether the 24-hour box, both dependent rows and the preview text are
        // active.
        boolean isAdd = CustomAppWidgetHelper.INSTANCE.isSearchWeatherWidgetAdded(mContext);
        nCbShowWidget.setChecked(isAdd);
        mCbShow24Time.setEnabled(isAdd);
        view.findViewById(R.id.lin_desktop_showweather).setEnabled(isAdd);
        view.findViewById(R.id.lin_desktop_show_24time).setEnabled(isAdd);
        imWeather.setVisibility(isAdd ? View.VISIBLE : View.INVISIBLE);

        // When checked, a widget that is already placed only re-enables the dependent controls;
        // otherwise placement is tried, and on failure a toast shows and the box is unchecked.
        // When unchecked, a missing widget only disables them; otherwise removal is tried, and on
        // failure the box is re-checked and a toast shows.
        nCbShowWidget.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            if (isChecked) {
                if (CustomAppWidgetHelper.INSTANCE.isSearchWeatherWidgetAdded(mContext)) {
                    mCbShowWeather.setEnabled(true);
                    mCbShow24Time.setEnabled(true);
                    imWeather.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lin_desktop_showweather).setEnabled(true);
                    view.findViewById(R.id.lin_desktop_show_24time).setEnabled(true);
                    return;
                }

                if (CustomAppWidgetHelper.INSTANCE.addCustomAppWidget(mContext, -101)) {
                    mCbShowWeather.setEnabled(true);
                    mCbShow24Time.setEnabled(true);
                    imWeather.setVisibility(View.VISIBLE);
                    view.findViewById(R.id.lin_desktop_showweather).setEnabled(true);
                    view.findViewById(R.id.lin_desktop_show_24time).setEnabled(true);
                } else {
                    // show toast here that says unable to place widget here.
                    Toast.makeText(getActivity(), com.welrovan.smart.android.beta.snakegame.R.string.out_of_space, Toast.LENGTH_SHORT).show();
                    // Unchecking re-enters this listener with isChecked false. No widget was
                    // placed, so that pass takes the early-return branch and only disables the
                    // dependent controls.
                    nCbShowWidget.setChecked(false);
                }
            } else {
                if (!CustomAppWidgetHelper.INSTANCE.isSearchWeatherWidgetAdded(mContext)) {
                    mCbShowWeather.setEnabled(false);
                    mCbShow24Time.setEnabled(false);
                    imWeather.setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.lin_desktop_showweather).setEnabled(false);
                    view.findViewById(R.id.lin_desktop_show_24time).setEnabled(false);
                    return;
                }

                if (CustomAppWidgetHelper.INSTANCE.deleteSearchWeatherWidget(mContext)) {
                    mCbShowWeather.setEnabled(false);
                    mCbShow24Time.setEnabled(false);
                    imWeather.setVisibility(View.INVISIBLE);
                    view.findViewById(R.id.lin_desktop_showweather).setEnabled(false);
                    view.findViewById(R.id.lin_desktop_show_24time).setEnabled(false);
                } else {
                    // Re-checking re-enters this listener with isChecked true. The widget is still
                    // present, so that pass only re-enables the controls and returns.
                    nCbShowWidget.setChecked(true);
                    Toast.makeText(getActivity(), "Can't able to locate the widget on Home screen", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The weather box's enabled state follows widget presence, but its checked state comes
        // from the stored preference either way, so it can show as checked while disabled.
        mCbShowWeather.setOnCheckedChangeListener(null);
        mCbShowWeather.setEnabled(isAdd);
        view.findViewById(R.id.lin_desktop_showweather).setEnabled(nCbShowWidget.isChecked());
        mCbShowWeather.setChecked(AppSettings.get().isDesktopWeatherInfo());
        boolean is24Time = AppSettings.get().is24Time(getActivity());
        // The preview text uses the weather icon font from assets, so the glyph that getTimeText
        // appends draws as an icon.
        imWeather.setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "font/weathericons-regular-webfont.ttf"));
        imWeather.setText(getTimeText(is24Time, AppSettings.get().isDesktopWeatherInfo()));

        // Saves the weather preference, refreshes the preview with the current clock format, and
        // broadcasts a widget update inside the app process.
        mCbShowWeather.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().setDesktopWeatherInfo(isChecked);
            imWeather.setText(getTimeText(AppSettings.get().is24Time(getActivity()), isChecked));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.welrovan.smart.android.beta.action.ACTION_WIDGET_UPDATE"));
        });

        mCbShowLeftPage.setChecked(AppSettings.get().isShowLeftPage());
        // The left-page preview uses INVISIBLE rather than GONE, so page1 keeps its space in the
        // layout.
        page1.setVisibility(AppSettings.get().isShowLeftPage() ? View.VISIBLE : View.INVISIBLE);
        mCbShowLeftPage.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().setShowLeftPage(isChecked);
            page1.setVisibility(isChecked ? View.VISIBLE : View.INVISIBLE);
            // Unlike the weather and clock options, this change sends no broadcast; it sets the
            // shared restart flag instead.
            SharedValues.mShouldRestart = true;
        });

        mCbShow24Time.setChecked(is24Time);
        tvSub24Time.setText(is24Time ? com.welrovan.smart.android.beta.snakegame.R.string.display_summary_24time
                : com.welrovan.smart.android.beta.snakegame.R.string.display_summary_12time);
        // A clock-format change updates the summary line and the preview, reading the weather
        // preference so the icon stays as chosen, then sends the same widget update.
        mCbShow24Time.setOnCheckedChangeListener((buttonView, isChecked) -> {
            AppSettings.get().set24Time(isChecked);
            tvSub24Time.setText(isChecked ? com.welrovan.smart.android.beta.snakegame.R.string.display_summary_24time
                    : com.welrovan.smart.android.beta.snakegame.R.string.display_summary_12time);
            imWeather.setText(getTimeText(isChecked, AppSettings.get().isDesktopWeatherInfo()));
            LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("com.welrovan.smart.android.beta.action.ACTION_WIDGET_UPDATE"));
        });
    }

    /**
     * Builds the fixed sample time for the preview: 24-hour gives "13:30" and 12-hour gives "01:30
     * PM". When showIcon is true a space and an icon-font glyph are appended, so (false, true)
     * gives "01:30 PM" followed by the glyph.
     */
    private String getTimeText(boolean is24Time, boolean showIcon) {
        String time = is24Time ? "13:30" : "01:30 PM";
        return time.concat(showIcon ? " \uf010" : "");
    }

    @Override
    public void onClick(View view) {
        // Each row is a larger tap target for its checkbox; toggle fires that checkbox's change
        // listener, so tapping the row acts like tapping the box.
        if (view.getId() == R.id.lin_desktop_showweather) {
            mCbShowWeather.toggle();
        } else if (view.getId() == R.id.lin_desktop_showwidget) {
            nCbShowWidget.toggle();
        } else if (view.getId() == R.id.lin_desktop_show_leftpage) {
            mCbShowLeftPage.toggle();
        } else if (view.getId() == R.id.lin_desktop_show_24time) {
            mCbShow24Time.toggle();
        }
    }

}
