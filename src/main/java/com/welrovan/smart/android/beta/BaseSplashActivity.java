/*
 * Splash screen base that plays a logo animation and requires the agreement box. It runs a consent
 * form once, then gathers permissions before a reverse animation and a 2.5 s delay hand off to the
 * subclass's openApplyActivity. It implements the PermissionUtils callbacks (start,
 * requestSplashPermissions, isRequestedOnce and the result handlers), and the requested flag tells
 * those checks whether a request was already made. The starting flag lets startAnimate run only
 * once and also blocks Back after it has begun.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.akexorcist.localizationactivity.ui.LocalizationFragmentActivity;
import com.welrovan.smart.android.beta.autofolder.AnimationsContainer;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.ConsentHelper;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.news.FullNewsActivity;

import kotlin.Pair;

public abstract class BaseSplashActivity extends LocalizationFragmentActivity implements PermissionUtils.IOnPermissionActivity, PermissionUtils.SplashCallback {

    private CheckBox checkBoxAgreement;
    protected String packageName;
    private ImageView imageLogo;
    private Button btnLaunch;
    /**
     * Set when the storage dialog sends the user to a permission request; onResume consumes it
     * once.
     */
    private boolean permissionRequested = false;
    private boolean starting = false;
    /**
     * After the consent form has answered once, later Launch taps skip it.
     */
    private boolean hasConsentDone = false;
    private CheckBox checkBoxLockscreen;
    private View btnSkip;
    private View permissionLayout;
    /**
     * True once any permission request has been made; passed into the PermissionUtils checks and
     * returned by isRequestedOnce.
     */
    private boolean requested = false;

    /**
     * Does nothing below Android M. Continue calls onWallpaperPermission: a true result marks a
     * pending request and unticks the lock-screen box, otherwise it goes straight to startAnimate.
     * Cancel just closes the dialog.
     */
    public void alertStoragePermission() {
        if (!PermissionUtils.ATLEAST_M) {
            return;
        }

        AlertDialog dialog = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.ConsentDialogTheme))
                .setTitle(getString(R.string.permission_dialog_title) + " " + getString(R.string.permission_title_storage))
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue, (dialog1, which) -> {
                    if (PermissionUtils.onWallpaperPermission(BaseSplashActivity.this)) {

                        permissionRequested = true;
                        CheckBox lock_screen = ((CheckBox) findViewById(R.id.cb_lock_screen));
                        lock_screen.setChecked(false);

                    } else {
                        startAnimate();
                    }
                })
                .setNegativeButton(R.string.btn_cancel, null)
                .create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the storage request: the flag is cleared so this runs once, a request is
        // marked as made, and the screen only moves on if read access is now granted; a denial
        // leaves the user on the splash.
        if (permissionRequested) {
            permissionRequested = false;
            requested = true;
            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                startAnimate();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        AppSettings.init(getApplicationContext());
        setContentView(R.layout.activity_splash);
        // No queued theme package means this app's own package is stored as the icon pack.
        packageName = ThemeUtils.get().getQueuePackage(this);
        if (packageName == null || packageName.isEmpty()) {
            AppSettings.get().setIconPack(getPackageName());
        }
        onInit();

        checkBoxAgreement = (CheckBox) findViewById(R.id.cb_agr);
        imageLogo = (ImageView) findViewById(R.id.splash_image);

        permissionLayout = findViewById(R.id.permission_layout);
        permissionLayout.setVisibility(View.GONE);

        btnLaunch = (Button) findViewById(R.id.btn_launch);

        checkBoxLockscreen = (CheckBox) findViewById(R.id.cb_lock_screen);
        checkBoxLockscreen.setVisibility(Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP ? View.VISIBLE : View.GONE);

        BaseApplicationKt.makeLinks(findViewById(R.id.textview_agreement),
                new Pair<>("Privacy Policy", view -> FullNewsActivity.openLink(this, getString(R.string.privacy_policy), "https://launcher.example/privacy-policy/")),
                new Pair<>("Terms of Services", view -> FullNewsActivity.openLink(this, getString(R.string.about_terms_of_sevices), "https://launcher.example/terms-of-service/")));

        findViewById(R.id.btn_permission_read).setOnClickListener((v) -> PermissionUtils.showReadMoreDialog(BaseSplashActivity.this, this));

        btnSkip = findViewById(R.id.btn_skip);
        btnSkip.setVisibility(View.INVISIBLE);
        // Skip moves on without the full permission set. On Android 13+ it only unticks the
        // lock-screen box when canDrawLock is false. From M to 12 it first requires storage read
        // through the dialog. Then it starts the exit animation.
        btnSkip.setOnClickListener((v -> {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (checkBoxLockscreen.isChecked() && !PermissionUtils.canDrawLock(this)) {
                    checkBoxLockscreen.setChecked(false);
                }
                startAnimate();
                return;
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                alertStoragePermission();
                return;
            }

            if (checkBoxLockscreen.isChecked() && !PermissionUtils.canDrawLock(this)) {
                checkBoxLockscreen.setChecked(false);
            }

            startAnimate();
        }));

        AnimationsContainer.FramesSequenceAnimation animation = AnimationsContainer.getInstance().createSplashAnim(imageLogo)
                .setListener(new AnimationsContainer.OnAnimationStoppedListener() {
                    @Override
                    public void AnimationStopped() {
                    }
                });

        // Queued with post rather than started directly inside onCreate; its stop listener is
        // empty.
        imageLogo.post(animation::start);
    }

    /**
     * True only from API 23 to 32 when checkPermission reports DISABLE for storage read; from 13
     * on storage is never required. It decides whether the no-lock request gets Skip's click as
     * its follow-up.
     */
    private boolean needStorage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && PermissionUtils.checkPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PermissionUtils.PermissionState.DISABLE) {
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        // Once startAnimate has begun, Back is ignored so the delayed hand-off isn't cut short.
        if (starting) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * The agreement box is checked first, then the consent form runs on the first pass; its
     * callback calls postConsent whatever the consented value is.
     */
    public void onLaunch(View view) {

        if (!checkBoxAgreement.isChecked()) {
            Toast.makeText(this, "To use Example Launcher 2.0, You must read and agree our Privacy Policy & TOS", Toast.LENGTH_SHORT).show();
            return;
        }

        if (hasConsentDone) {
            postConsent();
            return;
        }

        ConsentHelper.initConsentForm(this, consented -> postConsent());
    }

    /**
     * With all permissions for the current lock-screen choice it goes straight to the exit
     * animation. Otherwise the first call only reveals the permission layout and Skip and relabels
     * Launch; a later call, with the layout visible, makes the actual request.
     */
    private void postConsent() {
        hasConsentDone = true;
        if (hasPermissions()) {
            startAnimate();
            return;
        }
        if (permissionLayout.getVisibility() == View.GONE) {
            permissionLayout.setVisibility(View.VISIBLE);
            btnSkip.setVisibility(View.VISIBLE);
            btnLaunch.setText(R.string.btn_continue);
        } else {
            requestSplashPermissions();
        }
    }

    @Override
    public void start() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            startAnimate();
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !PermissionUtils.hasPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
            alertStoragePermission();
            return;
        }

        startAnimate();
    }

    /**
     * Subclass hook run in onCreate after the layout is set and packageName read, but before the
     * view fields are assigned, so those fields are still null inside it.
     */
    protected abstract void onInit();

    /**
     * Runs at most once. It fades Launch out over 300 ms and plays the reverse logo animation.
     * After 2500 ms it enables the lock screen setting only if the box is ticked and canDrawLock
     * allows it, then calls openApplyActivity.
     */
    protected void startAnimate() {
        if (starting) {
            return;
        }

        starting = true;

        AnimationsContainer.FramesSequenceAnimation animation = AnimationsContainer.getInstance().
                createSplashRevAnim(imageLogo).setListener(() -> {

                    Log.e("Splash", "Reverse AnimationStopped");
                });
        btnLaunch.animate().alpha(0.0f).setDuration(300).start();
        imageLogo.post(() -> {

            animation.start();
            // Created inside the posted runnable on the main thread, so it binds to the main
            // looper.
            new Handler().postDelayed(() -> {

                if (checkBoxLockscreen.isChecked() && PermissionUtils.canDrawLock(this)) {
                    LockSetting.init(getApplicationContext());
                    LockSetting.get().setLockScreenEnable(true);

                }
                openApplyActivity();
            }, 2500);
        });
    }

    @Override
    public boolean isRequestedOnce() {
        return requested;
    }

    @Override
    public void requestSplashPermissions() {

        // With the lock-screen box ticked, it requests all permissions unless
        // hasAllPermissionEnabled is already true, in which case openOtherPermissionAlert is shown
        // with a Skip click as follow-up. Without the box, the no-lock request gets the Skip click
        // only when storage isn't needed.
        if (checkBoxLockscreen.isChecked()) {
            if (!PermissionUtils.hasAllPermissionEnabled(this, requested)) {
                PermissionUtils.onApplyAllPermissionRequest(this);
            } else {
                PermissionUtils.openOtherPermissionAlert(this, () -> btnSkip.performClick());
            }
        } else {

            PermissionUtils.onApplyAllPermissionRequestNoLock(this, requested, needStorage() ? null : () -> btnSkip.performClick());
        }
        requested = true;
    }

    public boolean hasPermissions() {
        // The permission set that counts depends on the lock-screen box; requested is passed
        // through to the checks.
        if (checkBoxLockscreen.isChecked()) {
            return PermissionUtils.hasAllPermission(this, requested);
        } else {
            return PermissionUtils.hasAllPermissionNoLock(this, requested);
        }
    }

    @Override
    public boolean onActivityResultHandle(int requestCode, int resultCode, Intent data) {
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // While the lock box is ticked and something is still missing, it asks for the first
        // missing grant in the order overlay, write settings, notification. Each is asked only
        // when the returning requestCode is below that step's request code. Otherwise Launch gets
        // its splash label back.
        if (checkBoxLockscreen.isChecked() && !PermissionUtils.hasAllPermission(this, true)) {
            if (!PermissionUtils.canDraw(this) && (requestCode < REQUEST_CODE_PERMISSIONS_OVERLAY)) {
                PermissionUtils.startOverdraw(this);
            } else if (!PermissionUtils.canWrite(this) && (requestCode < REQUEST_CODE_PERMISSIONS_WRITE)) {
                PermissionUtils.startWrite(this);
            } else if (!PermissionUtils.hasNotification(this) && (requestCode < REQUEST_CODE_PERMISSIONS_NOTIFICATION)) {
                PermissionUtils.showNotificationDialog(this);
            }
        } else {
            btnLaunch.setText(R.string.btn_splash);
        }
    }

    @Override
    public boolean onRequestPermissionsResultHandle(int requestCode, String permissions[], int[] grantResults) {
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // PermissionUtils sees the result first; a false return ends handling here.
        if (!PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults)) {
            return;
        }

        // Storage request for the wallpaper: move to the exit animation once read access is
        // granted; a denial leaves the user on the splash.
        if (REQUEST_CODE_PERMISSIONS_WALL == requestCode) {

            if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                permissionRequested = false;
                startAnimate();
            }
            return;
        }

        requested = true;
        // Stops re-requesting when a result arrives under 500 ms after the last request and at
        // least 3 requests were counted; e.g. a fourth request answered in 200 ms ends here.
        if (System.currentTimeMillis() - PermissionUtils.requestPermissionTime < 500 && PermissionUtils.requestPermissionCounter >= 3) {
            return;
        }

        // Otherwise it re-requests what is still missing for the current lock-screen choice. With
        // the lock box ticked and everything enabled, the alert gets an empty follow-up. Without
        // the box, a complete set resets Launch's label.
        if (checkBoxLockscreen.isChecked()) {
            if (!PermissionUtils.hasAllPermissionEnabled(this, true)) {
                PermissionUtils.onApplyAllPermissionRequest(this);
            } else {
                PermissionUtils.openOtherPermissionAlert(this, () -> {
                });
            }
        } else {

            if (!PermissionUtils.hasAllPermissionNoLock(this, true)) {
                requested = true;
                PermissionUtils.onApplyAllPermissionRequestNoLock(this, requested, needStorage() ? null : () -> btnSkip.performClick());
            } else {
                btnLaunch.setText(R.string.btn_splash);
            }
        }
    }

    /**
     * Subclass hook called 2.5 s after startAnimate begins.
     */
    protected abstract void openApplyActivity();
}
