/*
 * Settings page for the app drawer: checkboxes bound to AppSettings and ThemeSettings, a preview
 * of two disabled icons that follows the label options, and a dialog for choosing the grid size.
 * Each checkbox's listener is removed, the box is set from the stored value, and then the listener
 * is attached, so loading the page writes nothing. Each change saves the setting, updates the
 * preview and, for visual options, sets SharedValues.mShouldRestart. The grid dialog keeps its
 * choice in two fields that the picker listener updates. Those fields are saved only when the
 * dialog is dismissed, and -1 in them means the size should be reset.
 */
package com.welrovan.smart.android.beta.settings.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.view.PagedViewIcon;
import com.welrovan.smart.android.beta.widget.R;

public class AppDrawerFragment extends BaseSettingFragment implements View.OnClickListener {
    /**
     * Each checkbox sits inside a clickable row whose click toggles it in onClick.
     */
    private CheckBox mCbLabel, mCbTwoLineLabel,mCbLabelShadow,mCbRemeberPos,mCbSuggestedApps;
    private View linShadow;
    private GridSizeView mGridSize;
    private TextView tvSubGridsize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_appdrawer, container, false);
    }

    @Override
    public int getTitleRes() {
        return com.welrovan.smart.android.beta.snakegame.R.string.setting_title_app_drawer;
    }

    public static final int MIN_DYNAMIC_GRID_COLUMNS = 3;
    public static final int MIN_DYNAMIC_GRID_ROWS = 3;
    /**
     * Equals 2: the pickers can go this far below the base size, but never below the minimum of 3.
     * With 5 base rows the range is max(3, 5-2)=3 to 5+2=7; with 6 it is 4 to 8.
     */
    public static final int GRID_SIZE_MIN = MIN_DYNAMIC_GRID_ROWS - 1;
    public static final int GRID_SIZE_MAX = 2;
    private PagedViewIcon icon1, icon2;
    /**
     * Current grid choice; -1 in mCustomGridRows signals that Reset was pressed.
     */
    private int mCustomGridRows,mCustomGridColumns;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final View search = view.findViewById(R.id.im_search);
        mCbLabel = (CheckBox) view.findViewById(R.id.cb_drawer__show_label);
        mCbTwoLineLabel = (CheckBox) view.findViewById(R.id.cb_drawer__two_line_label);
        mCbLabelShadow = (CheckBox) view.findViewById(R.id.cb_drawer__shadow);
        mCbRemeberPos = (CheckBox) view.findViewById(R.id.cb_drawer__rememberpos);
        mGridSize = (GridSizeView) view.findViewById(R.id.gridsizeView);
        tvSubGridsize = (TextView) view.findViewById(R.id.tv_sub_gridsize);
        mCbSuggestedApps = (CheckBox) view.findViewById(R.id.cb_drawer__suggested_apps);

        icon1 = (PagedViewIcon) view.findViewById(R.id.icon1);
        icon2 = (PagedViewIcon) view.findViewById(R.id.icon2);
        linShadow = view.findViewById(R.id.lin_drawer__shadow);

        view.findViewById(R.id.lin_drawer_gridsize).setOnClickListener(this);
        view.findViewById(R.id.lin_drawer__rememberpos).setOnClickListener(this);
        view.findViewById(R.id.lin_drawer__show_label).setOnClickListener(this);
        view.findViewById(R.id.lin_drawer__two_line_label).setOnClickListener(this);
        view.findViewById(R.id.lin_drawer__suggested_apps).setOnClickListener(this);
        linShadow.setOnClickListener(this);

        // Starts from the counts currently in use, which may be a custom size, not the base size
        // used for the picker ranges.
        int      allAppsNumRows = SharedValues.allAppsNumRows;
            int     allAppsNumCols = SharedValues.allAppsNumCols;
        mCustomGridRows = allAppsNumRows;
        mCustomGridColumns = allAppsNumCols;
        // Shown as columns then rows, for example "4X5".
        tvSubGridsize.setText(mCustomGridColumns+"X"+mCustomGridRows);
        mGridSize.setMetrics(allAppsNumRows, allAppsNumCols);
        final View image = view.findViewById(R.id.image2);
        // Posted so the code runs after layout, when getWidth() returns the real width; the grid
        // preview is set 10 px narrower and the search bar 8 dp narrower, both centred.
        image.post(new Runnable() {
            @Override
            public void run() {
                int width = image.getWidth();
                FrameLayout.LayoutParams param = (FrameLayout.LayoutParams) mGridSize.getLayoutParams();
                param.gravity = Gravity.CENTER_HORIZONTAL;
                param.width = width-10;
                mGridSize.setLayoutParams(param);

                param = (FrameLayout.LayoutParams) search.getLayoutParams();
                param.gravity = Gravity.CENTER_HORIZONTAL;
                param.width = width - Tool.dp2px(8, search.getContext());
                search.setLayoutParams(param);
            }
        });

        icon1.setEnabled(false);
        icon2.setEnabled(false);
        icon1.applyDirect(getResources().getString(com.welrovan.smart.android.beta.snakegame.R.string.title_themes), com.welrovan.smart.android.beta.snakegame.R.drawable.app_launcher_theme);
        icon2.applyDirect(getResources().getString(com.welrovan.smart.android.beta.snakegame.R.string.title_settings), com.welrovan.smart.android.beta.snakegame.R.drawable.app_launcher_setting);

        // Clearing the listener first keeps setChecked from saving the value and flagging a
        // restart.
        mCbLabelShadow.setOnCheckedChangeListener(null);
        mCbLabelShadow.setChecked(ThemeSettings.get().isShadowPagerDrawer());
        icon1.setShadowsEnabled(mCbLabelShadow.isChecked());
        icon2.setShadowsEnabled(mCbLabelShadow.isChecked());
        mCbLabelShadow.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                ThemeSettings.get().setShadowPagerDrawer(b);
                icon1.setShadowsEnabled(b);
                icon2.setShadowsEnabled(b);
                SharedValues.mShouldRestart = true;
            }
        });


        mCbTwoLineLabel.setOnCheckedChangeListener(null);
        mCbTwoLineLabel.setChecked(AppSettings.get().isDrawerTwoLineLabel());
        mCbTwoLineLabel.setOnCheckedChangeListener((compoundButton, b) -> {
            AppSettings.get().setDrawerTwoLineLabel(b);
            icon1.setTwoLineLabel(b);
            icon2.setTwoLineLabel(b);
            SharedValues.mShouldRestart = true;
        });
        mCbSuggestedApps.setOnCheckedChangeListener(null);
        // Unlike the other boxes, this one does not set the restart flag.
        mCbSuggestedApps.setChecked(AppSettings.get().showPredictionApps());
        mCbSuggestedApps.setOnCheckedChangeListener((compoundButton, b) -> {
            AppSettings.get().setShowPredictionApps(b);
        });
        mCbLabel.setOnCheckedChangeListener(null);
        boolean isChecked = AppSettings.get().isDrawerShowLabel();
        mCbLabel.setChecked(isChecked);
        icon1.setTextVisibility(isChecked);
        icon2.setTextVisibility(isChecked);
        // The shadow row and checkbox are enabled only while labels are shown.
        linShadow.setEnabled(isChecked);
        mCbLabelShadow.setEnabled(isChecked);
        mCbLabel.setOnCheckedChangeListener(( compoundButton, b)->{
            AppSettings.get().setDrawerShowLabel(b);
            icon1.setTextVisibility(b);
            icon2.setTextVisibility(b);
            linShadow.setEnabled(b);
            mCbLabelShadow.setEnabled(b);

            SharedValues.mShouldRestart = true;
        });
        mCbRemeberPos.setOnCheckedChangeListener(null);
        mCbRemeberPos.setChecked(AppSettings.get().getPagerRememberPosition());
        // Saves the position flag without touching the preview or the restart flag.
        mCbRemeberPos.setOnCheckedChangeListener((compoundButton, b) -> AppSettings.get().setPagerRememberPosition(b));

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if( id == R.id.lin_drawer_gridsize ) {
            showNumberPicker();
        }else if( id == R.id.lin_drawer__shadow ){
            mCbLabelShadow.toggle();
        }else if( id == R.id.lin_drawer__show_label ){
            mCbLabel.toggle();
        }else if( id == R.id.lin_drawer__two_line_label) {
            mCbTwoLineLabel.toggle();
        }else if( id == R.id.lin_drawer__rememberpos ) {
            mCbRemeberPos.toggle();
        }else if( id  == R.id.lin_drawer__suggested_apps ) {
            mCbSuggestedApps.toggle();
        }
    }
    private void showNumberPicker() {
        // Show a custom grid size dialog
        final int rows = SharedValues.mBaseAllAppsNumRows;
        final int columns = SharedValues.mBaseAllAppsNumCols;

        View view = getActivity().getLayoutInflater().inflate(R.layout.custom_grid_size_dialog, null);
        Dialog dialog = new AlertDialog.Builder(getActivity())
                .setTitle(com.welrovan.smart.android.beta.snakegame.R.string.desktop_title_gridSize)
                .setView(view)
                .setPositiveButton("Confirm", (dia, which) -> {
                    if (dia != null) {
                        dia.dismiss();
                    }

                })
                .setNegativeButton("Reset", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Marks a reset for onDismiss; the values are replaced there.
                        mCustomGridRows = -1;
                        mCustomGridColumns = -1;
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                })
                .create();
        NumberPicker wrh = (NumberPicker) view.findViewById(R.id.custom_rows);
        NumberPicker wrw = (NumberPicker) view.findViewById(R.id.custom_columns);

        wrh.setMinValue(Math.max(AppDrawerFragment.MIN_DYNAMIC_GRID_ROWS, rows - AppDrawerFragment.GRID_SIZE_MIN));
        wrh.setMaxValue(rows + AppDrawerFragment.GRID_SIZE_MAX);
        wrh.setValue(mCustomGridRows);
        wrh.setWrapSelectorWheel(false);
        wrh.setOnValueChangedListener(listener);
        // Blocking focus on the picker's child views keeps the text field from taking focus, so
        // values change only by scrolling.
        wrh.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);

        wrw.setMinValue(Math.max(AppDrawerFragment.MIN_DYNAMIC_GRID_COLUMNS, columns - AppDrawerFragment.GRID_SIZE_MIN));
        wrw.setMaxValue(columns + AppDrawerFragment.GRID_SIZE_MAX);
        wrw.setValue(mCustomGridColumns);
        wrw.setWrapSelectorWheel(false);
        wrw.setOnValueChangedListener(listener);
        wrw.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // Runs on every dismissal, including Back or a tap outside, so changes made in the pickers
        // are saved then too.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // After Reset, -1 is stored in AppSettings and the fields return to the base
                // sizes, but SharedValues.allAppsNumRows and allAppsNumCols keep their current
                // values.
                if (mCustomGridRows == -1) {
                    mCustomGridRows = rows;
                    mCustomGridColumns = columns;
                    AppSettings.get().setDrawerRowCount(-1);
                    AppSettings.get().setDrawerColumnCount(-1);
                } else {
                    SharedValues.allAppsNumCols = mCustomGridColumns;
                    SharedValues.allAppsNumRows = mCustomGridRows;
                    AppSettings.get().setDrawerRowCount(mCustomGridRows);
                    AppSettings.get().setDrawerColumnCount(mCustomGridColumns);
                }
                // Either way, the preview and caption show the resulting size and a restart is
                // flagged.
                mGridSize.setMetrics(mCustomGridRows, mCustomGridColumns);
                tvSubGridsize.setText(mCustomGridColumns+"X"+mCustomGridRows);
                SharedValues.mShouldRestart = true;
            }
        });
        dialog.show();
    }

    /**
     * One listener serves both pickers and uses the view id to pick the field it updates.
     */
    private final NumberPicker.OnValueChangeListener listener = new NumberPicker.OnValueChangeListener() {
        @Override
        public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
            if (picker.getId() == R.id.custom_rows) {
                mCustomGridRows = newValue;
            } else if (picker.getId() == R.id.custom_columns) {
                mCustomGridColumns = newValue;
            }
        }
    };

}
