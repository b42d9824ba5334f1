// Stand-in for the Taboola SDK's TBLClassicUnit.
package com.taboola.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.ProgressBar;

import com.taboola.android.listeners.TBLClassicListener;

import java.util.HashMap;

public class TBLClassicUnit extends TBLUnit {
    private final String placement;
    private final String mode;
    private final int placementType;
    private final TBLClassicListener listener;
    private final HashMap<String, String> extraProperties = new HashMap<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean progressBarEnabled;
    private int progressBarDuration;
    private int progressBarColor;
    private boolean destroyed;

    TBLClassicUnit(Context context, String placement, String mode, int placementType, TBLClassicListener listener) {
        super(context);
        this.placement = placement;
        this.mode = mode;
        this.placementType = placementType;
        this.listener = listener;
    }

    public void setProgressBarEnabled(boolean enabled) {
        progressBarEnabled = enabled;
    }

    public void setProgressBarDuration(int seconds) {
        progressBarDuration = seconds;
    }

    public void setProgressBarColor(int color) {
        progressBarColor = color;
    }

    public void setUnitExtraProperties(HashMap<String, String> properties) {
        extraProperties.putAll(properties);
    }

    @Override
    public void fetchContent() {
        if (destroyed) return;
        removeAllViews();
        if (progressBarEnabled) {
            ProgressBar bar = new ProgressBar(getContext());
            addView(bar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
        }
        // Unlike Taboola, which requests content, this stub only shows the optional spinner and
        // then reports failure with "NO_ITEMS" after the progress bar duration in seconds, at once
        // if unset; placement, mode and extra properties go unused.
        handler.postDelayed(() -> {
            if (destroyed) return;
            removeAllViews();
            if (listener != null) listener.onAdReceiveFail("NO_ITEMS");
        }, Math.max(0, progressBarDuration) * 1000L);
    }

    public void updateContent() {
        fetchContent();
    }

    @Override
    public void clear() {
        handler.removeCallbacksAndMessages(null);
        removeAllViews();
    }

    public void onDestroy() {
        destroyed = true;
        clear();
    }
}
