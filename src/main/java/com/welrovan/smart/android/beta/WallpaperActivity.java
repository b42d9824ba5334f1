/*
 * Extends the wallpaper picker so that, below Android 13 (API 33), read-storage permission is
 * obtained before init() loads the picker, and setting a result returns to the home screen.
 * onCreate either calls init() at once or shows an explanation dialog first. The dialog's continue
 * button sets permissionRequested, and onResume then re-checks the grant once, running init() or
 * finishing. onRequestPermissionsResult runs init() instead when the grant is present and clears
 * the flag. From API 33 on, no permission check happens and init() runs directly.
 */
package com.welrovan.smart.android.beta;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.wallpaperpicker.WallpaperPickerActivity;

public class WallpaperActivity extends WallpaperPickerActivity
{
    /**
     * Set only when the dialog's continue path reports that a request was started; onResume or a
     * granted result clears it so the grant is checked once per request.
     */
    private boolean permissionRequested = false;

    @Override
    protected void onSetResult()
    {
        open();
    }

    public void requestPermission()
    {
        // When PermissionUtils.ATLEAST_M is false, no dialog is shown and init() is not called
        // from here.
        if(!PermissionUtils.ATLEAST_M) return;

        new AlertDialog.Builder(this)
                .setTitle(R.string.permission_dialog_title_other)
                .setMessage(R.string.permission_desc_storage)
                .setPositiveButton(R.string.btn_continue, (dialogInterface, i) -> {
                    if(PermissionUtils.onWallpaperPermission(WallpaperActivity.this))
                        permissionRequested = true;
                }).setNegativeButton(R.string.btn_not_now, (dialogInterface, i) -> finish())
                .create().show();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Same API limit as onCreate; without the flag, every ordinary resume would re-check and
        // could finish the activity.
        if(permissionRequested && Build.VERSION.SDK_INT < 33)
        {
            permissionRequested = false;

            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
                init();
            else
                finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        if(Build.VERSION.SDK_INT < 33 && PermissionUtils.ATLEAST_M
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            requestPermission();
        else init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
        // Runs init() as soon as the result callback sees the read permission granted; a denial is
        // left to the onResume check.
        if(Build.VERSION.SDK_INT < 33 && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED  )
        {
            permissionRequested = false;
            init();
        }
    }

    private void open()
    {
        // Builds a home-category intent limited to this app's package, so the launcher's own home
        // screen is brought forward.
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        int flags;
        flags = Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT;

        intent.setFlags(flags);
        try
        {
            intent.setPackage(getPackageName());
            startActivity(intent);
        }
        catch (Exception e)
        {
            // If the package-limited start throws, retries with the explicit Launcher component.
            intent.setComponent(new ComponentName(getApplicationContext(), Launcher.class));
            startActivity(intent);
        } finally
        {
            // Finishes whether or not the first start attempt succeeded.
            finish();
        }
    }
}
