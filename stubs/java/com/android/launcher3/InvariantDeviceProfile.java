// Stand-in for Launcher3's InvariantDeviceProfile (com.android.launcher3).
package com.android.launcher3;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

import com.welrovan.smart.androidx.DeviceProfileOverrides;

import java.util.ArrayList;

public class InvariantDeviceProfile {

    public static final int INDEX_DEFAULT = 0;
    public static final int INDEX_LANDSCAPE = 1;
    public static final int INDEX_TWO_PANEL_PORTRAIT = 2;
    public static final int INDEX_TWO_PANEL_LANDSCAPE = 3;

    public int numRows = 5;
    public int numColumns = 4;
    public int numHotseatIcons = 4;
    public int numAllAppsColumns;
    public int numAllAppsRows;
    public float[] iconSize = new float[4];
    public float[] iconTextSize = new float[4];
    public int iconBitmapSize;
    public int fillResIconDpi;

    private final ArrayList<OnIDPChangeListener> mChangeListeners = new ArrayList<>();
    private final Context mContext;

    public InvariantDeviceProfile(Context context) {
        mContext = context.getApplicationContext();
        initGrid();
    }

    private void initGrid() {
        // Grid values start from fixed GridOption defaults, with one icon size copied to all four
        // layouts. Launcher3 instead parses its device profiles XML and picks the grid closest to
        // the display.
        GridOption grid = new GridOption();
        numRows = grid.numRows;
        numColumns = grid.numColumns;
        numHotseatIcons = grid.numHotseatIcons;
        numAllAppsColumns = grid.numAllAppsColumns;
        numAllAppsRows = grid.numAllAppsRows;
        for (int i = 0; i < 4; i++) {
            iconSize[i] = grid.iconSize;
            iconTextSize[i] = grid.iconTextSize;
        }
        DeviceProfileOverrides.INSTANCE.get(mContext).getOverrides(grid).applyUi(this);
        DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        iconBitmapSize = (int) Math.ceil(iconSize[INDEX_DEFAULT] * dm.density);
        fillResIconDpi = dm.densityDpi;
    }

    public DeviceProfile getDeviceProfile(Context context) {
        return new DeviceProfile(context, this);
    }

    public void addOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.add(listener);
    }

    public void removeOnChangeListener(OnIDPChangeListener listener) {
        mChangeListeners.remove(listener);
    }

    public void onConfigChanged() {
        initGrid();
        for (OnIDPChangeListener l : new ArrayList<>(mChangeListeners)) {
            l.onIdpChanged(this);
        }
    }

    public static void updateShared(Activity activity) {
        LauncherAppState.getIDP(activity).onConfigChanged();
    }

    public interface OnIDPChangeListener {
        void onIdpChanged(InvariantDeviceProfile profile);
    }

    public static final class GridOption {
        public int numRows = 5;
        public int numColumns = 5;
        public int numHotseatIcons = 4;
        public int numAllAppsColumns = 5;
        public int numAllAppsRows = 5;
        public float iconSize = 56;
        public float iconTextSize = 13;
    }
}
