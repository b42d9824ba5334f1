// Stand-in for Launcher3's ItemInfo (com.android.launcher3.model.data).
package com.android.launcher3.model.data;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Process;
import android.os.UserHandle;

import com.android.launcher3.util.ComponentKey;

public class ItemInfo {

    public static final int NO_ID = -1;

    public int id = NO_ID;
    public int itemType;
    public int container = NO_ID;
    public int screenId = -1;
    public int cellX = -1;
    public int cellY = -1;
    public int spanX = 1;
    public int spanY = 1;
    public int rank = 0;
    public CharSequence title;
    public CharSequence contentDescription;
    public UserHandle user;

    public ItemInfo() {
        user = Process.myUserHandle();
    }

    public Intent getIntent() {
        return null;
    }

    public ComponentName getTargetComponent() {
        Intent intent = getIntent();
        return intent == null ? null : intent.getComponent();
    }

    public ComponentKey getComponentKey() {
        ComponentName cn = getTargetComponent();
        return cn == null ? null : new ComponentKey(cn, user);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(id=" + id + " title=" + title + " screen=" + screenId
                + " cell(" + cellX + "," + cellY + "))";
    }
}
