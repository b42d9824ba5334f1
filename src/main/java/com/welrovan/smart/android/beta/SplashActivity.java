/*
 * Runs the splash screen and decides where it leads: to ApplyThemeActivity for a loaded theme
 * package, or to applying the app's own icon pack and opening the home launcher.
 * isLoadingReferrerPackage and awaitingLoadingPackageToAnimate link startAnimate with
 * onSuccessLoadingPackage: an animation requested during loading is held behind a loader overlay
 * and resumes when loading reports back. On first launch, apply sets the current pack and runs
 * applyIconPack on its own looper thread, then returns to the UI thread to show the intro screen
 * or open the launcher. open clears the first-launch flag and always finishes the activity.
 */
package com.welrovan.smart.android.beta;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.util.Executors;
import com.android.launcher3.util.LooperExecutor;
import com.welrovan.smart.android.beta.intro.IntroLayout;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.utils.SplashThemeUtils;
import com.welrovan.smart.androidx.CMMAppFilter;
import com.welrovan.smart.androidx.themepack.CustomIconUtils;

public class SplashActivity extends BaseSplashActivity {


    @Override
    protected void onInit() {
        Context context = getApplicationContext();
        CMMAppFilter.checkClearPrevPref(context);
        SplashThemeUtils.INSTANCE.onInit(this);
    }

    /**
     * True while a startAnimate call is being held until package loading finishes.
     */
    private boolean awaitingLoadingPackageToAnimate = false;
    /**
     * Sent as the "type" extra to ApplyThemeActivity.
     */
    private String themeType = "package";
    /**
     * While true, startAnimate defers; onSuccessLoadingPackage sets it back to false.
     */
    public boolean isLoadingReferrerPackage = false;

    public void onSuccessLoadingPackage(String packageName, String themeType) {
        // A null packageName keeps the previous packageName and themeType, but it still ends
        // loading and resumes a held animation.
        if (packageName != null) {
            Log.d("Splash", "Theme Loaded:=>" + packageName);
            this.packageName = packageName;
            this.themeType = themeType;
        }
        isLoadingReferrerPackage = false;
        if (awaitingLoadingPackageToAnimate) {
            awaitingLoadingPackageToAnimate = false;
            // Calls the base startAnimate directly so that this class's deferral check is skipped.
            super.startAnimate();
        }
    }


    public void addLoader() {
        try {
            // Any exception, such as a missing overlay, is swallowed, and the deferral goes ahead
            // without a loader.
            FrameLayout fl = findViewById(com.welrovan.smart.android.beta.widget.R.id.overlay);
            fl.removeAllViews();
            fl.setVisibility(View.VISIBLE);
            fl.addView(getLayoutInflater().inflate(com.welrovan.smart.android.beta.dytheme.R.layout.adapter_item_dyloading_center, fl, false));
        } catch (Exception e) {

        }

    }

    @Override
    protected void startAnimate() {
        if (isLoadingReferrerPackage) {
            // The loader is added only on the first deferred call, so repeated calls do not
            // rebuild the overlay.
            if (!awaitingLoadingPackageToAnimate) {
                addLoader();
            }
            awaitingLoadingPackageToAnimate = true;
            return;
        }
        awaitingLoadingPackageToAnimate = false;
        super.startAnimate();
    }

    @Override
    protected void openApplyActivity() {
        // A non-empty packageName such as "x" opens ApplyThemeActivity with package "x" and the
        // current themeType; a null or empty one falls back to the app's own pack on the IO
        // thread.
        if (packageName != null && !packageName.isEmpty()) {
            startActivity(new Intent(SplashActivity.this, ApplyThemeActivity.class)
                    .putExtra("package", packageName)
                    .putExtra("type", themeType));
            SplashActivity.this.finish();
        } else {
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                // apply then also runs on this IO thread.
                AppSettings.get().setIconPack(getPackageName());
                apply();
            });
        }
    }

    private void apply() {
        if (packageName == null || packageName.isEmpty()) {
            packageName = getPackageName();
        }
        if (AppSettings.get(this).isAppFirstLaunch()) {
            // The returned instance is discarded; the call only makes sure the launcher state
            // exists before the pack is applied.
            LauncherAppState.getInstance(getApplicationContext());
            CustomIconUtils.setCurrentPack(getApplicationContext(), packageName, "package");
            // A dedicated looper thread runs applyIconPack, and quitSafely in the completion
            // callback stops it after its pending messages are handled.
            Looper loaderLooper = Executors.createAndStartNewLooper("launcher-loader");
            LooperExecutor loaderMainThread = new LooperExecutor(loaderLooper);
            loaderMainThread.execute(() -> CustomIconUtils.applyIconPack(getApplicationContext(), () -> {
                // onFinish may touch views, so it is posted back to the UI thread.
                SplashActivity.this.runOnUiThread(this::onFinish);
                loaderLooper.quitSafely();
            }));
        } else {
            AppExecutors.INSTANCE.executeOnMainThread(this::open);
        }
    }

    private void onFinish() {
        // The intro shows only for the default theme, when it was not dismissed before and
        // wallpaper is allowed.
        if (shouldShowIntroScreen() && CustomIconUtils.isWallpaperAllowed(this)) {
            AppExecutors.INSTANCE.executeOnMainThread(this::showIntroScreen);
        } else {
            AppExecutors.INSTANCE.executeOnMainThread(this::open);
        }
    }

    protected boolean shouldShowIntroScreen() {
        return isDefaultTheme() && !getSharedPreferences("com.welrovan.smart.android.beta.prefs", MODE_PRIVATE)
                .getBoolean(INTRO_SCREEN_DISMISSED, false);
    }

    private boolean isDefaultTheme() {
        String currentPackName = AppSettings.get().getIconPack();
        // A null, empty or own package name all count as the default theme.
        return currentPackName == null || currentPackName.isEmpty() || currentPackName.equals(getPackageName());
    }

    protected void showIntroScreen() {
        FrameLayout fl = findViewById(com.welrovan.smart.android.beta.widget.R.id.overlay);
        fl.removeAllViews();
        fl.setVisibility(View.VISIBLE);
        View introLayout = IntroLayout.loadfromXML(this, fl);
        // If the inflated view is not an IntroLayout, the launcher opens at once; otherwise open
        // runs as the intro's completion callback.
        if (introLayout instanceof IntroLayout) {
            fl.addView(introLayout);
            ((IntroLayout) introLayout).initWallpaperLayout(SplashActivity.this, this::open);
        } else {
            open();
        }
    }

    public static final String INTRO_SCREEN_DISMISSED = "launcher.intro_screen_dismissed";

    private void open() {
        // Cleared first so that the next splash run takes the non-first-launch branch in apply.
        AppSettings.get().setAppFirstLaunch(false);
        Intent launcherIntent = new Intent(Intent.ACTION_MAIN);
        launcherIntent.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TASK only works together with NEW_TASK, which is added next.
        launcherIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        launcherIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            // Restricts the HOME intent to this package; if startActivity throws, it retries with
            // an explicit Launcher component and ignores a second failure.
            launcherIntent.setPackage(getPackageName());
            if (!isFinishing()) startActivity(launcherIntent);
        } catch (Exception e) {
            try {
                launcherIntent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
                if (!isFinishing()) startActivity(launcherIntent);
            } catch (Exception e1) {
            }
        } finally {
            // The activity finishes whether or not a launch succeeded.
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Theme helper state is released before the base teardown.
        SplashThemeUtils.INSTANCE.destroy();
        super.onDestroy();
    }

}
