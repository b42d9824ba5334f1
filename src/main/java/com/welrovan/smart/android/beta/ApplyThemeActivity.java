/*
 * Applies a chosen icon pack on a background AsyncTask while a progress bar and a wave-wrapped
 * logo fill up, then opens this app's home activity and finishes every activity in the affinity.
 * onCreate resolves the package and type from the intent and starts the static task. When the
 * activity is recreated, it reattaches the running task instead of starting another. The task
 * reaches the activity only through a weak reference that updateActivity replaces.
 * SharedValues.mShouldRestart is set true while applying and cleared once both progress phases
 * finish or the home launch succeeds.
 */
package com.welrovan.smart.android.beta;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.akexorcist.localizationactivity.ui.LocalizationActivity;
import com.welrovan.smart.android.beta.booster.WaveDrawable;
import com.welrovan.smart.android.beta.common.Crash;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.wizard.DialogUtils;
import com.welrovan.smart.androidx.search.utils.SearchFactory;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

import java.lang.ref.WeakReference;

public class ApplyThemeActivity extends LocalizationActivity {

    /**
     * Static so it outlives a recreated activity; onCreate uses it to reattach rather than apply
     * twice.
     */
    private static Applying applyTask;
    /**
     * Set true in onCreate and back to false only after the background work finishes both progress
     * phases.
     */
    static boolean mShouldChangeWallpaper = false;
    private ProgressBar mProgress;
    private ImageView imgIcon;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        AppSettings.get(getApplicationContext());
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_applytheme);

        mProgress = (ProgressBar) findViewById(R.id.progress_applying);
        imgIcon = (ImageView) findViewById(R.id.im_theme_icon);

        // Recreated with a saved state while a task exists: point the task at this instance and
        // its icon view, and skip starting a second apply.
        if (savedInstanceState != null && applyTask != null) {
            applyTask.updateActivity(this);
            return;
        }

        // Package resolution order is the intent's "package" extra, then the queued package from
        // ThemeUtils, then this app's own package; e.g. no extra and an empty queue gives
        // getPackageName().
        String pack = getPackageName();
        // Type defaults to "package" when the intent has no "type" extra; pre records whether a
        // type was given explicitly.
        boolean pre = getIntent().hasExtra("type");
        String type = pre ? getIntent().getStringExtra("type") : "package";

        if (getIntent().hasExtra("package")) {
            pack = getIntent().getStringExtra("package");
        }

        if (pack == null || pack.isEmpty()) {
            pack = ThemeUtils.get().getQueuePackage(this);
        }

        if (pack == null || pack.isEmpty()) {
            pack = getPackageName();
        }

        mShouldChangeWallpaper = true;
        SharedValues.mShouldRestart = true;
        // Without an explicit type, a package that isn't an icon pack provider is replaced by this
        // app's own id.
        if (!pre && !CustomIconUtils.isPackProvider(getApplicationContext(), pack)) {
            pack = BuildConfig.APPLICATION_ID;
        }

        DialogUtils.launchTheme(this, pack);
        applyTask = new Applying(this);
        // pack arrives as strings[0] and type as strings[1] in doInBackground.
        applyTask.execute(pack, type);
        Crash.logScreenView(Crash.Screens.ApplyTheme, type, ApplyThemeActivity.class);
    }

    /**
     * The counter field counts finished steps: one after setCurrentPack and one when the async
     * icon-pack callback fires, so a value of 2 means both are done.
     */
    private static class Applying extends AsyncTask<String, Integer, Void> {
        final WaveDrawable drawable;
        private int counter = 0;
        private WeakReference<ApplyThemeActivity> activityWeakReference;

        /**
         * Built in onCreate, so the view access runs on the main thread; the WaveDrawable is kept
         * so updateActivity can show the same one in a recreated activity.
         */
        Applying(ApplyThemeActivity activity) {

            drawable = new WaveDrawable(
                    ContextCompat.getDrawable(activity.getApplicationContext(), R.drawable.animation_logo_67));
            activity.imgIcon.setImageDrawable(drawable);
            activityWeakReference = new WeakReference<>(activity);

        }

        void updateActivity(ApplyThemeActivity activity) {
            activityWeakReference = new WeakReference<>(activity);
            if (drawable == null)
                return;
            activity.imgIcon.setImageDrawable(drawable);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(String... strings) {
            try {
                // If the activity is already gone, nothing is applied.
                ApplyThemeActivity activity = activityWeakReference.get();
                if (activity == null)
                    return null;
                ThemeUtils.get().addToQueueData(activity.getApplicationContext(), "");
                CustomIconUtils.setCurrentPack(activity.getApplicationContext(), strings[0], strings[1]);
                // First step done; the lambda below adds the second when applyIconPackAsync calls
                // it back.
                counter++;
                CustomIconUtils.applyIconPackAsync(activity.getApplicationContext(), () -> counter++);

                // This local shadows the field: the local counts 30 ms ticks for progress, while
                // this.counter counts finished steps.
                int counter = 0;

                // Keep stepping the progress until the minimum time has passed and the icon pack callback has run
                while (counter < 60 || this.counter < 2) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    // 60 ticks of 30 ms give at least about 1.8 s before the wallpaper step, and
                    // ticking continues past 60 while the callback hasn't fired.
                    counter++;
                    publishProgress(counter);
                }

                // The wallpaper is set for every type except "dy_iconpack"; if the activity has
                // gone by now, the restart flag stays set and the rest is skipped.
                if (!strings[1].equals("dy_iconpack")) {

                    activity = activityWeakReference.get();
                    if (activity == null) {
                        SharedValues.mShouldRestart = true;
                        return null;
                    }
                    Log.e("Apply Theme", "Wallpaper =>" + strings[0]);
                    CustomIconUtils.setWallpaper(activity);

                }

                // The second phase runs the tick count to at least 100 (about 1.2 s more after
                // 60); if the first loop already overran past 100 and both steps are done, it
                // doesn't run at all.
                while (counter < 100 || this.counter < 2) {
                    try {
                        Thread.sleep(30);
                    } catch (InterruptedException e) {
                    }

                    counter++;
                    publishProgress(counter);

                }

                // Reached only after both phases; an exception jumps past these resets and leaves
                // mShouldRestart and mShouldChangeWallpaper true.
                SharedValues.mShouldRestart = false;
                Log.e("Apply Theme", "counter =>" + this.counter + " =>" + counter);

                mShouldChangeWallpaper = false;

            } catch (Exception e) {
                Log.e("Apply Theme", "Applying theme failed", e);
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // Ticks can exceed 100 while the loops wait on the callback, so the value is capped at
            // 100 for the bar and the drawable.
            int progress = Math.min(values[0], 100);
            Log.e("ApplyTheme", "onProgressUpdate =>" + progress);
            ApplyThemeActivity activity = activityWeakReference.get();
            if (activity == null)
                return;
            activity.mProgress.setProgress(progress);

            if (drawable != null)
                drawable.updateProgress(progress);

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ApplyThemeActivity activity = activityWeakReference.get();
            if (activity == null)
                return;

            if (AppSettings.get().isAppFirstLaunch())
                AppSettings.get().setAppFirstLaunch(false);

            Log.e("Apply Theme", "onPostExecute =>");
            SearchFactory.Companion.getInstance(activity.getApplicationContext()).disconnectAll();
            activity.launchHome();
        }
    }

    /**
     * Starts this app's own home activity in a fresh task (NEW_TASK with CLEAR_TASK). A failed
     * start sets mShouldRestart back to true. The finally block makes finishAffinity run whether
     * or not startActivity throws.
     */
    private void launchHome() {
        Intent homeIntent = new Intent(Intent.ACTION_MAIN);
        homeIntent.addCategory(Intent.CATEGORY_HOME);
        homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        homeIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        homeIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);

        SharedValues.mShouldRestart = false;
        try {
            homeIntent.setPackage(BuildConfig.APPLICATION_ID);
            startActivity(homeIntent);
        } catch (Exception e) {
            SharedValues.mShouldRestart = true;
        } finally {

            finishAffinity();
        }
    }


    /**
     * Leaving through Home or a similar user action sends the restart action as an in-process
     * LocalBroadcastManager broadcast.
     */
    @Override
    protected void onUserLeaveHint() {
        LocalBroadcastManager.getInstance(getApplicationContext())
                .sendBroadcast(
                        new Intent("com.welrovan.smart.android.beta.action.THEME_LOADED_NEED_RESTART").setPackage(getPackageName()));
        super.onUserLeaveHint();
    }

    /**
     * Empty override: Back does nothing, so the apply cannot be left from this screen.
     */
    @Override
    public void onBackPressed() {

    }
}
