/*
 * Shows one AdMob native ad as a compact row: a 48dp icon, a headline over a body text, and a
 * call-to-action button. The views are built in code inside a NativeAdView, which is told which
 * view holds each asset. setNativeAd fills those views from an ad and keeps the ad. The layout
 * then owns that ad until destroyNativeAd, or the next accepted setNativeAd, destroys it.
 */
package com.welrovan.smart.android.beta.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

public class AdMobNativeLayout extends FrameLayout {
    private final NativeAdView mAdView;
    private final ImageView mIcon;
    private final TextView mHeadline;
    private final TextView mBody;
    private final Button mCallToAction;
    private NativeAd mNativeAd;

    public AdMobNativeLayout(Activity activity) {
        super(activity);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, getResources().getDisplayMetrics());
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, getResources().getDisplayMetrics());

        mAdView = new NativeAdView(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        content.setPadding(padding, padding, padding, padding);

        mIcon = new ImageView(activity);
        content.addView(mIcon, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(padding, 0, padding, 0);
        mHeadline = new TextView(activity);
        mHeadline.setTextColor(Color.WHITE);
        mHeadline.setMaxLines(1);
        mHeadline.setEllipsize(TextUtils.TruncateAt.END);
        mBody = new TextView(activity);
        mBody.setTextColor(Color.LTGRAY);
        mBody.setMaxLines(2);
        mBody.setEllipsize(TextUtils.TruncateAt.END);
        texts.addView(mHeadline);
        texts.addView(mBody);
        // A width of 0 with weight 1 gives the text column whatever width the icon and button
        // leave, so a long headline is ellipsized instead of pushing the button out.
        content.addView(texts, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));

        mCallToAction = new Button(activity);
        content.addView(mCallToAction, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        mAdView.addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        mAdView.setHeadlineView(mHeadline);
        mAdView.setBodyView(mBody);
        mAdView.setIconView(mIcon);
        mAdView.setCallToActionView(mCallToAction);
        addView(mAdView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * When the ad is null or has no headline, returns false and changes nothing, keeping any
     * current ad. Otherwise it destroys the previous ad before storing the new one, and returns
     * true.
     */
    public boolean setNativeAd(NativeAd nativeAd) {
        if (nativeAd == null || TextUtils.isEmpty(nativeAd.getHeadline())) {
            return false;
        }
        destroyNativeAd();
        mNativeAd = nativeAd;
        mHeadline.setText(nativeAd.getHeadline());
        mBody.setText(nativeAd.getBody());
        // An empty body removes its line. An empty call to action only hides the button, so the
        // row keeps its width.
        mBody.setVisibility(TextUtils.isEmpty(nativeAd.getBody()) ? View.GONE : View.VISIBLE);
        mCallToAction.setText(nativeAd.getCallToAction());
        mCallToAction.setVisibility(TextUtils.isEmpty(nativeAd.getCallToAction()) ? View.INVISIBLE : View.VISIBLE);
        // The icon asset may be absent; then the image is cleared and its 48dp slot is removed.
        Drawable icon = nativeAd.getIcon() != null ? nativeAd.getIcon().getDrawable() : null;
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        // The ad is registered with the ad view only after every asset view has its content.
        mAdView.setNativeAd(nativeAd);
        return true;
    }

    public void destroyNativeAd() {
        if (mNativeAd != null) {
            mNativeAd.destroy();
            mNativeAd = null;
        }
    }
}
