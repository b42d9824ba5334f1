/*
 * Shows the app drawer's search bar as a set of tap targets rather than a text field. Tapping the
 * bar opens the drawer search, one button flips the drawer's horizontal setting, and another opens
 * a popup menu of drawer actions. The hosting activity is looked up once at construction. Every
 * handler acts only when that activity is a NexusLauncherActivity. When inflation finishes, the
 * icons and hint text all take one tint from the theme settings, and the top inset is applied as a
 * top margin.
 */
package com.welrovan.smart.androidx.qsb;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.android.launcher3.Insettable;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.androidx.NexusLauncherActivity;
import com.welrovan.smart.androidx.utils.LeanSettings;

public class AllAppsFakeQsbLayout extends FrameLayout implements Insettable {

    /**
     * The bar's click handler reads this gate on each tap, so enableOpenSearch takes effect
     * without re-registering the listener; while false, taps on the bar do nothing.
     */
    private boolean canOpenSearch = true;
    protected final ActivityContext mActivityContext;
    private final int mContentOverlap;

    public AllAppsFakeQsbLayout(Context context) {
        this(context, null);
    }

    public AllAppsFakeQsbLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AllAppsFakeQsbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mActivityContext = ActivityContext.lookupContext(context);
        mContentOverlap = getResources().getDimensionPixelSize(R.dimen.all_apps_search_bar_content_overlap);
    }

    public void enableOpenSearch(boolean enable) {
        canOpenSearch = enable;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The source view is passed on to openSearchFromDrawer.
        findViewById(R.id.apps_customize_search_bar).setOnClickListener(view -> {
            if (!canOpenSearch) return;
            if (mActivityContext instanceof NexusLauncherActivity) {
                ((NexusLauncherActivity) mActivityContext).openSearchFromDrawer(view);
            }
        });

        // Runs after super.onFinishInflate because updateColor looks children up by id, and they
        // exist only once inflation is complete.
        updateColor();

        ImageButton viewBtn = (ImageButton) findViewById(R.id.drawer_mode);
        ImageButton menuBtn = (ImageButton) findViewById(R.id.search_more);
        ImageButton searchIconBtn = (ImageButton) findViewById(R.id.im_search_icon);

        // The handler reads the current setting, then shows the icon updateColor would choose for
        // the flipped style. For example, if the drawer is horizontal it shows the grid icon and
        // calls changeDrawerStyle(false).
        viewBtn.setOnClickListener(v -> {
            boolean isApplyHorizontal = LeanSettings.isDrawerHorizontal(getContext());
            if (mActivityContext instanceof NexusLauncherActivity) {
                NexusLauncherActivity launcher = (NexusLauncherActivity) mActivityContext;
                viewBtn.setImageResource(isApplyHorizontal
                        ? com.welrovan.smart.android.beta.widget.R.drawable.ic_view_as_grid
                        : com.welrovan.smart.android.beta.widget.R.drawable.ic_view_as_list);
                launcher.changeDrawerStyle(!isApplyHorizontal);
            }
        });
        menuBtn.setOnClickListener(this::showOptions);
    }

    /**
     * Adds the fixed hotseat bottom margin to the drag layer's bottom inset, or to the _hw
     * dimension when that inset is 0. For example, a margin of 16 with an inset of 48 gives 64,
     * while an inset of 0 gives 16 plus the _hw size.
     */
    private static int getBottomMargin(Launcher launcher) {
        Rect insets = launcher.getDragLayer().getInsets();
        Resources res = launcher.getResources();
        return res.getDimensionPixelSize(R.dimen.qsb_hotseat_bottom_margin) +
                (insets.bottom == 0 ?
                        res.getDimensionPixelSize(R.dimen.qsb_hotseat_bottom_margin_hw) :
                        insets.bottom);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private void updateColor() {
        setBackgroundColor(Color.TRANSPARENT);
        int drawerSearchTint = ThemeSettings.get().getPagerSearchTint();
        ImageButton viewBtn = (ImageButton) findViewById(R.id.drawer_mode);
        ImageButton menuBtn = (ImageButton) findViewById(R.id.search_more);
        ImageButton searchIconBtn = (ImageButton) findViewById(R.id.im_search_icon);

        viewBtn.setColorFilter(drawerSearchTint, PorterDuff.Mode.SRC_ATOP);
        // The list icon shows while the drawer is horizontal and the grid icon otherwise, matching
        // the toggle handler above.
        viewBtn.setImageResource(LeanSettings.isDrawerHorizontal(getContext())
                ? com.welrovan.smart.android.beta.widget.R.drawable.ic_view_as_list
                : com.welrovan.smart.android.beta.widget.R.drawable.ic_view_as_grid);
        menuBtn.setColorFilter(drawerSearchTint, PorterDuff.Mode.SRC_ATOP);
        searchIconBtn.setColorFilter(drawerSearchTint, PorterDuff.Mode.SRC_ATOP);

        TextView et = (TextView) findViewById(R.id.tv_search_hint);
        et.setTextColor(drawerSearchTint);
    }

    private void showOptions(View v) {
        if (mActivityContext instanceof NexusLauncherActivity) {
            NexusLauncherActivity launcher = (NexusLauncherActivity) mActivityContext;
            // The popup is anchored to the tapped menu button.
            PopupMenu popupMenu = new PopupMenu(launcher, v);
            popupMenu.inflate(R.menu.app_drawer_style);
            // In a vertical bar layout this block is skipped, so the effect item keeps the
            // visibility set in the menu resource; otherwise it is shown only for a horizontal
            // drawer.
            if (!mActivityContext.getDeviceProfile().isVerticalBarLayout()) {
                boolean isApplyHorizontal = LeanSettings.isDrawerHorizontal(launcher);
                //noinspection ConstantConditions
                Menu menu = popupMenu.getMenu();
                MenuItem miEffect = menu.findItem(R.id.drawer_effect);
                miEffect.setVisible(isApplyHorizontal);
            }
            popupMenu.setOnMenuItemClickListener(menuItem -> {
                int id = menuItem.getItemId();
                if (id == R.id.drawer_effect) {
                    // Effects
                    launcher.openDrawerEffect();
                    return true;
                }
                if (id == R.id.drawer_settings) {
                    // App Settings
                    launcher.openDrawerSettings();
                    return true;
                }
                if (id == R.id.drawer_hideapps) {
                    // Hidden apps
                    launcher.openHiddenApps("AppDrawerMenu");
                    return true;
                }
                // Returning false for an id not handled here leaves the click unconsumed.
                return false;
            });
            popupMenu.show();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Resets the state of the QSB layout.
     */
    public void reset() {
        useAlpha(0);
    }

    @Override
    public void setInsets(Rect insets) {
        ((ViewGroup.MarginLayoutParams) getLayoutParams()).topMargin = insets.top;
        requestLayout();
    }

    public void refreshSearchResult() {

    }

    private void useAlpha(int alpha) {
    }
}
