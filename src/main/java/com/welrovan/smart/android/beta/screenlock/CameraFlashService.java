/*
 * A foreground service that keeps the camera torch lit through the legacy Camera API. updateStatus
 * starts it with action "start" or stops it, and onCreate creates the "camera" channel and goes
 * foreground with id 11 as a camera-type service. onStartCommand lights the torch when one exists.
 * Turning it off, or any failure, releases the camera and stops the service, and onDestroy
 * releases the camera again. isFlashLightOn mirrors the torch state for other code.
 */
package com.welrovan.smart.android.beta.screenlock;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.graphics.BitmapFactory;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.welrovan.smart.android.beta.search.utils.CameraHandler;
import com.welrovan.smart.android.beta.snakegame.R;

public class CameraFlashService extends Service {

	public static boolean isFlashLightOn;
	private Camera mCamera;
	private SurfaceTexture mPreviewTexture;

	public static void updateStatus(Context con, boolean isOn) {
		if (isOn) {
			// startForegroundService obliges the service to call startForeground soon after
			// starting, which onCreate does.
			con.startForegroundService(new Intent(con, CameraFlashService.class).setAction("start"));
		} else {
			con.stopService(new Intent(con, CameraFlashService.class));
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationChannel mNotificationChannel = notificationManager.getNotificationChannel("camera");
		// The channel is created only when it does not already exist.
		if (mNotificationChannel == null) {
			mNotificationChannel = new NotificationChannel(
					"camera", "Camera Notification", NotificationManager.IMPORTANCE_DEFAULT);
			notificationManager.createNotificationChannel(mNotificationChannel);
		}
		startForeground(11, new NotificationCompat.Builder(getApplicationContext(), mNotificationChannel.getId())
				.setContentTitle(getResources().getString(R.string.application_name))
				.setSmallIcon(com.welrovan.smart.android.beta.widget.R.drawable.cp_torch_on)
				.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.drawable.app_flashlight))
				.setContentText("Flashlight is running").build(), ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// With no torch, flashLightControl(false) releases the camera and stops the service.
		if (!CameraHandler.getCameraHandler().isTorchAvailable(getApplicationContext())) {
			flashLightControl(false);
			return super.onStartCommand(intent, flags, startId);
		} else if (intent != null && intent.getAction() != null && intent.getAction().equals("start"))
			flashLightControl(true);
		// After a sticky restart the intent is null, so the torch is not relit until a new "start"
		// arrives.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		stopForeground(true);
		cameraRelease();
		isFlashLightOn = false;
		super.onDestroy();
	}

	private void cameraRelease() {
		if (mCamera != null) {
			mCamera.release();
			mCamera = null;
		}
		if (mPreviewTexture != null) {
			mPreviewTexture.release();
			mPreviewTexture = null;
		}
	}

	public void flashLightControl(boolean isOn) {
		try {
			if (isOn) {

				if (mCamera == null) {
					mCamera = Camera.open();
				}
				Camera.Parameters params = mCamera.getParameters();
				params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
				mCamera.setParameters(params);
				if (mPreviewTexture == null) {
					// The torch is lit while a preview runs into an offscreen texture that is
					// never displayed.
					mPreviewTexture = new SurfaceTexture(0);
				}
				mCamera.setPreviewTexture(mPreviewTexture);
				mCamera.startPreview();
			} else {
				if (mCamera != null) {
					Camera.Parameters params = mCamera.getParameters();
					params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
					mCamera.setParameters(params);
					mCamera.stopPreview();
				}
			}
			// Updated only when every camera call succeeded.
			isFlashLightOn = isOn;
			if (!isOn) {
				cameraRelease();
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure marks the torch off, frees the camera and texture, and stops the
			// service.
			isFlashLightOn = false;
			cameraRelease();
			stopSelf();
		}
	}
}
