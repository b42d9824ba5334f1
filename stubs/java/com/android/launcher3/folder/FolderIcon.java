// Stand-in for Launcher3's FolderIcon (com.android.launcher3.folder): a folder on the workspace.
package com.android.launcher3.folder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.launcher3.DropTarget;
import com.android.launcher3.Launcher;
import com.android.launcher3.R;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.FolderInfo;
import com.android.launcher3.model.data.WorkspaceItemInfo;

public class FolderIcon extends FrameLayout {

    private FolderInfo mInfo;
    private Folder mFolder;

    public FolderIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public static FolderIcon fromXml(Launcher launcher, ViewGroup parent, FolderInfo info) {
        FolderIcon icon = (FolderIcon) LayoutInflater.from(launcher).inflate(R.layout.folder_icon, parent, false);
        icon.mInfo = info;
        icon.setTag(info);
        icon.setContentDescription(info.title);
        ((TextView) icon.findViewById(R.id.folder_icon_name)).setText(info.title);
        icon.updatePreview();
        icon.setOnClickListener(v -> Folder.open(launcher, icon));
        return icon;
    }

    public FolderInfo getFolderInfo() {
        return mInfo;
    }

    void setFolder(Folder folder) {
        mFolder = folder;
    }

    public Folder getFolder() {
        return mFolder;
    }

    private void updatePreview() {
        int size = getResources().getDimensionPixelSize(R.dimen.folder_preview_size);
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        int cell = size / 2;
        int pad = size / 16;
        for (int i = 0; i < Math.min(4, mInfo.contents.size()); i++) {
            Drawable d = mInfo.contents.get(i).newIcon();
            if (d == null) continue;
            int x = (i % 2) * cell;
            int y = (i / 2) * cell;
            d.setBounds(x + pad, y + pad, x + cell - pad, y + cell - pad);
            d.draw(canvas);
        }
        ((ImageView) findViewById(R.id.folder_icon_preview))
                .setImageDrawable(new BitmapDrawable(getResources(), bitmap));
    }

    public void onDrop(DropTarget.DragObject d, boolean itemReturnedOnFailedDrop) {
        // Any drag that is not an AppInfo is ignored in this stub; Launcher3's FolderIcon also
        // accepts workspace shortcuts that are dragged into the folder.
        if (!(d.dragInfo instanceof AppInfo)) return;
        AppInfo app = (AppInfo) d.dragInfo;
        WorkspaceItemInfo item = app.makeWorkspaceItem();
        mInfo.add(item);
        updatePreview();
        Launcher launcher = Launcher.getLauncher(getContext());
        launcher.getModel().addToFolder(mInfo.title.toString(), app.getComponentKey());
        if (mFolder != null) mFolder.bind();
    }
}
