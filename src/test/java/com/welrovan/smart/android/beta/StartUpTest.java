/*
 * Checks what starting the app process and its splash screen leave behind. The first test reads
 * state that Robolectric's creation of the manifest Application has already produced: the crash
 * folder under the files directory, the default uncaught-exception handler, and the pro and ads
 * flags in SharedValues. The second test clicks through the splash screen. It checks that
 * launching without the agreement is refused with a toast. Once the box is ticked, the same button
 * records consent and opens the permission panel, and one of its buttons then shows a dialog.
 */
package com.welrovan.smart.android.beta;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.welrovan.smart.android.beta.common.CustomExceptionHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartUpTest {

    @Test
    public void processStartInitialisesCrashCaptureAndAnswersNotPro() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof LauncherApplication);
        assertTrue(new File(app.getFilesDir(), "CMM2_crash").isDirectory());
        assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CustomExceptionHandler);
        assertFalse(SharedValues.isProInstalled);
        assertFalse(SharedValues.LAUNCHER_SHOW_ADS());
    }

    @Test
    public void splashNeedsTheAgreementThenRunsConsentAndShowsThePermissionPanel() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        View launch = splash.findViewById(R.id.btn_launch);
        View panel = splash.findViewById(R.id.permission_layout);

        launch.performClick();
        // Runs the work posted by the click so that the toast and any visibility change exist
        // before the checks read them.
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("must read and agree"));
        assertEquals(View.GONE, panel.getVisibility());
        assertFalse(SharedValues.consentGranted);

        ((CheckBox) splash.findViewById(R.id.cb_agr)).setChecked(true);
        // With the agreement box ticked, the same click now records consent and reveals the
        // permission panel together with its skip button.
        launch.performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(SharedValues.consentGranted);
        assertEquals(View.VISIBLE, panel.getVisibility());
        assertEquals(View.VISIBLE, splash.findViewById(R.id.btn_skip).getVisibility());

        // A dialog opened from here is found through the latest one Robolectric recorded, not
        // through the view tree.
        splash.findViewById(R.id.btn_permission_read).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }
}
