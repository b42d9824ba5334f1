/*
 * Shows a full-screen lock overlay through WindowManager for an ILockerService, then removes it
 * and fires any pending intent the user picked while locked. onStart checks overlay permission and
 * settings, builds the view through LockScreenViewController, and adds it with layout params
 * chosen by SDK level. onStop reverses these steps and calls service.onUnlock when asked to.
 * mMainView and mWindowManager together mark whether the overlay is attached, and show and hide
 * only toggle the visibility of an attached view. pendingIntent and notificationKey are shared
 * state: setPendingIntent and setNotificationClick set them, onStop consumes them, and show and
 * onScreenOff clear them.
 */
package com.welrovan.smart.android.beta.screenlock.locker;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.screenlock.ILockerService;
import com.welrovan.smart.android.beta.screenlock.INotificationService;
import com.welrovan.smart.android.beta.search.utils.CameraHandler;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.LockSetting;
import com.welrovan.smart.android.beta.utils.PermissionUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.widget.R;

public class ScreenLockImpl implements ScreenLock  {
    /**
     * Static, so every instance shares it; it becomes true when the overlay is added or shown, and
     * false on hide, on stop or when a start fails.
     */
    public static boolean isStarted = false;
    private final Context mContext;
    private final LockScreenViewController lockScreenViewController;
    private final INotificationService notificationService;
    private ViewGroup mMainView;
    private WindowManager mWindowManager;
    private final ILockerService service;
    private String notificationKey;
    private PendingIntent pendingIntent;
    private LayoutParams mLayoutParam;
    /**
     * LockSetting and AppSettings are initialised here so that the later LockSetting.get() calls
     * in onStart and buildLayoutParams2 have a context to read from.
     */
    public ScreenLockImpl(final ILockerService service, final INotificationService notificationService) {
        this.notificationService = notificationService;
        this.mContext = service.getContext();
        this.service =service;
        lockScreenViewController = new LockScreenViewController();
        LockSetting.init(mContext);
        AppSettings.init(mContext);
    }
    /**
     * The params are applied live only while the overlay is attached. Otherwise they are only
     * stored, and the next onStart overwrites this field with freshly built params.
     */
    public void updateLayoutParam(LayoutParams params){
        mLayoutParam=params;
        if(mMainView!=null && mWindowManager!=null){
            mWindowManager.updateViewLayout(mMainView,params);
        }
    }

    @Override
    public void onStart() {
        try {
            // Each early exit calls service.onUnlock so the service knows no lock is shown. A
            // permission check that throws is handled the same way as a refusal.
            if (!PermissionUtils.canDraw(mContext)) {
                PermissionUtils.showAlertNotificationDrawPermission(mContext);
                service.onUnlock();
                return;
            }
        } catch (Exception ignored) {
            service.onUnlock();
            return;
        }
        if (!LockSetting.get().isLockScreenEnable()) {
            service.onUnlock();
            return;
        }
        // Devices whose brand string contains this value never get the overlay.
        if (Build.BRAND.contains("Amazon")) {
            service.onUnlock();
            return;
        }

        // When the overlay is already attached, the view is made visible again so no second window
        // is added.
        if ( mWindowManager!=null && mMainView!=null){
            show();
            return;
        }

        try {
            NotificationManager manager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.cancel(237);
            mWindowManager = (WindowManager) mContext.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            mMainView = lockScreenViewController.initView(mContext,this,service.getNotificationController());
            // On API 27 and up, bottom padding equal to the navigation bar height keeps the pager
            // content above that bar, because the window built for these releases is as tall as
            // the real display.
            if ( Build.VERSION.SDK_INT>=27){
                mMainView.findViewById(R.id.pager_lock).setPadding(0,0,0,Tool.getNavigationHeight(service.getContext(),mWindowManager));
            }
            // Both builders also store their result in mLayoutParam.
            mWindowManager.addView(mMainView,(Build.VERSION.SDK_INT>=27)?buildLayoutParams():buildLayoutParams2());
            isStarted =true;

        } catch (Exception e) {
            // Dropping the view reference makes isNull report true, so a later onStart rebuilds
            // the overlay from scratch. mWindowManager stays set.
            mMainView = null;
            service.onUnlock();
            isStarted =false;
        }
    }

