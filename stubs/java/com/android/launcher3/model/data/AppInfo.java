// Stand-in for Launcher3's AppInfo (com.android.launcher3.model.data).
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.LauncherActivityInfo;
import android.os.UserHandle;

public class AppInfo extends ItemInfoWithIcon {

    public static final int ITEM_TYPE_APPLICATION = 0;

    public ComponentName componentName;
    public Intent intent;

    public AppInfo() {
        itemType = ITEM_TYPE_APPLICATION;
    }

    public AppInfo(ComponentName componentName, CharSequence title, UserHandle user, Intent intent) {
        this();
        this.componentName = componentName;
        this.title = title;
        this.contentDescription = title;
        this.user = user;
        this.intent = intent;
    }

    public AppInfo(LauncherActivityInfo info, UserHandle user) {
        this(info.getComponentName(), info.getLabel(), user, makeLaunchIntent(info.getComponentName()));
    }

    public static Intent makeLaunchIntent(ComponentName cn) {
        return new Intent(Intent.ACTION_MAIN)
                .addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(cn)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    @Override
    public Intent getIntent() {
        return intent;
    }

    @Override
    public ComponentName getTargetComponent() {
        return componentName;
    }

    public WorkspaceItemInfo makeWorkspaceItem() {
        return new WorkspaceItemInfo(this);
    }
}
