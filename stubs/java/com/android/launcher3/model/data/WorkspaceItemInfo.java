// Stand-in for Launcher3's WorkspaceItemInfo (com.android.launcher3.model.data).
package com.android.launcher3.model.data;

import android.content.Intent;

public class WorkspaceItemInfo extends ItemInfoWithIcon {

    public Intent intent;

    public WorkspaceItemInfo() {
    }

    public WorkspaceItemInfo(AppInfo app) {
        title = app.title;
        contentDescription = app.contentDescription;
        user = app.user;
        intent = new Intent(app.intent);
        icon = app.icon;
        itemType = AppInfo.ITEM_TYPE_APPLICATION;
    }

    @Override
    public Intent getIntent() {
        return intent;
    }
}
