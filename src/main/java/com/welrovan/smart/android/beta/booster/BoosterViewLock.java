/*
 * Draws a ring gauge of device memory in use and, on request, asks ActivityManager to kill other
 * apps' background processes while a rotating arc replaces the gauge. boost hands the measuring
 * and killing to AppExecutors, then posts the outcome to the main looper. There the spin stops,
 * update re-reads the percentage and the BoostCallback receives a text. mBoosting links these
 * steps: it refuses a second boost and tells onDraw which arc to draw.
 */
package com.welrovan.smart.android.beta.booster;

import android.animation.ValueAnimator;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.text.format.Formatter;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;

import java.util.List;

public class BoosterViewLock extends View {
    private static final long MIN_BOOST_TIME = 1500;

    public interface BoostCallback {
        void onBoostFinished(String finalRam);
    }

    private final Paint mArcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mArcRect = new RectF();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mShowText = true;
    private boolean mBoosting = false;
    private int mUsedPercent;
    private float mRotation;
    private ValueAnimator mAnimator;

    public BoosterViewLock(Context context) {
        super(context);
        init();
    }

    public BoosterViewLock(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public BoosterViewLock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        float density = getResources().getDisplayMetrics().density;
        mArcPaint.setStyle(Paint.Style.STROKE);
        mArcPaint.setStrokeWidth(3 * density);
        mArcPaint.setStrokeCap(Paint.Cap.ROUND);
        mArcPaint.setColor(0xFFFFFFFF);
        mTextPaint.setColor(0xFFFFFFFF);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(12 * density);
        update();
    }

    public void setTextDisable() {
        mShowText = false;
        invalidate();
    }

    public void update() {
        mUsedPercent = getUsedPercent(getContext());
        invalidate();
    }

    public boolean boost(final BoostCallback callback) {
        // While an earlier boost is still pending, this returns false and starts nothing, so at
        // most one spin animator and one background task exist.
        if (mBoosting)
            return false;
        mBoosting = true;
        startSpin();
        final Context context = getContext().getApplicationContext();
        final long start = System.currentTimeMillis();
        AppExecutors.INSTANCE.executeOnIoThread(() -> {
            long before = getAvailableMemory(context);
            killBackgroundProcesses(context);
            // Freed memory is the rise in available memory; a fall clamps to 0, which picks the
            // boost_free_all_ram text instead of a size.
            long freed = Math.max(0, getAvailableMemory(context) - before);
            final String result = freed > 0
                    ? context.getString(R.string.boost_clean_ram, Formatter.formatShortFileSize(context, freed))
                    : context.getString(R.string.boost_free_all_ram);
            // Tops the wait up to MIN_BOOST_TIME counted from the call: work that took 400 ms
            // waits another 1100 ms, and work that took 2000 ms is reported at once.
            long delay = Math.max(0, MIN_BOOST_TIME - (System.currentTimeMillis() - start));
            // The flag is cleared, the spin stopped and the gauge refreshed before the callback
            // runs, so the callback itself may start another boost.
            mHandler.postDelayed(() -> {
                mBoosting = false;
                stopSpin();
                update();
                if (callback != null)
                    callback.onBoostFinished(result);
            }, delay);
        });
        return true;
    }

    private void startSpin() {
        // Each boost builds a new animator that turns mRotation through a full circle every 600
        // ms, redrawing on every frame, until stopSpin cancels it.
        mAnimator = ValueAnimator.ofFloat(0f, 360f);
        mAnimator.setDuration(600);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mRotation = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    private void stopSpin() {
        if (mAnimator != null)
            mAnimator.cancel();
        mAnimator = null;
        mRotation = 0;
    }

    private static long getAvailableMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }

    private static int getUsedPercent(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        // A non-positive total would divide by zero, so the gauge reports 0%.
        if (info.totalMem <= 0)
            return 0;
        // Integer division floors the free share, so the used share rounds up: 1.5 GB free of 4 GB
        // gives 100 - 37 = 63.
        return (int) (100 - info.availMem * 100 / info.totalMem);
    }

    private static void killBackgroundProcesses(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        PackageManager pm = context.getPackageManager();
        List<ApplicationInfo> apps = pm.getInstalledApplications(0);
        for (ApplicationInfo app : apps) {
            // Apps flagged as system and this app itself are never asked to be killed. A
            // SecurityException for one package is swallowed so the loop goes on to the rest.
            if ((app.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || app.packageName.equals(context.getPackageName()))
                continue;
            try {
                am.killBackgroundProcesses(app.packageName);
            } catch (SecurityException ignored) {
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = mArcPaint.getStrokeWidth();
        // Insets the oval by the stroke width so the round-capped stroke is not clipped at the
        // view's edges.
        mArcRect.set(inset, inset, getWidth() - inset, getHeight() - inset);
        mArcPaint.setAlpha(80);
        // The faint full ring is the track; alpha returns to 255 for the arc drawn over it.
        canvas.drawArc(mArcRect, 0, 360, false, mArcPaint);
        mArcPaint.setAlpha(255);
        // While boosting, a quarter-circle arc turns, starting at 12 o'clock when mRotation is 0.
        // Otherwise the arc runs clockwise from 12 o'clock by the used share, 270 degrees at 75%.
        if (mBoosting)
            canvas.drawArc(mArcRect, mRotation - 90, 90, false, mArcPaint);
        else
            canvas.drawArc(mArcRect, -90, 360f * mUsedPercent / 100f, false, mArcPaint);
        // Subtracting half of descent plus ascent (ascent is negative) centres the digits
        // vertically on the view's middle.
        if (mShowText)
            canvas.drawText(mUsedPercent + "%", getWidth() / 2f,
                    getHeight() / 2f - (mTextPaint.descent() + mTextPaint.ascent()) / 2f, mTextPaint);
    }
}
