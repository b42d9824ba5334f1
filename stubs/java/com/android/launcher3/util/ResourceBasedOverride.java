// Stand-in for Launcher3's ResourceBasedOverride (com.android.launcher3.util): classes named in resources.
package com.android.launcher3.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

public interface ResourceBasedOverride {

    class Overrides {

        private static final String TAG = "Overrides";

        public static <T> T getObject(Class<T> clazz, Context context, int resId) {
            String className = context.getString(resId);
            if (!TextUtils.isEmpty(className)) {
                try {
                    Class<?> cls = Class.forName(className);
                    return clazz.cast(cls.getDeclaredConstructor(Context.class).newInstance(context));
                } catch (ReflectiveOperationException | ClassCastException | LinkageError e) {
                    Log.e(TAG, "Bad overriden class " + className, e);
                }
            }
            try {
                return clazz.getDeclaredConstructor(Context.class).newInstance(context);
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
