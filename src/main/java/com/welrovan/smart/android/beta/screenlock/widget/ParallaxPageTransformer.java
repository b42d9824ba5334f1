/*
 * Page transformer that moves a page's children against the scroll, so the content travels at half
 * the page speed.
 */
package com.welrovan.smart.android.beta.screenlock.widget;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

public class ParallaxPageTransformer implements ViewPager.PageTransformer {
    private static final float PARALLAX = 0.5f;

    @Override
    public void transformPage(View page, float position) {
        if (!(page instanceof ViewGroup))
            return;
        ViewGroup group = (ViewGroup) page;
        // A page half scrolled left (position -0.5) on a 1000px page gets its children shifted
        // +250px; pages at or beyond a full width get no offset.
        float offset = (position <= -1f || position >= 1f) ? 0f : -position * page.getWidth() * PARALLAX;
        for (int i = 0; i < group.getChildCount(); i++) {
            group.getChildAt(i).setTranslationX(offset);
        }
    }
}
