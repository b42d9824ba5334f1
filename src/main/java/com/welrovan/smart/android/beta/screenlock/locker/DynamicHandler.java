/*
 * Keeps a lock screen layout's clock, date, AM and battery views current. onInit binds and colors
 * the views from the LockInterface, loads the camera icon and typeface on an IO thread and applies
 * them on the main thread, then calls register. register refreshes the clock, draws the battery
 * state read once from the sticky battery broadcast, and registers mReceiver. The receiver turns
 * time and battery broadcasts into messages for UpdateHandler, which calls handleTimeUpdate or
 * handleBatteryUpdate. unRegister releases the receiver, and the registered flag stops it from
 * being registered twice.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrovan.smart.android.beta.booster.DigitalClockView;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.TypefaceHelper;

import java.lang.ref.WeakReference;

/**
 * This is the Handler implementation for set text updating the state of battery
 * and update date/time.
 *
 */
public class DynamicHandler {

    /**
     * Message codes read by UpdateHandler's switch; they only need to differ from each other.
     */
    private static final int MSG_TIME_UPDATE = 301;
    private static final int MSG_BATTERY_UPDATE = 302;

    /**
     * Built with Handler's no-argument constructor, so messages run on the looper of the thread
     * that constructed this object.
     */
    private final UpdateHandler mHandler;
    private TextView tvDate;
    private TextView tvAm;
    private TextView tvBattery;
    private ImageView imageBattery;
    private DigitalClockView mClockView;
    /**
     * Theme source, null until onInit; while it is null setImage uses only the default resources.
     */
    LockInterface lp;
    /**
     * This is the broadcast receiver for the action of {@link
     * Intent#ACTION_TIME_TICK}, {@link Intent#ACTION_TIME_CHANGED}, {@link
     * Intent#ACTION_TIMEZONE_CHANGED} and {@link Intent#ACTION_BATTERY_CHANGED}.
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();

            // A null action is mapped to "" because switching on a null String throws
            // NullPointerException; "" matches no case, so such an intent is ignored.
            switch (action == null ? "" : action) {
                case Intent.ACTION_TIME_TICK:
                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_TIMEZONE_CHANGED: {
                    // The message carries no data; handleTimeUpdate refreshes the clock view
                    // itself.
                    mHandler.sendMessage(mHandler.obtainMessage(MSG_TIME_UPDATE));
                    break;
                }
                case Intent.ACTION_BATTERY_CHANGED: {
                    final int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS,
                            BatteryManager.BATTERY_STATUS_UNKNOWN);

                    // A missing level extra gives 0, which falls in no icon range in
                    // handleBatteryUpdate, so only the "0%" text changes unless the device is
                    // charging.
                    final int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);

                    // Status goes in arg1 and level in arg2, the order UpdateHandler unpacks them
                    // in.
                    final Message msg = mHandler.obtainMessage(MSG_BATTERY_UPDATE, status, level);
                    mHandler.sendMessage(msg);
                    break;
                }
            }
        }
    };
    private boolean registered = false;

    DynamicHandler() {
        super();
        mHandler = new UpdateHandler(this);
    }

    /**
     * With no theme bound the default resource is set at once; otherwise the themed bitmap is
     * loaded on the IO thread and the view is touched only on the main thread, falling back to
     * resDefault when the bitmap is null or recycled.
     */
    public void setImage(ImageView view, String img, int resDefault) {
        if (lp == null) {
            view.setImageResource(resDefault);
            return;
        }
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            Bitmap wallBitmap = lp.loadBitmap(img);
            AppExecutors.INSTANCE.executeOnMainThread(() -> {
                if (wallBitmap != null && !wallBitmap.isRecycled()) {
                    view.setImageBitmap(wallBitmap);
                } else {
                    view.setImageResource(resDefault);
                }
            });
        });
    }

    /**
     * Handle the message of {@code status} and {@code level} of
     * {@link BatteryManager}.
     *
     * @param status the status
     * @param level  the battery level
     */
    protected void handleBatteryUpdate(int status, int level) {

        // imageBattery is null until onInit has bound the views; tvBattery is not checked
        // separately.
        if (imageBattery == null) {
            return;
        }

        tvBattery.setText(level + "%");

        // Charging takes priority over level. Otherwise the ranges are 1–10, 11–30, 31–50, 51–70,
        // 71–90 and above 90; e.g. level 45 while discharging selects "battery_3" with
        // lock_battery_40. Level 0 or below matches no branch and the icon keeps its previous
        // image.
        if (status == BatteryManager.BATTERY_STATUS_CHARGING) {
            setImage(imageBattery, "battery_0", R.drawable.lock_battery_charging);
        } else if (level > 0 && level <= 10) {
            setImage(imageBattery, "battery_1", R.drawable.lock_battery_0);
        } else if (level > 10 && level <= 30) {
            setImage(imageBattery, "battery_2", R.drawable.lock_battery_20);
        } else if (level > 30 && level <= 50) {
            setImage(imageBattery, "battery_3", R.drawable.lock_battery_40);
        } else if (level > 50 && level <= 70) {
            setImage(imageBattery, "battery_4", R.drawable.lock_battery_60);
        } else if (level > 70 && level <= 90) {
            setImage(imageBattery, "battery_5", R.drawable.lock_battery_80);
        } else if (level > 90) {
            setImage(imageBattery, "battery_6", R.drawable.lock_battery_100);
        }
    }

    /**
     * Handle the time updating message.
     */
    protected void handleTimeUpdate() {
        // Null before onInit binds the layout.
        if (mClockView != null) {
            mClockView.setCurrentTime(true);
        }
    }

    /**
     * lp must not be null: its colors are read directly below, and the date, AM and battery text
     * views must exist in the layout or setTextColor throws.
     */
    public void onInit(Context context, final View viewLayout, LockInterface lp) {

        this.lp = lp;

        mClockView = viewLayout.findViewById(com.welrovan.smart.android.beta.widget.R.id.digitalClockView);
        tvDate = viewLayout.findViewById(com.welrovan.smart.android.beta.widget.R.id.date_view);
        tvAm = viewLayout.findViewById(com.welrovan.smart.android.beta.widget.R.id.am_view);

        tvBattery = viewLayout.findViewById(com.welrovan.smart.android.beta.widget.R.id.text_battery_value);

        imageBattery = viewLayout.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_battery_indicator);
        // Each color is looked up by key with the same opaque near-white default argument.
        tvDate.setTextColor(this.lp.getColor("clock_date", 0xFFFAFAFA));
        tvAm.setTextColor(this.lp.getColor("clock_am", 0xFFFAFAFA));
        tvBattery.setTextColor(this.lp.getColor("battery_text", 0xFFFAFAFA));

        // The try covers only submitting the task; exceptions thrown inside the lambdas happen
        // later on other threads and are not caught here.
        try {
            AppExecutors.INSTANCE.executeOnIoThread(() -> {
                Drawable drawable = this.lp.loadDrawable("camera");
                Typeface typiface = lp.getDateTypeface();
                if (typiface == null) {
                    // Without a theme typeface, the bundled font asset is used.
                    typiface = TypefaceHelper.get(context, "font/helveticanue.ttf");
                }
                // typiface is reassigned above, so it is copied to an effectively final local
                // before the lambda can capture it.
                Typeface finalTypiface = typiface;
                Drawable finalDrawable = drawable;
                AppExecutors.INSTANCE.executeOnMainThread(() -> {
                    // The camera button is looked up on the main thread; a null drawable leaves
                    // whatever image the layout set.
                    ImageButton imageCamera = viewLayout.findViewById(com.welrovan.smart.android.beta.widget.R.id.image_camera);
                    if (finalDrawable != null) {
                        imageCamera.setImageDrawable(finalDrawable);
                    }
                    if (finalTypiface != null) {
                        tvAm.setTypeface(finalTypiface);
                        tvDate.setTypeface(finalTypiface);
                        tvBattery.setTypeface(finalTypiface);
                    }
                });

            });
        } catch (Exception ignore) {
            // ignore failures while scheduling the load
        }

        // register runs right after scheduling, so the clock and battery are drawn before the
        // asynchronous typeface and icon arrive.
        register(context);
    }


    public void register(Context context) {

        try {

            // update the time first.
            handleTimeUpdate();
            // The clock refresh comes before this check, so every call refreshes it even when the
            // receiver is already registered.
            if (registered) {
                return;
            }

            final IntentFilter batteryFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            Intent batteryIntent = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Registering a null receiver for the sticky ACTION_BATTERY_CHANGED registers
                // nothing and only returns the last battery intent, so the current state can be
                // drawn without waiting for a broadcast; API 33 and above take the export flag.
                batteryIntent = context.registerReceiver(null, batteryFilter, Context.RECEIVER_EXPORTED);
            } else {
                batteryIntent = context.registerReceiver(null, batteryFilter);
            }
            // -1 when there is no sticky intent or no level extra; the status is also -1 when the
            // intent is null.
            final int batteryLevel = batteryIntent != null
                    ? batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) : -1;
            final int batteryStatus = batteryIntent != null
                    ? batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS,
                    BatteryManager.BATTERY_STATUS_UNKNOWN) : -1;

            // With level -1 the initial draw is skipped and the state waits for the receiver.
            if (batteryLevel != -1) {
                // update the battery charging state
                handleBatteryUpdate(batteryStatus, batteryLevel);
            }

            final IntentFilter filter = new IntentFilter();

            filter.addAction(Intent.ACTION_TIME_TICK);
            filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
            filter.addAction(Intent.ACTION_TIME_CHANGED);

            filter.addAction(Intent.ACTION_BATTERY_CHANGED);

            // register the receiver of time and battery.
            ThemeUtils.registerReceiver(context, mReceiver, filter, true);

            // Set only after registration returns; if anything above throws, the catch swallows it
            // and the flag stays false so a later call tries again.
            registered = true;
        } catch (Exception ignore) {

        }
    }

    public void unRegister(Context context) {
        try {
            // If unregisterReceiver throws, the next line is skipped, the flag stays true and the
            // stack trace is printed.
            if (registered) {
                context.unregisterReceiver(mReceiver);
            }
            registered = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Static, so it holds no implicit reference to the outer object; the WeakReference lets
     * DynamicHandler be collected while messages are still queued.
     */
    private static class UpdateHandler extends Handler {

        private final WeakReference<DynamicHandler> weakReference;

        UpdateHandler(DynamicHandler handler) {
            super();

            weakReference = new WeakReference<>(handler);
        }

        @Override
        public void handleMessage(Message msg) {

            final DynamicHandler handler = weakReference.get();
            // The outer object was collected, so the message is dropped.
            if (handler == null) {
                return;
            }

            switch (msg.what) {
                case MSG_BATTERY_UPDATE: {
                    // arg1 is the status and arg2 the level, as packed by the receiver.
                    handler.handleBatteryUpdate(msg.arg1, msg.arg2);
                    break;
                }
                case MSG_TIME_UPDATE: {
                    handler.handleTimeUpdate();
                }
            }
        }
    }
}
