/*
 * Holds the process-wide ThemePack and loads it on its own "theme-loader" looper thread. The
 * constructor queues run at once; run reloads the pack from settings and then evaluates the folder
 * drawable. A semaphore and a volatile flag let other threads block in ensureInitialLoadComplete
 * until a load has finished. reload drains leftover permits and clears the flag before queuing run
 * again, so waiters wait for the new load.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.util.Log;

import com.android.launcher3.Utilities;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.android.launcher3.util.MainThreadInitializedObject;
import com.android.launcher3.util.SafeCloseable;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.LockInterface;

import java.util.concurrent.Semaphore;

public class ThemeFactory implements Runnable, SafeCloseable {

    public static final MainThreadInitializedObject<ThemeFactory> INSTANCE =
            new MainThreadInitializedObject<>(ThemeFactory::new);

    public static ThemeFactory get(Context context) {
        return INSTANCE.get(context);
    }

    private final Context mContext;
    private ThemePack themePack;
    /**
     * Starts with no permits; each finished run releases exactly one.
     */
    private final Semaphore waiter = new Semaphore(0);
    /**
     * volatile because the loader thread writes it and other threads read it.
     */
    private volatile boolean isProcessingFinished = false;
    private final LooperExecutor mLoaderExecutor;

    public ThemeFactory(Context context) {
        mContext = context;
        themePack = new ThemePack(context);
        mLoaderExecutor = new LooperExecutor(Executors.createAndStartNewLooper("theme-loader"));
        mLoaderExecutor.execute(this);
    }

    @Override
    public void run() {
        try {
            reloadIconPack();
            themePack.loadFolderDrawable();
        } finally {
            // Inside finally, so waiters are released even when loading throws.
            isProcessingFinished = true;
            waiter.release();
        }
    }

    /**
     * Being synchronized makes callers queue on the monitor. The first caller consumes the single
     * permit, and later callers pass on the flag, which is already true by then.
     */
    public synchronized void ensureInitialLoadComplete() {
        if (!isProcessingFinished) {
            try {
                waiter.acquire();
            } catch (InterruptedException e) {
                // Restores the interrupt status and returns without the load being guaranteed.
                Thread.currentThread().interrupt();
            }
        }
    }

    public void reload() {
        waiter.drainPermits();
        isProcessingFinished = false;
        mLoaderExecutor.execute(this);
    }

    private void reloadIconPack() {
        String packs = CustomIconUtils.getCurrentPack(mContext);
        String type = AppSettings.get(mContext).getIconPackType();
        Log.e("Applying reloadIconPack", packs + " -> " + type);
        // An invalid configured pack rewrites the settings to the host package with type "package"
        // and resets the theme to its built-in values.
        if (!CustomIconUtils.usingValidPack(mContext)) {
            AppSettings.get(mContext).setIconPack("com.welrovan.smart.android.beta", "package");
            themePack = themePack.defaultReset();
        } else {
            themePack = themePack.reloadIconPack(packs, type);
        }
        Utilities.setLauncherThemeMode(mContext, !themePack.isLight);
    }

    public ThemePack getTheme() {
        return themePack;
    }

    public LockInterface getLock() {
        return themePack.getLock();
    }

    @Override
    public void close() {
    }
}
