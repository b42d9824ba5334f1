/*
 * Sets up Robolectric launcher tests. It registers the sample apps with the shadow package manager
 * and shadow LauncherApps, then starts the launcher as the HOME activity. It pumps the main looper
 * against real time until the workspace has loaded, since the load finishes through posts that
 * arrive while the test thread waits. texts and viewWithText then search the resulting view tree,
 * skipping any view that is not VISIBLE together with its children.
 */
package com.welrovan.smart.android.beta;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.LauncherApps;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.Process;

import com.welrovan.smart.android.beta.settings.AppSettings;

import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Installs a few launchable apps (in the package manager and in LauncherApps, as a device lists them) and brings up the
 * home screen after the first run, as the HOME key would.
 */
public final class HomeStart {

    /**
     * Each row is a package name and its label; component derives the activity class from the
     * package.
     */
    public static final String[][] APPS = {
            {"com.example.calculator", "Calculator"},
            {"com.example.camera", "Camera"},
            {"com.example.mail", "Mail"},
            {"com.example.phone", "Phone"},
            {"com.example.notes", "Notes"},
    };

    private HomeStart() {
    }

    public static ComponentName component(int index) {
        // For index 0 this gives com.example.calculator/com.example.calculator.MainActivity.
        return new ComponentName(APPS[index][0], APPS[index][0] + ".MainActivity");
    }

    public static void installApps(Context context) {
        ShadowPackageManager pm = shadowOf(context.getPackageManager());
        for (int i = 0; i < APPS.length; i++) {
            ComponentName cn = component(i);
            PackageInfo pi = new PackageInfo();
            pi.packageName = cn.getPackageName();
            pi.applicationInfo = new ApplicationInfo();
            pi.applicationInfo.packageName = cn.getPackageName();
            pi.applicationInfo.nonLocalizedLabel = APPS[i][1];
            pi.applicationInfo.enabled = true;
            ActivityInfo ai = new ActivityInfo();
            ai.packageName = cn.getPackageName();
            ai.name = cn.getClassName();
            ai.nonLocalizedLabel = APPS[i][1];
            ai.applicationInfo = pi.applicationInfo;
            ai.enabled = true;
            // Enabled and exported so the package manager resolves and starts the activity like an
            // installed app's.
            ai.exported = true;
            pm.installPackage(pi);
            pm.addOrUpdateActivity(ai);
            // The MAIN and LAUNCHER filter lets queries for launchable activities find the app.
            IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
            filter.addCategory(Intent.CATEGORY_LAUNCHER);
            pm.addIntentFilterForActivity(cn, filter);
            // The LauncherActivityInfo constructor is not public, so reflection builds it;
            // LauncherApps then lists the app for the current user.
            LauncherActivityInfo info = ReflectionHelpers.callConstructor(LauncherActivityInfo.class,
                    ClassParameter.from(Context.class, context),
                    ClassParameter.from(LauncherActivityInfoInternal.class, new LauncherActivityInfoInternal(ai,
                            new IncrementalStatesInfo(false, 1f, 0L), Process.myUserHandle())));
            shadowOf(context.getSystemService(LauncherApps.class)).addActivity(Process.myUserHandle(), info);
        }
    }

    /** First run done, apps installed, then the HOME activity started and idled until its workspace is bound. */
    public static ActivityController<Launcher> start() {
        Context app = RuntimeEnvironment.getApplication();
        installApps(app);
        // Set before the activity is built, so the launcher reads it during creation.
        AppSettings.get(app).setAppFirstLaunch(false);
        ActivityController<Launcher> controller = Robolectric.buildActivity(Launcher.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)).setup().visible();
        controller.windowFocusChanged(true);
        waitForLoad(controller.get());
        Intent started;
        // Drains the activities started during setup, so a later getNextStartedActivity in a test
        // sees only what the test started.
        do {
            started = shadowOf(controller.get()).getNextStartedActivity();
        } while (started != null);
        return controller;
    }

    public static void waitForLoad(com.android.launcher3.Launcher launcher) {
        // Gives up after 20 s of real time without failing, then idles another 300 ms so work
        // posted after the load lands.
        long end = System.currentTimeMillis() + 20000;
        while (launcher.isWorkspaceLoading() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            sleep();
        }
        idle(300);
    }

    /** Runs the main looper for a while of real time, so work posted from other threads lands. */
    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            // Each pass advances the looper clock by 50 ms and sleeps at least 20 ms of real time.
            // idle(300) makes at most about 15 passes, so simulated time runs ahead of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            sleep();
        } while (System.currentTimeMillis() < end);
    }

    /** The texts of every visible text view under the view. */
    public static java.util.List<String> texts(android.view.View view) {
        java.util.ArrayList<String> out = new java.util.ArrayList<>();
        collect(view, out);
        return out;
    }

    /** The visible text view under the view that shows the text, or null. */
    public static android.view.View viewWithText(android.view.View view, String text) {
        // The search is depth-first, and the first exact, case-sensitive text match wins.
        if (view.getVisibility() != android.view.View.VISIBLE) return null;
        if (view instanceof android.widget.TextView && ((android.widget.TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.view.View found = viewWithText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(android.view.View view, java.util.List<String> out) {
        if (view.getVisibility() != android.view.View.VISIBLE) return;
        // Texts are added parent before children, in child order.
        if (view instanceof android.widget.TextView) out.add(((android.widget.TextView) view).getText().toString());
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), out);
        }
    }

    private static void sleep() {
        try {
            Thread.sleep(20);
        } catch (InterruptedException e) {
            // Restores the interrupt flag instead of swallowing it, so callers can still see the
            // interruption.
            Thread.currentThread().interrupt();
        }
    }
}
