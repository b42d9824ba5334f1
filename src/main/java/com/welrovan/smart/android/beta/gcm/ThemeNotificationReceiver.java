/*
 * Keeps a self-repeating reminder alarm. Each alarm delivery reaches onReceive. If the intent
 * carries "onReset", the receiver only reschedules. Otherwise it starts ThemeNotificationService
 * when the network is up, or schedules a retry 5 hours out. initNotification sets one exact
 * wake-up alarm that targets this receiver again, which keeps the cycle going.
 */
package com.welrovan.smart.android.beta.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.welrovan.smart.android.beta.utils.Tool;

import java.util.Calendar;
import java.util.Date;
import java.util.Random;

public class ThemeNotificationReceiver extends BroadcastReceiver {

    /**
     * Draw counter that caps the recursion in getRandomHourGame. Only initNotification resets it,
     * so draws accumulate between resets.
     */
    private static int counter = 0;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The notification's delete intent sends "onReset". A dismissal therefore schedules a
        // random-hour alarm and does not start the service.
        if (intent != null && intent.getExtras() != null
                && intent.hasExtra("onReset")) {
            initNotification(context, false);
            return;
        }
        try {
            if (Tool.isNetworkAvailable(context)) {
                Intent minIntent = new Intent(context, ThemeNotificationService.class);
                context.startService(minIntent);
            }else {
                initNotification(context, true);
            }
        }catch (Exception e){
            initNotification(context, true);
        }
    }

    /**
     * quickly=true always adds 5 hours; false adds the getRandomHour offset. The static
     * synchronized lock serializes calls that touch counter.
     */
    public static synchronized void initNotification(Context mContext, boolean quickly) {
        try {
            counter = 0;
            Date mDate = new Date();
            int rd = getRandomHour();
            Calendar mCalendar = Calendar.getInstance();
            mCalendar.setTime(mDate);
            if (quickly)
                mCalendar.add(Calendar.HOUR, 5);
            else mCalendar.add(Calendar.HOUR, rd);
            long starts = mCalendar.getTimeInMillis();
            Intent in = new Intent(mContext, ThemeNotificationReceiver.class);
            // The fixed request code 2 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent
            // for this receiver. API 31+ requires a mutability flag, hence FLAG_IMMUTABLE.
            PendingIntent sender = PendingIntent.getBroadcast(mContext, 2, in, Build.VERSION.SDK_INT >= 31 ? PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE : PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
            // Cancelling first leaves a single pending alarm, and any exception is swallowed,
            // which leaves no alarm scheduled.
            am.cancel(sender);
            am.setExact(AlarmManager.RTC_WAKEUP, starts, sender);
        }catch (Exception ignored){}
    }

    // Picks an offset of 12-23 hours that lands between 9:00 and 21:59
    private static int getRandomHour(){
        int x = new Random().nextInt(12) + 12;
        Date mDate = new Date();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(mDate);
        mCalendar.add(Calendar.HOUR, x);

        int my = mCalendar.get(Calendar.HOUR_OF_DAY);
        // At 10:00, x=23 gives 09:00 and is accepted, while x=12 gives 22:00 and triggers a
        // redraw. The 12 possible offsets are 12 consecutive hours and only 11 hours (22–8) are
        // rejected, so each start time has an accepted draw.
        if (my < 22 && my > 8){
            return x;
        }else return getRandomHour();
    }

    /**
     * Draws 2–16 hours. It redraws until the target hour is 9–21, but once counter reaches 15 the
     * current draw is returned regardless of hour.
     */
    private static int getRandomHourGame(){
        Date mDate = new Date();
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTime(mDate);
        counter++;
        int x = new Random().nextInt(15) + 2;
        mCalendar.add(Calendar.HOUR, x);

        int my = mCalendar.get(Calendar.HOUR_OF_DAY);
        if ((my < 22 && my > 8) || counter >= 15){
            return x;
        }else return getRandomHourGame();
    }
}
