/*
 * Builds its list of themes off the main thread and shows it on the main thread. reload asks
 * ThemeUtils to refresh, orders the theme packages, looks each one up in the PackageManager and
 * posts the resulting rows to bind. create must run once the layout is inflated, because it finds
 * the theme_list child and stores the activity that reload and the click handlers need.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrovan.smart.android.beta.R;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of installed themes on the left page: the launcher's own theme first, then every
 * installed theme package, newest first. A tap applies the theme.
 */
public class ThemesLayout extends LinearLayout {

    private Activity mActivity;
    private ViewGroup mList;

    private static class ThemeItem {
        final String packageName;
        final CharSequence label;
        final Drawable icon;

        ThemeItem(String packageName, CharSequence label, Drawable icon) {
            this.packageName = packageName;
            this.label = label;
            this.icon = icon;
        }
    }

    public ThemesLayout(Context context) {
        super(context);
    }

    public ThemesLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ThemesLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void create(Activity activity) {
        mActivity = activity;
        mList = findViewById(R.id.theme_list);
        reload();
    }

    /**
     * Does nothing before create has run. Only the application context is captured for the
     * background work; the activity is checked again on the main thread when a row is tapped.
     */
    public void reload() {
        if (mActivity == null || mList == null) return;
        final Context context = mActivity.getApplicationContext();
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            ThemeUtils.get().update(context);
            List<String> packages = new ArrayList<>(ThemeUtils.get().getAllPackages());
            // Sorts by getTime in descending order, so the largest time comes first. The app's own
            // package is inserted after sorting, so it always stays at index 0.
            packages.sort((a, b) -> Long.compare(ThemeUtils.get().getTime(b), ThemeUtils.get().getTime(a)));
            packages.add(0, context.getPackageName());
            PackageManager pm = context.getPackageManager();
            List<ThemeItem> items = new ArrayList<>();
            for (String pkg : packages) {
                try {
                    // A package that can't be found, such as one removed after it was listed, is
                    // skipped without a row.
                    ApplicationInfo info = pm.getApplicationInfo(pkg, 0);
                    items.add(new ThemeItem(pkg, pm.getApplicationLabel(info), pm.getApplicationIcon(info)));
                } catch (PackageManager.NameNotFoundException ignored) {
                }
            }
            AppExecutors.INSTANCE.executeOnMainThread(() -> bind(items));
        });
    }

    /**
     * Replaces every row with one per item. The package name travels in the view's tag, and a tap
     * applies it only while the activity is not finishing.
     */
    private void bind(List<ThemeItem> items) {
        mList.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (ThemeItem item : items) {
            View view = inflater.inflate(R.layout.item_theme_side, mList, false);
            ImageView icon = view.findViewById(R.id.im_theme_icon);
            TextView name = view.findViewById(R.id.tv_theme_name);
            icon.setImageDrawable(item.icon);
            name.setText(item.label);
            view.setTag(item.packageName);
            view.setOnClickListener(v -> {
                if (mActivity != null && !mActivity.isFinishing()) {
                    ThemeUtils.applyTheme(mActivity, (String) v.getTag());
                }
            });
            mList.addView(view);
        }
    }
}
