// Stand-in for Launcher3's WidgetsFullSheet (com.android.launcher3.widget.picker): lists the installed widgets.
package com.android.launcher3.widget.picker;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;

import java.util.List;

public class WidgetsFullSheet extends AbstractFloatingView {

    public WidgetsFullSheet(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The animate argument is ignored and the sheet appears at once, with one text row per
     * provider label; Launcher3 animates the sheet open when asked and groups widgets by app.
     */
    public static WidgetsFullSheet show(Launcher launcher, boolean animate) {
        WidgetsFullSheet sheet = (WidgetsFullSheet) LayoutInflater.from(launcher)
                .inflate(R.layout.widgets_full_sheet, launcher.getDragLayer(), false);
        sheet.mIsOpen = true;
        launcher.getDragLayer().addView(sheet);
        sheet.bindWidgets();
        return sheet;
    }

    private void bindWidgets() {
        LinearLayout list = findViewById(R.id.widgets_list);
        TextView empty = findViewById(R.id.widgets_empty);
        List<AppWidgetProviderInfo> providers =
                AppWidgetManager.getInstance(getContext()).getInstalledProviders();
        list.removeAllViews();
        for (AppWidgetProviderInfo info : providers) {
            TextView row = (TextView) LayoutInflater.from(getContext())
                    .inflate(R.layout.widgets_list_row, list, false);
            row.setText(info.loadLabel(getContext().getPackageManager()));
            list.addView(row);
        }
        empty.setVisibility(providers.isEmpty() ? View.VISIBLE : View.GONE);
        findViewById(R.id.widgets_close).setOnClickListener(v -> close(true));
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_WIDGETS_FULL_SHEET) != 0;
    }
}
