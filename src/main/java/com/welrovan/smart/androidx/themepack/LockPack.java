/*
 * Holds the lock-screen resource mapping for the current theme. The helper fills the code-to-name
 * maps, colors and typefaces through loadLockPack, and each lookup turns a code into a resource
 * name that the helper then loads. One instance is kept in a static field. reloadLockPack resets
 * the old instance, recycling its cached wallpaper, before building a new one. A code that is not
 * mapped gives null or the supplied default.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.api.AppExecutors;

import java.util.HashMap;
import java.util.Map;

public class LockPack implements LockInterface {
    private static LockPack lockPack;
    private final BaseThemeHelper themeHelper;
    final Map<String, String> mIconsMap = new HashMap<>();
    final Map<String, String> mDrawableMaps = new HashMap<>();
    final Map<String, Integer> mColorsMap = new HashMap<>();
    Typeface mTimeTypeface;
    Typeface mDateTypeface;
    private Bitmap mWallpaper = null;

    /**
     * The maps are emptied before the helper fills them. A load failure is swallowed, so a pack
     * whose load failed serves defaults for every code the helper had not yet filled.
     */
    private LockPack(BaseThemeHelper themeHelper){
        this.themeHelper = themeHelper;
        reset();
        try {
            themeHelper.loadLockPack(this);
        } catch (Exception ignored) {
        }
    }
    /**
     * The old instance's wallpaper is recycled here, so a bitmap obtained from a previous
     * getWallpaper call must not be used after a reload.
     */
    static LockPack reloadLockPack(BaseThemeHelper themeHelper) {
        if(lockPack != null){
            lockPack.reset();
        }
        lockPack = new LockPack(themeHelper);
        return lockPack;
    }
    private void reset(){
        try {
            mDrawableMaps.clear();
            mIconsMap.clear();
            mColorsMap.clear();
            mTimeTypeface=null;
            mDateTypeface=null;
            if (mWallpaper!=null&&!mWallpaper.isRecycled())mWallpaper.recycle();
            mWallpaper=null;
        }catch (Exception ignored){
        }
    }

    @Override
    public Typeface getTimeTypeface(){
        return mTimeTypeface;
    }

    @Override
    public Typeface getDateTypeface() {
        return mDateTypeface;
    }

    /**
     * Only codes present in mIconsMap are looked up; an unknown code or any error gives null.
     */
    @Override
    public Bitmap loadBitmap(String code) {
      try {
          if(mIconsMap.containsKey(code)){
             return themeHelper.getBitmap(mIconsMap.get(code));
          }
      }catch (Exception ignored){
      }
        return null;
    }

    /**
     * The drawable is loaded on the IO thread and applied on the main thread. When the code has no
     * drawable, the defaultDrawable resource is shown instead.
     */
    @Override
    public void setImageDrawable(ImageView imageView, String code, int defaultDrawable){
         AppExecutors.INSTANCE.executeOnIoThread(()->{
             Drawable selectedDrawable= loadDrawable(code);
             AppExecutors.INSTANCE.executeOnMainThread(()->{
                 if (selectedDrawable!=null){
                     imageView.setImageDrawable(selectedDrawable);
                 }else {
                     imageView.setImageResource(defaultDrawable);
                 }
             });
         });
    }

    /**
     * The wallpaper is cached lazily and loaded again after a reset or after it has been recycled.
     * The name comes from the current theme held by ThemeFactory.
     */
    @Override
    public Bitmap getWallpaper(Context context){
        if (mWallpaper==null||mWallpaper.isRecycled()){
            mWallpaper = themeHelper.getWallpaper(ThemeFactory.get(context).getTheme().wallpaperName);
        }
        return mWallpaper;
    }

    /**
     * A code mapped to a null value throws when unboxed, and the catch turns that into defColor.
     */
    @Override
    public int getColor(String code, int defColor) {
        if(mColorsMap.containsKey(code)){
            try {
                return mColorsMap.get(code);
            }catch (Exception e){
                return defColor;
            }
        }
        return defColor;
    }

    /**
     * The code is translated through mDrawableMaps, and the mapped name is loaded by the helper's
     * getDrawable.
     */
    @Override
    public Drawable loadDrawable(String code) {
        if(mDrawableMaps.containsKey(code)){
            return themeHelper.getDrawable(mDrawableMaps.get(code));
        }
        return null;
    }
}