    /**
     * When a WindowManager is already held on API 27 and up, as it is when onStart calls this, the
     * height is the larger real display dimension. For example, a 1080x2340 display gives 2340 in
     * either orientation, so the window covers the whole screen in portrait and landscape.
     */
    private LayoutParams buildLayoutParams() {

        // API 26 (O) and up require TYPE_APPLICATION_OVERLAY for overlays; older releases use
        // TYPE_SYSTEM_ERROR.
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR),
                LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                PixelFormat.OPAQUE);


        params.flags |= LayoutParams.FLAG_HARDWARE_ACCELERATED;
        params.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        // These two flags let the overlay appear above the system keyguard.
        params.flags |= LayoutParams.FLAG_DISMISS_KEYGUARD;
        params.flags |= LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        params.x = 0;

        params.y = 0;
        if(mWindowManager!=null && Build.VERSION.SDK_INT>=27){
            params.flags |= LayoutParams.FLAG_LAYOUT_NO_LIMITS;
            Point point = new Point();
            mWindowManager.getDefaultDisplay().getRealSize(point);
            params.width = LayoutParams.MATCH_PARENT;
            params.height = Math.max(point.y, point.x);
            params.flags|=LayoutParams.FLAG_LOCAL_FOCUS_MODE;
        }else{
            params.flags |= LayoutParams.FLAG_FULLSCREEN;
            params.flags |= LayoutParams.FLAG_LAYOUT_INSET_DECOR;
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.MATCH_PARENT;
        }


        if ( Build.VERSION.SDK_INT<30) {
            params.flags |=LayoutParams.FLAG_TRANSLUCENT_STATUS;
        }
        if(Build.VERSION.SDK_INT<27)
            params.systemUiVisibility = getFullScreenSystemUiVisibility();
        params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
        params.softInputMode=LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        // Cached so that getWindowLayoutParams returns the params in use.
        mLayoutParam = params;
        return mLayoutParam;

    }

    /**
     * onStart uses these params below API 27. They start from a fixed flag set, and the window
     * type, flags and animation are then adjusted by SDK level, secure-lock setting and brand.
     */
    protected LayoutParams buildLayoutParams2() {
        final LayoutParams params = new LayoutParams(
                LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT,
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? LayoutParams.TYPE_APPLICATION_OVERLAY : LayoutParams.TYPE_SYSTEM_ERROR),
                LayoutParams.FLAG_HARDWARE_ACCELERATED | LayoutParams.FLAG_DISMISS_KEYGUARD | LayoutParams.FLAG_SHOW_WHEN_LOCKED,
                PixelFormat.OPAQUE);
        params.dimAmount = 1.0f;
        params.x = 0;
        params.y = 0;
        // Below API 26 with the secure lock off, the window type falls back to TYPE_PHONE instead
        // of TYPE_SYSTEM_ERROR.
        if(!LockSetting.get().isSecLockEnabled() && Build.VERSION.SDK_INT<Build.VERSION_CODES.O){
            params.type = LayoutParams.TYPE_PHONE;
        }

        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.MATCH_PARENT;
        // Above API 30 the constructor flags are replaced outright rather than ORed, and
        // systemUiVisibility is set to a fixed value.
        if ( Build.VERSION.SDK_INT>30) {
            params.flags = 0x00030328;
            params.systemUiVisibility = 512;
        }else{
            params.flags |= LayoutParams.FLAG_ALT_FOCUSABLE_IM;
        }
        params.gravity = Gravity.TOP | Gravity.LEFT;
        params.softInputMode=LayoutParams.SOFT_INPUT_STATE_HIDDEN;
        // Orientation is pinned so that sensor rotation does not rotate the overlay.
        params.screenOrientation=ActivityInfo.SCREEN_ORIENTATION_NOSENSOR;
        // Devices whose brand string contains this value get no toast window animation.
        if(!Build.BRAND.contains("Sony"))
            params.windowAnimations =  android.R.style.Animation_Toast;
        mLayoutParam = params;
        return mLayoutParam;
    }

    @Override
    public void onStop(boolean unlock) {
        try {

            if (mWindowManager != null) {
                if (mMainView != null) {
                    service.getNotificationController().unregister();
                    lockScreenViewController.unregister();
                    try{
                        if(pendingIntent==null){
                            Log.e("SEND ", "Send requested  is NULL " );

                        }else{
                            if ( Build.VERSION.SDK_INT>=31){
                                Log.e("SEND ", "Send requested  " + pendingIntent.isImmutable());
                            }
                            // On API 31 and up, an immutable intent is sent with a completion
                            // callback on the current looper. The callback starts the resolved
                            // activity itself, or falls back to the package's launcher intent from
                            // getMainIntent.
                            if ( Build.VERSION.SDK_INT>=31 && pendingIntent.isImmutable()){
                                pendingIntent.send(mContext, 2, null, (sentIntent, intent, resultCode, resultData, resultExtras) -> {
                                    if(intent!=null && sentIntent.isImmutable()){
                                        ComponentName name = intent.resolveActivity(mContext.getPackageManager());
                                        if(name!=null){
                                            try{
                                                // Setting FLAG_ACTIVITY_NEW_TASK first and then
                                                // re-adding the saved flags keeps the intent's own
                                                // flags. It also guarantees NEW_TASK, which
                                                // startActivity needs when called from a
                                                // non-activity context.
                                                int flags= intent.getFlags();
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                intent.addFlags(flags);
                                                mContext.startActivity(intent);
                                            }catch (Exception ignored){
                                                // fall back to the app's launcher entry
                                                try{
                                                    PendingIntent pendingIntent1 =getMainIntent(name.getPackageName());
                                                    if(pendingIntent1!=null) pendingIntent1.send();
                                                }catch (Exception e){

                                                }
                                            }
                                        }else{
                                            // Used when the intent resolves to no activity.
                                            try{
                                                PendingIntent pendingIntent1 =getMainIntent(intent.getPackage());
                                                if(pendingIntent1!=null) pendingIntent1.send();
                                            }catch (Exception e){

                                            }
                                        }
                                        // The field is cleared only when the callback receives an
                                        // intent and sentIntent is immutable. Otherwise it keeps
                                        // its value.
                                        pendingIntent=null;
                                    }
                                }, new Handler(Looper.myLooper()));
                            }else{
                                // Older releases and mutable intents are sent directly, and the
                                // field is cleared right away.
                                pendingIntent.send();
                                pendingIntent=null;
                            }
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // This clears the notification the user tapped, set through
                    // setNotificationClick. setPendingIntent nulls the key, so nothing is cleared
                    // in that case.
                    if(  notificationKey!=null && notificationService!=null){
                        notificationService.onClear(notificationKey);
                    }
                    notificationKey=null;
                    // Children are removed before the window itself. Nulling mMainView makes
                    // isNull and onStart treat the overlay as gone.
                    mMainView.removeAllViews();
                    mWindowManager.removeView(mMainView);
                    mMainView = null;
                }
                // The camera is released whenever a WindowManager was held, even if no view was
                // attached.
                CameraHandler.getCameraHandler().releaseCamera(this.service.getContext());
                mWindowManager = null;
            }
            isStarted =false;
        }catch (Exception e){
            e.printStackTrace();
        }
        if(this.service!=null && unlock){
            this.service.onUnlock();
        }
    }
    /**
     * The loop always processes child 0 and then removes it, so it ends once the group is empty.
     * Nested groups are emptied recursively first. Image views drop their drawable: bitmap-backed
     * ones have the bitmap recycled, and other drawables lose their callback. An exception ends
     * the loop for that group and leaves its remaining children attached.
     */
    public void releaseViewsAndResources(ViewGroup viewGroup) {
        if(viewGroup!=null){
            try {
                while (viewGroup.getChildCount() > 0) {
                    View childView = viewGroup.getChildAt(0);
                    if (childView instanceof ViewGroup) {
                        releaseViewsAndResources((ViewGroup) childView);
                    } else {
                        if (childView instanceof ImageView) {
                            try {
                                ImageView imageView = (ImageView) childView;
                                Drawable drawable = imageView.getDrawable();
                                imageView.setImageDrawable(null);
                                if (drawable instanceof BitmapDrawable) {
                                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        bitmap.recycle();
                                    }
                                } else {
                                    if (drawable != null) {
                                        drawable.setCallback(null);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    viewGroup.removeViewAt(0);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }

    }

    /**
     * Builds a PendingIntent for the package's launcher activity, with a request code taken from
     * elapsedRealtime cast to int. FLAG_IMMUTABLE is added from API 31 (S), where a mutability
     * flag is required. Returns null if anything throws.
     */
    private PendingIntent getMainIntent(String packagename) {
        try{
            PackageManager localPackageManager = mContext.getPackageManager();
            Intent localIntent3 = localPackageManager.getLaunchIntentForPackage(packagename);
            int requestID = (int) SystemClock.elapsedRealtime();
            int flags = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ) ?PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
            return PendingIntent.getActivity(mContext, requestID, localIntent3, flags);
        }catch (Exception ignored){}
        return null;
    }

    @Override
    public void onScreenOn(){
        lockScreenViewController.onScreenOn();
    }

    @Override
    public void onScreenOff() {
        if(mMainView==null){
            onStart();
        }
        pendingIntent=null;
        notificationKey=null;
        lockScreenViewController.onScreenOff();
    }

    @Override
    public void hide() {
        isStarted = false;
        lockScreenViewController.onScreenOff();
        if ( mMainView!=null){
            mMainView.setVisibility(View.GONE);
        }
    }
    @Override
    public void show() {
        if ( mMainView!=null){
            mMainView.setVisibility(View.VISIBLE);
            isStarted = true;
            pendingIntent=null;
            notificationKey=null;
        }
        lockScreenViewController.onScreenOn();
    }

    public LayoutParams getWindowLayoutParams() {
        return mLayoutParam;
    }

    @Override
    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent=pendingIntent;
        notificationKey=null;
    }

    @Override
    public void setNotificationClick(final String key, PendingIntent pendingIntent) {
        this.notificationKey=key;
        this.pendingIntent=pendingIntent;
    }

    @Override
    public boolean isNull() {
        return mWindowManager==null || mMainView==null || this.notificationService ==null;
    }

    @Override
    public INotificationService getService() {
        return notificationService;
    }
    /**
     * buildLayoutParams applies this only below API 27. Immersive sticky mode hides both system
     * bars and lays the content out behind them.
     */
    protected int getFullScreenSystemUiVisibility() {
        return View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
    }
}
