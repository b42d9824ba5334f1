// Stand-in for Launcher3's SafeCloseable (com.android.launcher3.util).
package com.android.launcher3.util;

public interface SafeCloseable extends AutoCloseable {
    @Override
    void close();
}
