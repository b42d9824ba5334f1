// Stand-in for Launcher3's BubbleTextView (com.android.launcher3): an app icon with its label.
package com.android.launcher3;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewConfiguration;
import android.widget.TextView;

import com.android.launcher3.dot.DotInfo;
import com.android.launcher3.model.data.AppInfo;
import com.android.launcher3.model.data.ItemInfo;
import com.android.launcher3.model.data.ItemInfoWithIcon;
import com.android.launcher3.model.data.WorkspaceItemInfo;
import com.android.launcher3.util.PackageUserKey;

public class BubbleTextView extends TextView {

    private final int mIconSize;
    private Drawable mIcon;
    private boolean mDotVisible;
    private boolean mTextVisible = true;
    private int mTextColor;
    private float mLongPressTimeoutFactor = 1f;
    private final Paint mDotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public BubbleTextView(Context context) {
        this(context, null);
    }

    public BubbleTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BubbleTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        InvariantDeviceProfile idp = LauncherAppState.getIDP(context);
        // Every instance takes the default-grid icon size here. Launcher3 instead picks the icon
        // size from the device profile according to where the icon is shown, such as the
        // workspace, all apps or a folder.
        mIconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                idp.iconSize[InvariantDeviceProfile.INDEX_DEFAULT], getResources().getDisplayMetrics());
        setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        setEllipsize(TextUtils.TruncateAt.END);
        setCompoundDrawablePadding((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));
        mTextColor = getCurrentTextColor();
        // The dot is always painted in a fixed red, whereas Launcher3 tints it from the icon's own
        // colour.
        mDotPaint.setColor(Color.RED);
        setFocusable(true);
    }

    public void applyFromApplicationInfo(AppInfo info) {
        applyFromItemInfoWithIcon(info);
    }

    public void applyFromWorkspaceItem(WorkspaceItemInfo info) {
        applyFromItemInfoWithIcon(info);
    }

    public void applyFromItemInfoWithIcon(ItemInfoWithIcon info) {
        setIcon(info.newIcon());
        setText(info.title);
        setContentDescription(info.contentDescription != null ? info.contentDescription : info.title);
        setTag(info);
        applyDotState(info, false);
    }

    public void setIcon(Drawable icon) {
        mIcon = icon;
        if (icon != null) {
            icon.setBounds(0, 0, mIconSize, mIconSize);
        }
        setCompoundDrawables(null, icon, null, null);
    }

    public Drawable getIcon() {
        return mIcon;
    }

    public int getIconSize() {
        return mIconSize;
    }

    public void applyDotState(ItemInfo info, boolean animate) {
        boolean wasVisible = mDotVisible;
        mDotVisible = info != null && DotInfo.getCount(PackageUserKey.fromItemInfo(info)) > 0;
        if (wasVisible != mDotVisible) {
            invalidate();
        }
    }

    public boolean hasDot() {
        return mDotVisible;
    }

    public void setLongPressTimeoutFactor(float longPressTimeoutFactor) {
        mLongPressTimeoutFactor = longPressTimeoutFactor;
    }

    public long getLongPressTimeout() {
        return (long) (ViewConfiguration.getLongPressTimeout() * mLongPressTimeoutFactor);
    }

    public void reset() {
        mDotVisible = false;
        setTag(null);
        setIcon(null);
        setText(null);
    }

    public void setTextVisibility(boolean visible) {
        mTextVisible = visible;
        super.setTextColor(visible ? mTextColor : Color.TRANSPARENT);
    }

    @Override
    public void setTextColor(int color) {
        mTextColor = color;
        super.setTextColor(mTextVisible ? color : Color.TRANSPARENT);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mDotVisible && mIcon != null) {
            float radius = mIconSize * 0.12f;
            float cx = (getWidth() + mIconSize) / 2f - radius;
            float cy = getPaddingTop() + radius;
            canvas.drawCircle(cx, cy, radius, mDotPaint);
        }
    }
}
