/*
 * Text view that sweeps a bright band across its text. onSizeChanged builds a gradient one
 * view-width wide, dim at both ends and at full text colour in the middle. start installs it as
 * the text shader and runs an endless animator whose value shifts the gradient in each onDraw;
 * stop removes the shader.
 */
package com.welrovan.smart.android.beta.screenlock.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

public class ShimmerTextView extends TextView {
    private static final long DURATION = 1500;

    private LinearGradient mGradient;
    private final Matrix mMatrix = new Matrix();
    private ValueAnimator mAnimator;
    private float mOffset;
    private boolean mShimmering = false;

    public ShimmerTextView(Context context) {
        super(context);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShimmerTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int color = getCurrentTextColor();
        // Keeps the RGB of the text colour but forces alpha to 0x66, so the band's edges are the
        // same hue, semi-transparent.
        int dim = (color & 0x00FFFFFF) | 0x66000000;
        // The gradient spans x from -w to 0, fully off the left of the text, and CLAMP extends the
        // dim end colour over the rest of the text.
        mGradient = new LinearGradient(-w, 0, 0, 0,
                new int[]{dim, color, dim}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.CLAMP);
        if (mShimmering)
            getPaint().setShader(mGradient);
    }

    public void start() {
        // Without this guard, a second start would create another animator while the first kept
        // running.
        if (mShimmering)
            return;
        mShimmering = true;
        // Before the first layout there is no gradient yet; onSizeChanged installs it later
        // because mShimmering is already set.
        if (mGradient != null)
            getPaint().setShader(mGradient);
        // Animating from 0 to 2 view widths carries the band from off the left edge across the
        // text and past the right edge; at offset 1 the band's centre sits at x = w/2.
        mAnimator = ValueAnimator.ofFloat(0f, 2f);
        mAnimator.setDuration(DURATION);
        mAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(animation -> {
            mOffset = (float) animation.getAnimatedValue();
            invalidate();
        });
        mAnimator.start();
    }

    public void stop() {
        mShimmering = false;
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        getPaint().setShader(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mShimmering && mGradient != null) {
            // The matrix must be set before super.onDraw draws the text with the shader.
            mMatrix.setTranslate(mOffset * getWidth(), 0);
            mGradient.setLocalMatrix(mMatrix);
        }
        super.onDraw(canvas);
    }
}
