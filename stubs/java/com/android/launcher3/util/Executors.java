// Stand-in for Launcher3's Executors (com.android.launcher3.util).
package com.android.launcher3.util;

import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

public class Executors {

    /**
     * Only MAIN_EXECUTOR here, while Launcher3 also defines background executors.
     */
    public static final LooperExecutor MAIN_EXECUTOR = new LooperExecutor(Looper.getMainLooper());

    public static Looper createAndStartNewLooper(String name) {
        HandlerThread thread = new HandlerThread(name, Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        return thread.getLooper();
    }
}
