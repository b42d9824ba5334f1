// Stand-in for Launcher3's Folder (com.android.launcher3.folder): an open folder's contents.
package com.android.launcher3.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import com.android.launcher3.AbstractFloatingView;
import com.android.launcher3.CellLayout;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.celllayout.CellLayoutLayoutParams;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

public class Folder extends AbstractFloatingView {

    /**
     * Fixed at three here, whereas the real folder takes its column count from the device profile.
     */
    private static final int COLUMNS = 3;

    public ItemInfo mInfo;
    private FolderIcon mFolderIcon;
    private Launcher mLauncher;

    public Folder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    static Folder open(Launcher launcher, FolderIcon icon) {
        AbstractFloatingView.closeAllOpenViews(launcher, false);
        Folder folder = (Folder) LayoutInflater.from(launcher).inflate(R.layout.user_folder, launcher.getDragLayer(), false);
        folder.mLauncher = launcher;
        folder.mInfo = icon.getFolderInfo();
        folder.mFolderIcon = icon;
        icon.setFolder(folder);
        folder.mIsOpen = true;
        folder.setOnClickListener(v -> folder.close(true));
        launcher.getDragLayer().addView(folder);
        folder.bind();
        return folder;
    }

    void bind() {
        FolderInfo info = (FolderInfo) mInfo;
        ((TextView) findViewById(R.id.folder_name)).setText(info.title);
        CellLayout content = findViewById(R.id.folder_content);
        int rows = Math.max(1, (info.contents.size() + COLUMNS - 1) / COLUMNS);
        content.setGridSize(COLUMNS, rows);
        content.removeAllViews();
        content.getLayoutParams().height = rows * mLauncher.getDeviceProfile().cellHeightPx;
        for (int i = 0; i < info.contents.size(); i++) {
            WorkspaceItemInfo item = info.contents.get(i);
            content.addViewToCellLayout(mLauncher.createShortcut(item, content), -1, generateViewId(),
                    new CellLayoutLayoutParams(i % COLUMNS, i / COLUMNS, 1, 1), true);
        }
        content.requestLayout();
    }

    public FolderIcon getFolderIcon() {
        return mFolderIcon;
    }

    @Override
    protected void handleClose(boolean animate) {
        super.handleClose(animate);
        if (mFolderIcon != null) mFolderIcon.setFolder(null);
    }

    @Override
    protected boolean isOfType(int type) {
        return (type & TYPE_FOLDER) != 0;
    }
}
