package com.welrovan.smart.android.beta.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import com.welrovan.smart.android.beta.SharedValues;
import com.welrovan.smart.android.beta.settings.AppSettings;
import com.welrovan.smart.android.beta.settings.ThemeSettings;
import com.welrovan.smart.android.beta.widget.FastBitmapDrawable;
import com.welrovan.smart.android.beta.widget.R;

/**
 * An icon on a PagedView, specifically for items in the launcher's paged view (with compound
 * drawables on the top).
 */
public class PagedViewIcon extends TextView {

    public interface PressedCallback {
        void iconPressed(PagedViewIcon icon);
    }

    private static final float PRESS_ALPHA = 0.4f;

    static final int SHADOW_SMALL_COLOUR = 0xCC000000;
    static final float SHADOW_SMALL_RADIUS = 1.75f;
    private static final float SHADOW_LARGE_RADIUS = 4.0f;
    private static final float SHADOW_Y_OFFSET = 2.0f;
    private static final int SHADOW_LARGE_COLOUR = 0xBF000000;

    private boolean mShadowsEnabled = false;

    private boolean mLockDrawableState = false;

    private float baseSize;
    private Bitmap mIcon;
    private float drawablePadding;
    private PressedCallback mPressedCallback;
    private boolean mIsTextVisible;
    private int mTextColor;
    private float textSize;


    public PagedViewIcon(Context context) {
        this(context, null);
    }

    public PagedViewIcon(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PagedViewIcon(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void applyDirect(int iconLegacy, String title, int icon) {
        applyDirect(title, icon);
        setTextColor(iconLegacy);
    }

    public void applyDirect(String title, int icon) {
        this.baseSize = SharedValues.baseAllAppsIconSizeBase;


        mIcon = BitmapFactory.decodeResource(getResources(),icon);
        mPressedCallback = null;
        drawablePadding = SharedValues.basePaddingIcon;
         textSize = SharedValues.baseAllAppsTextSize;

        float sizeModifier = AppSettings.get().getIconSizeModifier();


        final int iconSize = (int) (SharedValues.baseAllAppsIconSizeBase * sizeModifier);

        Drawable btd = createIconDrawable(mIcon);
        btd.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, btd, null, null);
        setCompoundDrawablePadding((int) (drawablePadding * sizeModifier));

        setText(title);

        float iconTextSizeModifier = AppSettings.get().getIconTextSizeModifier();
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * iconTextSizeModifier);
    }

    static Drawable createIconDrawable(Bitmap iconBitmap) {
        FastBitmapDrawable d;

        // Falls back to a plain red drawable when there is no usable bitmap.
        if(iconBitmap == null || iconBitmap.getWidth() == 0) {
            return new ColorDrawable(Color.RED);

        } else {
            d = new FastBitmapDrawable(iconBitmap);
            d.setFilterBitmap(true);
            return d;
        }
    }


    public void onUpdatePreview(int progress) {
        final float sizeModifier = progress / 100F;
        Drawable btd = createIconDrawable(mIcon);
        final int iconSize = (int) (baseSize * sizeModifier);
        btd.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, btd, null, null);
        setCompoundDrawablePadding((int) (drawablePadding * sizeModifier));
    }
    public void updateIcon(Bitmap mIcon) {
        this.mIcon=mIcon;

        Drawable btd = createIconDrawable(mIcon);
        final int iconSize = (int) (baseSize);
        btd.setBounds(0, 0, iconSize, iconSize);
        setCompoundDrawables(null, btd, null, null);
        setCompoundDrawablePadding((int) (drawablePadding));


    }

    public void onUpdatePreviewText(int progress) {
        final float sizeModifier = progress / 100F;
        setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize * sizeModifier);
    }


    @Override
    public void onFinishInflate() {
        super.onFinishInflate();

        if(!isInEditMode()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (int) (SharedValues.baseAllAppsTextSize * AppSettings.get().getIconSizeModifier()*0.7F));
        }


        ThemeSettings themeSettings=ThemeSettings.get();
        if(isInEditMode()){
            mTextColor = getResources().getColor(R.color.apps_customize_icon_text_color);
        }else if(themeSettings!=null) mTextColor=themeSettings.getDrawerAppTextColor();
        else mTextColor = getResources().getColor(R.color.apps_customize_icon_text_color);

        mIsTextVisible = mTextColor != getResources().getColor(android.R.color.transparent);


        Typeface font = isInEditMode()||themeSettings==null ? null : themeSettings.getTypeface();
        if (font != null) {
            setTypeface(font);
        }


        if(isInEditMode())return;

        mShadowsEnabled = themeSettings!=null&& themeSettings .isShadowPagerDrawer();
        if (mShadowsEnabled) {
            setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
        }
    }

    /**
     * Locks the current drawable state and prevents drawable state changes from
     * occurring until resetDrawableState() is called.
     */
    public void lockDrawableState() {
        mLockDrawableState = true;
    }

    /**
     * Resets the current drawable state and allows drawable state changes.
     */
    public void resetDrawableState() {
        mLockDrawableState = false;
        post(new Runnable() {
            @Override
            public void run() {
                refreshDrawableState();
            }
        });
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (isPressed() && isEnabled()) {
            // In this case, the pressed state overrides the current alpha state
            setAlpha(PRESS_ALPHA);
            if (mPressedCallback != null) {
                mPressedCallback.iconPressed(this);
            }
        } else {
            if (!mLockDrawableState) {
                // In this case, we have reset the alpha state so we need to
                // manually update it
                setAlpha(1f);
            }
        }
    }

    public void setShadowsEnabled(boolean enabled) {
        mShadowsEnabled = enabled;
        getPaint().clearShadowLayer();
        if (enabled) {
            setShadowLayer(SHADOW_LARGE_RADIUS, 0.0f, SHADOW_Y_OFFSET, SHADOW_LARGE_COLOUR);
        }
        invalidate();
    }

    @Override
    public void setTextColor(int color) {
        // Keep track of the colour ourselves so it can be restored when the text
        // is made visible again, and pass it on to the superclass as well.
        mTextColor = color;
        super.setTextColor(color);
    }

    /**
     * Specifies whether this item uses a two line label or a single line one.
     */
    public void setTwoLineLabel(boolean twoLineLabel) {
        if (twoLineLabel) {
            setSingleLine(false);
            setLines(2);
        } else {
            setLines(1);
            setSingleLine(true);
        }
    }

    /**
     * Sets whether the text is visible or not. Hiding the text also disables shadows.
     */
    public void setTextVisibility(boolean visible) {
        if (visible) {
            super.setTextColor(mTextColor);
        } else {
            setShadowsEnabled(false);
            super.setTextColor(getResources().getColor(android.R.color.transparent));
        }
        mIsTextVisible = visible;
    }

    /**
     * Returns whether or not the text is currently visible (regardless of opacity)
     */
    public boolean isTextVisible() {
        return mIsTextVisible;
    }
}
