// Stand-in for Launcher3's SpringRelativeLayout (com.android.launcher3.views).
package com.android.launcher3.views;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.EdgeEffect;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

public class SpringRelativeLayout extends RelativeLayout {

    protected final EdgeEffect mEdgeGlowTop;
    protected final EdgeEffect mEdgeGlowBottom;

    public SpringRelativeLayout(Context context) {
        this(context, null);
    }

    public SpringRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SpringRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mEdgeGlowTop = new EdgeEffect(context);
        mEdgeGlowBottom = new EdgeEffect(context);
        setWillNotDraw(false);
    }

    public void absorbSwipeUpVelocity(int velocity) {
        mEdgeGlowBottom.onAbsorb(velocity);
        invalidate();
    }

    public void absorbPullDeltaDistance(float deltaDistanceX, float deltaDistanceY) {
        mEdgeGlowBottom.onPull(deltaDistanceY, deltaDistanceX);
        invalidate();
    }

    public void onRelease() {
        mEdgeGlowBottom.onRelease();
        mEdgeGlowTop.onRelease();
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (!mEdgeGlowBottom.isFinished()) {
            int save = canvas.save();
            canvas.translate(-getWidth(), getHeight());
            canvas.rotate(180, getWidth(), 0);
            mEdgeGlowBottom.setSize(getWidth(), getHeight());
            if (mEdgeGlowBottom.draw(canvas)) {
                postInvalidateOnAnimation();
            }
            canvas.restoreToCount(save);
        }
    }

    public RecyclerView.EdgeEffectFactory createEdgeEffectFactory() {
        // The plain RecyclerView factory here leaves the list drawing its own default edge
        // effects; Launcher3 returns a factory that routes the list's top and bottom edges to this
        // layout's glows.
        return new RecyclerView.EdgeEffectFactory();
    }
}
