/*
 * A two-state toggle drawn as a grey pill with a round knob at its left or right end. Each click
 * flips the direction and redraws. If a listener is set, it then receives the new direction and
 * the label that getText returns. setDirection only redraws and does not notify the listener. The
 * two labels default to Light and Dark and can be replaced.
 */
package com.welrovan.smart.android.beta.theme.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class StickySwitch extends View {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private Direction direction = Direction.LEFT;
    private OnSelectedChangeListener listener;
    private String leftText = "Light";
    private String rightText = "Dark";

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StickySwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setOnClickListener(v -> {
            // The direction changes before the listener runs, so getText inside the callback
            // already returns the new side's label.
            direction = direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT;
            invalidate();
            if (listener != null) {
                listener.onSelectedChange(direction, getText());
            }
        });
    }

    public void setDirection(Direction direction) {
        this.direction = direction;
        invalidate();
    }

    public Direction getDirection() {
        return direction;
    }

    public String getText() {
        return direction == Direction.LEFT ? leftText : rightText;
    }

    public void setLeftText(String text) {
        leftText = text;
        invalidate();
    }

    public void setRightText(String text) {
        rightText = text;
        invalidate();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        rect.set(0, 0, w, h);
        // A corner radius of h/2 turns both ends into semicircles.
        canvas.drawRoundRect(rect, h / 2, h / 2, paint);
        paint.setColor(direction == Direction.LEFT ? Color.WHITE : Color.BLACK);
        float knob = h / 2;
        // The knob's centre sits h/2 in from the chosen end, with a radius of 80% of h/2. For
        // example, w=100 and h=40 put it at (20,20) or (80,20) with radius 16. White marks LEFT
        // and black marks RIGHT.
        canvas.drawCircle(direction == Direction.LEFT ? knob : w - knob, knob, knob * 0.8f, paint);
    }
}
