// Stand-in for Launcher3's ComponentKey (com.android.launcher3.util).
package com.android.launcher3.util;

import android.content.ComponentName;
import android.content.Context;
import android.os.Process;
import android.os.UserHandle;

import java.util.Objects;

public class ComponentKey {

    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    public static ComponentKey fromString(String str, Context context) {
        if (str == null) return null;
        int sep = str.indexOf('#');
        String componentStr = sep >= 0 ? str.substring(0, sep) : str;
        ComponentName cn = ComponentName.unflattenFromString(componentStr);
        if (cn == null) return null;
        UserHandle user = Process.myUserHandle();
        // A missing or non-numeric user suffix gives the current user here; Launcher3's fromString
        // returns null instead.
        if (sep >= 0) {
            try {
                user = UserHandle.of(Integer.parseInt(str.substring(sep + 1)));
            } catch (NumberFormatException ignored) {
            }
        }
        return new ComponentKey(cn, user);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ComponentKey)) return false;
        ComponentKey other = (ComponentKey) o;
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        return Objects.hash(componentName, user);
    }

    @Override
    public String toString() {
        String s = componentName.flattenToString();
        // The #user suffix is left out for the current user here; Launcher3 always appends it.
        if (user != null && !user.equals(Process.myUserHandle())) {
            s += "#" + user.hashCode();
        }
        return s;
    }
}
