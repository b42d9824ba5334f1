package com.welrovan.smart.android.beta.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import androidx.core.app.NotificationManagerCompat;

import com.welrovan.smart.android.beta.common.ExtensionsKt;

public class Tool {

    private static final String FACEBOOK_PAGE = "https://www.facebook.com/launcher.example";
    private static final String INSTAGRAM_PAGE = "https://www.instagram.com/launcher.example";
    private static final String YOUTUBE_CHANNEL = "https://www.youtube.com/@launcher.example";
    private static final String WHATSAPP_CHANNEL = "https://whatsapp.com/channel/launcher.example";

    public static boolean isNetworkAvailable(Context context) {
        return context != null && ExtensionsKt.isNetworkAvailable(context);
    }

    public static int dp2px(int dp, Context context) {
        return dp2px(dp, context.getResources().getDisplayMetrics());
    }

    public static int dp2px(int dp, DisplayMetrics metrics) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics));
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        if (packageName == null || packageName.isEmpty()) return false;
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNotificationEnabled(Context context) {
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    public static boolean hasSoftKeys(WindowManager windowManager) {
        Display display = windowManager.getDefaultDisplay();
        DisplayMetrics realMetrics = new DisplayMetrics();
        display.getRealMetrics(realMetrics);
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        return realMetrics.widthPixels - metrics.widthPixels > 0
                || realMetrics.heightPixels - metrics.heightPixels > 0;
    }

    public static int getNavigationHeight(Activity activity) {
        return getNavigationHeight(activity, activity.getWindowManager());
    }

    public static int getNavigationHeight(Context context, WindowManager windowManager) {
        if (!hasSoftKeys(windowManager)) return 0;
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        if (drawable == null) return null;
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = Math.max(1, drawable.getIntrinsicWidth());
        int height = Math.max(1, drawable.getIntrinsicHeight());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public static void openFacebookApp(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://facewebmodal/f?href=" + FACEBOOK_PAGE));
        intent.setPackage("com.facebook.katana");
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            openFbInBrowser(activity);
        }
    }

    public static void openFbInBrowser(Activity activity) {
        openLink(activity, FACEBOOK_PAGE, null);
    }

    public static void openInsta(Activity activity) {
        openLink(activity, INSTAGRAM_PAGE, "com.instagram.android");
    }

    public static void openYoutube(Activity activity) {
        openLink(activity, YOUTUBE_CHANNEL, "com.google.android.youtube");
    }

    public static void openWA(Activity activity) {
        openLink(activity, WHATSAPP_CHANNEL, "com.whatsapp");
    }

    private static void openLink(Activity activity, String url, String appPackage) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (appPackage != null && isPackageInstalled(activity, appPackage)) {
            intent.setPackage(appPackage);
        }
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            if (intent.getPackage() != null) {
                try {
                    activity.startActivity(intent.setPackage(null));
                } catch (ActivityNotFoundException ignore) {
                }
            }
        }
    }
}
