// Stand-in for Launcher3's DeviceProfile (com.android.launcher3).
package com.android.launcher3;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DeviceProfile {

    public final InvariantDeviceProfile inv;
    public final boolean isTablet;
    public final boolean isLandscape;
    public final int widthPx;
    public final int heightPx;

    public final int edgeMarginPx;
    public int iconSizePx;
    public int iconTextSizePx;
    public int iconDrawablePaddingPx;
    public int cellWidthPx;
    public int cellHeightPx;
    public int hotseatBarSizePx;
    public final Rect workspacePadding = new Rect();
    public float workspaceContentScale = 1f;

    public int allAppsIconSizePx;
    public float allAppsIconTextSizePx;
    public int allAppsCellHeightPx;
    public int allAppsLeftRightPadding;
    public int allAppsLeftRightMargin;
    public int allAppsTopPadding;
    public int numShownAllAppsColumns;
    public float allAppsShiftRange;
    public int allAppsOpenDuration = 500;
    public int allAppsCloseDuration = 500;

    public DeviceProfile(Context context, InvariantDeviceProfile inv) {
        this.inv = inv;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        Configuration config = context.getResources().getConfiguration();
        widthPx = dm.widthPixels;
        heightPx = dm.heightPixels;
        isTablet = config.smallestScreenWidthDp >= 600;
        isLandscape = widthPx > heightPx;

        edgeMarginPx = dp(context, 8);
        iconSizePx = dp(context, inv.iconSize[InvariantDeviceProfile.INDEX_DEFAULT]);
        iconTextSizePx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                inv.iconTextSize[InvariantDeviceProfile.INDEX_DEFAULT], dm);
        iconDrawablePaddingPx = dp(context, 6);
        hotseatBarSizePx = iconSizePx + dp(context, 32);
        // Workspace padding here is fixed edge margins plus the hotseat height. Launcher3 also
        // folds in window insets and moves the hotseat space to the side in vertical-bar layout.
        workspacePadding.set(edgeMarginPx, 0, edgeMarginPx, hotseatBarSizePx);
        cellWidthPx = (widthPx - workspacePadding.left - workspacePadding.right) / Math.max(1, inv.numColumns);
        cellHeightPx = iconSizePx + iconDrawablePaddingPx + Utilities.calculateTextHeight(iconTextSizePx);

        allAppsIconSizePx = iconSizePx;
        allAppsIconTextSizePx = iconTextSizePx;
        allAppsCellHeightPx = allAppsIconSizePx + iconDrawablePaddingPx
                + Utilities.calculateTextHeight(allAppsIconTextSizePx) + dp(context, 16);
        allAppsLeftRightPadding = dp(context, 8);
        allAppsLeftRightMargin = isTablet ? dp(context, 64) : 0;
        allAppsTopPadding = 0;
        allAppsShiftRange = heightPx;
        numShownAllAppsColumns = inv.numAllAppsColumns;
    }

    private static int dp(Context context, float value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    public boolean isVerticalBarLayout() {
        return isLandscape && !isTablet;
    }

    public void updateAppsViewNumCols() {
        numShownAllAppsColumns = inv.numAllAppsColumns;
    }

    /**
     * The context is ignored and the scale is fixed, whereas Launcher3 computes it from the height
     * left for the shrunk workspace.
     */
    public float getWorkspaceSpringLoadScale(Context context) {
        return 0.85f * workspaceContentScale;
    }

    public interface OnDeviceProfileChangeListener {
        void onDeviceProfileChanged(DeviceProfile dp);
    }
}
