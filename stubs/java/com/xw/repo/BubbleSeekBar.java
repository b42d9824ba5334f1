// Stand-in for the BubbleSeekBar library's BubbleSeekBar.
package com.xw.repo;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * This stub draws a plain SeekBar with a number beside it, not the library's floating bubble, and
 * keeps only min, max and the section text interval from the config builder.
 */
public class BubbleSeekBar extends LinearLayout {
    private final SeekBar seekBar;
    private final TextView valueView;
    private float min = 0f;
    private float max = 100f;
    private int sectionTextInterval = 1;
    private float progress;
    private OnProgressChangedListener listener;

    public BubbleSeekBar(Context context) {
        this(context, null);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        valueView = new TextView(context);
        valueView.setMinEms(2);
        valueView.setGravity(Gravity.CENTER);
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(valueView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int value, boolean fromUser) {
                if (!fromUser) return;
                // Touch moves in whole steps from min, so user progress always lands on min plus
                // an integer, where the library can give float values.
                progress = min + value;
                onChanged(true);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.getProgressOnActionUp(BubbleSeekBar.this, getProgress(), getProgressFloat());
                    listener.getProgressOnFinally(BubbleSeekBar.this, getProgress(), getProgressFloat(), true);
                }
            }
        });
        applyConfig();
    }

    private void applyConfig() {
        seekBar.setMax(Math.round(max - min));
        progress = Math.max(min, Math.min(max, progress));
        seekBar.setProgress(Math.round(progress - min));
        valueView.setText(String.valueOf(getProgress()));
    }

    private void onChanged(boolean fromUser) {
        valueView.setText(String.valueOf(getProgress()));
        if (listener != null) {
            listener.onProgressChanged(this, getProgress(), getProgressFloat(), fromUser);
            if (!fromUser) listener.getProgressOnFinally(this, getProgress(), getProgressFloat(), false);
        }
    }

    public BubbleConfigBuilder getConfigBuilder() {
        return new BubbleConfigBuilder(this);
    }

    public void setProgress(float value) {
        progress = Math.max(min, Math.min(max, value));
        seekBar.setProgress(Math.round(progress - min));
        onChanged(false);
    }

    public int getProgress() {
        return Math.round(progress);
    }

    public float getProgressFloat() {
        return progress;
    }

    public void setOnProgressChangedListener(OnProgressChangedListener listener) {
        this.listener = listener;
    }

    public static class BubbleConfigBuilder {
        private final BubbleSeekBar bar;
        private float min;
        private float max;
        private int sectionTextInterval;

        BubbleConfigBuilder(BubbleSeekBar bar) {
            this.bar = bar;
            this.min = bar.min;
            this.max = bar.max;
            this.sectionTextInterval = bar.sectionTextInterval;
        }

        public BubbleConfigBuilder min(float min) {
            this.min = min;
            return this;
        }

        public BubbleConfigBuilder max(float max) {
            this.max = max;
            return this;
        }

        public BubbleConfigBuilder sectionTextInterval(int interval) {
            this.sectionTextInterval = interval;
            return this;
        }

        public void build() {
            bar.min = min;
            bar.max = Math.max(min, max);
            // The interval is stored but never used to label sections in this stub.
            bar.sectionTextInterval = sectionTextInterval;
            bar.applyConfig();
        }
    }

    public interface OnProgressChangedListener {
        void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);

        void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat);

        void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser);
    }

    public abstract static class OnProgressChangedListenerAdapter implements OnProgressChangedListener {
        @Override
        public void onProgressChanged(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }

        @Override
        public void getProgressOnActionUp(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat) {
        }

        @Override
        public void getProgressOnFinally(BubbleSeekBar bubbleSeekBar, int progress, float progressFloat, boolean fromUser) {
        }
    }
}
