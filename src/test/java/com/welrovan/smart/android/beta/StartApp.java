package com.welrovan.smart.android.beta;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;

/**
 * The program's start here: Robolectric creates the Application from the manifest, then this starts the HOME activity
 * (or the activity named by -Dstart.activity) as Android would, follows the activities it starts, runs the main looper and
 * writes target/screenshot.png and target/view-tree.txt of the top window. A few launchable apps are installed as on a
 * device. With -Dstart.home=true the first run counts as done (built-in wallpaper set), so HOME shows the home screen
 * once its apps are bound; the wallpaper is drawn under a window that shows it, as the system would.
 * Run: mvn -q test -Pstart [-Dstart.home=true]
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        HomeStart.installApps(org.robolectric.RuntimeEnvironment.getApplication());
        Bitmap wallpaper = null;
        if (Boolean.getBoolean("start.home")) {
            android.app.Application app = org.robolectric.RuntimeEnvironment.getApplication();
            com.welrovan.smart.android.beta.settings.AppSettings.get(app).setAppFirstLaunch(false);
            wallpaper = android.graphics.BitmapFactory.decodeResource(app.getResources(), R.drawable.single_wallpaper);
            android.app.WallpaperManager.getInstance(app).setBitmap(wallpaper);
        }
        String name = System.getProperty("start.activity", "");
        Intent intent = name.isEmpty()
                ? new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                        .setPackage("com.welrovan.smart.android.beta")
                : new Intent().setClassName("com.welrovan.smart.android.beta", name);
        if (name.isEmpty()) {
            intent.setComponent(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()
                    .resolveActivity(intent, 0).getComponentInfo().getComponentName());
        }
        Activity activity = follow(intent);
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (wallpaper != null && (activity.getWindow().getAttributes().flags
                & android.view.WindowManager.LayoutParams.FLAG_SHOW_WALLPAPER) != 0) {
            canvas.drawBitmap(wallpaper, null, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), null);
        }
        root.draw(canvas);
        File png = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File tree = new File("target/view-tree.txt");
        try (PrintWriter writer = new PrintWriter(tree)) {
            writer.println(activity.getClass().getName());
            dump(root, "", writer);
        }
        System.out.println("Started " + activity.getClass().getName() + "\nScreenshot: " + png.getAbsolutePath()
                + "\nView tree: " + tree.getAbsolutePath());
    }

    /** Starts the activity of the intent and each activity it starts in turn, as the system would, up to the top one. */
    @SuppressWarnings("unchecked")
    private static Activity follow(Intent intent) throws ClassNotFoundException {
        Activity activity = null;
        for (int i = 0; i < 10 && intent != null; i++) {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            activity = Robolectric.buildActivity(type, intent).setup().visible().get();
            ShadowLooper.idleMainLooper();
            Intent next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            while (next != null && next.getComponent() == null) {
                next = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivity();
            }
            if (next == null || !next.getComponent().getPackageName().equals(activity.getPackageName())) break;
            intent = next;
        }
        if (activity instanceof com.android.launcher3.Launcher) {
            HomeStart.waitForLoad((com.android.launcher3.Launcher) activity);
            HomeStart.idle(1500);
        }
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static void dump(View view, String indent, PrintWriter writer) {
        Rect r = new Rect();
        view.getGlobalVisibleRect(r);
        String id = view.getId() != View.NO_ID ? resourceName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        String line = indent + view.getClass().getSimpleName() + " " + id + " " + r.toShortString()
                + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)") + text;
        writer.println(line);
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) dump(group.getChildAt(i), indent + "  ", writer);
        }
    }

    private static String resourceName(View view) {
        try {
            return view.getResources().getResourceName(view.getId());
        } catch (RuntimeException e) {
            return "#" + Integer.toHexString(view.getId());
        }
    }
}
