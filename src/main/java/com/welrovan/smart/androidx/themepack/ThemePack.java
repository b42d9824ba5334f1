/*
 * Holds the state of the active theme: name maps for drawables, bitmaps, colors, booleans and
 * component icons, plus mask, shade, scale, offsets, font paths and loaded typefaces. A
 * BaseThemeHelper picked for the pack type fills this state through parseIconPack(this) and later
 * serves the actual resources. Most getters therefore map a theme key to a pack resource name and
 * ask the helper for it. defaultReset and reloadIconPack reset values, set the helper, parse, then
 * build the lock pack, game colors and typefaces in that order. loadFolderDrawable relies on the
 * helper and is called after them.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;

import com.welrovan.smart.android.beta.snakegame.GameView;
import com.welrovan.smart.android.beta.theme.ThemeInterface;
import com.welrovan.smart.android.beta.utils.TypefaceHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThemePack implements ThemeInterface {
    public static String ACTION_THEME_CHANGED = "com.welrovan.smart.android.beta.action.THEME_UPDATED";
    public static String ACTION_WIDGET_UPDATE = "com.welrovan.smart.android.beta.action.ACTION_WIDGET_UPDATE";
    /**
     * Maps components to resource names inside the pack; the helper fills it during parsing.
     */
    final Map<ComponentName, String> packComponents = new HashMap<>();
    final Map<ComponentName, String> packCalendars = new HashMap<>();
    final Map<String, String> mBitmapMap = new HashMap<>();
    final Map<String, String> mDrawablesMap = new HashMap<>();
    final Map<String, Integer> mColors = new HashMap<>();
    final Map<String, Boolean> mBooleanMaps = new HashMap<>();
    final List<String> baseIds = new ArrayList<>();
    public boolean isLight = true;
    /**
     * Recomputed by loadFolderDrawable.
     */
    public boolean hasCustomDrawable = true;
    Drawable mask = null;
    Drawable shade = null;
    Float scale = 1f;
    Float offsetX = 0f;
    Float offsetY = 0f;
    String font;
    String fontW;
    String fontWDate;
    String iconPack, wallpaperName;
    private final Context mContext;
    private BaseThemeHelper themeHelper;
    private GameView.GameColor gameColor = new GameView.GameColor();
    private Typeface typefaceLable, typefaceWidget, typefaceWidgetDate;
    public ThemePack(Context context) {
        mContext = context;
        typefaceLable = Typeface.DEFAULT;
        typefaceWidget = Typeface.DEFAULT;
        typefaceWidgetDate = null;
    }

    private LockPack lockPack;

    /**
     * IconPackThemeHelper computes the folder drawables from this pack. Other helpers use the
     * "user_folder_bg" mapping. {0, 0} is returned when neither applies.
     */
    public int[] userFolderDrawable() {
        if (themeHelper instanceof IconPackThemeHelper)
            return ((IconPackThemeHelper) themeHelper).getUserFolderDrawable(this);
        else if (mDrawablesMap.containsKey("user_folder_bg")) {
            return themeHelper.getUserFolderDrawable(mDrawablesMap.get("user_folder_bg"));
        }

        return new int[]{0, 0};
    }

    public Context getContext() {
        return mContext;
    }

    public BaseThemeHelper getThemeHelper() {
        return themeHelper;
    }

    /**
     * Points the theme at the host app's own package through a PackageThemeHelper. The typefaces
     * are loaded after parsing because parseIconPack is what sets the font paths.
     */
    synchronized ThemePack defaultReset() {
        iconPack = mContext.getPackageName();
        themeHelper = new PackageThemeHelper(mContext, iconPack);
        resetValues();
        themeHelper.parseIconPack(this);
        lockPack = LockPack.reloadLockPack(themeHelper);
        loadGameColors();
        if (font != null) {
            typefaceLable = themeHelper.getTypeface(font);
        }
        if (fontW != null) {
            typefaceWidget = themeHelper.getTypeface(fontW);
        }
        if (fontWDate != null) {
            typefaceWidgetDate = themeHelper.getTypeface(fontWDate);
        }
        return this;
    }


    /**
     * Values are reset before the helper is replaced, so the new helper parses into defaults.
     */
    synchronized ThemePack reloadIconPack(String packagePackage, String iconPackType) {
        Log.e("reloadIconPack", packagePackage + "");
        iconPack = packagePackage;
        resetValues();
        themeHelper = BaseThemeHelper.getThemeHelperInstance(mContext, iconPack, iconPackType);
        themeHelper.parseIconPack(this);
        // For "dy_iconpack" the lock pack is read from the host package and game colors are not
        // loaded, so they stay at the fresh GameColor defaults.
        if (iconPackType.equals("dy_iconpack")) {
            lockPack = LockPack.reloadLockPack(new PackageThemeHelper(mContext, "com.welrovan.smart.android.beta"));
        } else {
            lockPack = LockPack.reloadLockPack(themeHelper);
            loadGameColors();
        }
        if (font != null) {
            typefaceLable = themeHelper.getTypeface(font);
        }
        if (fontW != null) {
            typefaceWidget = themeHelper.getTypeface(fontW);
        }
        if (fontWDate != null) {
            typefaceWidgetDate = themeHelper.getTypeface(fontWDate);
        }
        return this;
    }


    protected Drawable getThemedIcon(ComponentName cn, Drawable original, int density) {
        return themeHelper.getThemedIcon(this, cn, original, density);
    }

    protected Drawable getThemedPackageIcon(String packageName, Drawable original, int density) {
        return themeHelper.getThemedPackageIcon(this, packageName, original, density);
    }


    /**
     * Only the component maps, base ids, scale, offsets, mask, shade, fonts, typefaces, game
     * colors and wallpaper name are reset here. The drawable, bitmap, color and boolean maps and
     * isLight keep their contents.
     */
    private void resetValues() {
        gameColor = new GameView.GameColor();
        packComponents.clear();
        packCalendars.clear();
        scale = 1f;
        shade = null;
        mask = null;
        baseIds.clear();
        font = null;
        typefaceLable = Typeface.DEFAULT;
        fontW = null;
        typefaceWidget = Typeface.DEFAULT;
        fontWDate = null;
        typefaceWidgetDate = null;
        offsetX = offsetY = 0f;
        wallpaperName = "single_wallpaper";
    }

    @Override
    public int getColor(String name, int defaultColor) {
        if (mColors.containsKey(name)) {
            return mColors.get(name);
        }
        return defaultColor;
    }

    @Override
    public boolean getBoolean(String name, boolean bool) {
        return mBooleanMaps.containsKey(name) ? mBooleanMaps.get(name) : bool;
    }

    /**
     * hasCustomDrawable becomes true only for a GradientDrawable, or for a LayerDrawable whose
     * first layer is one. Null and any other type give false.
     */
    public void loadFolderDrawable() {
        Drawable drawable;
        if (themeHelper instanceof DyThemeHelper) {
            String drw = mDrawablesMap.get("user_folder_bg");
            drawable = ((DyThemeHelper) themeHelper).drawableUserFolder(drw);
        } else if (themeHelper instanceof IconPackThemeHelper) {
            drawable = ((IconPackThemeHelper) themeHelper).drawableUserFolder(this);
        } else {
            drawable = loadDrawable("user_folder_bg");
        }
        if (drawable instanceof GradientDrawable) {
            hasCustomDrawable = true;
        } else if (drawable instanceof LayerDrawable) {
            drawable = ((LayerDrawable) drawable).getDrawable(0);
            if (drawable instanceof GradientDrawable) {
                hasCustomDrawable = true;
            } else {
                hasCustomDrawable = false;
            }
        } else {
            hasCustomDrawable = false;
        }

    }

    @Override
    public boolean hasCustomFolder() {
        return hasCustomDrawable;
    }

    public Drawable loadBoosterBg(int size) {
        return loadDrawable("booster_bg");
    }

    @Override
    public Drawable loadDrawable(String name) {
        if (mDrawablesMap.containsKey(name)) {
            return themeHelper.getDrawable(mDrawablesMap.get(name));
        }
        return null;
    }

    @Override
    public GameView.GameColor getGameColor() {
        return gameColor;
    }

    @Override
    public Bitmap loadWeather(String name) {
        return themeHelper.getBitmap(name);
    }

    @Override
    public LockPack getLock() {
        return lockPack;
    }

    @Override
    public boolean isLight() {
        return isLight;
    }

    @Override
    public Bitmap loadBitmap(String name) {
        try {
            if (mBitmapMap.containsKey(name)) {
                return themeHelper.getBitmap(mBitmapMap.get(name));
            }
        } catch (Exception e) {
        }
        return null;
    }

    public Drawable getDrawable(String name) {
        return themeHelper.getDrawable(name);
    }

    public Drawable getAllAppsIcon() {
        return themeHelper.getAllAppsIcon(this);
    }

    @Override
    public Typeface getTypeface() {
        return typefaceLable;
    }

    @Override
    public Typeface getWidgetTypeface() {
        return typefaceWidget;
    }

    @Override
    public Typeface getWidgetDateTypeface() {
        if (typefaceWidgetDate == null) {
            typefaceWidgetDate = TypefaceHelper.get(mContext, "font/helveticanue.ttf");
        }
        return typefaceWidgetDate;
    }

    /**
     * Each game color is replaced by its "game_" entry in mColors, or keeps the GameColor default.
     * The two faces are null when the bitmap map has no matching key.
     */
    private void loadGameColors() {
        gameColor.colorbgGame = getColor("game_colorbgGame", gameColor.colorbgGame);
        gameColor.colorApple = getColor("game_colorApple", gameColor.colorApple);
        gameColor.colorBorder1 = getColor("game_colorBorder1", gameColor.colorBorder1);
        gameColor.colorBorder2 = getColor("game_colorBorder2", gameColor.colorBorder2);
        gameColor.colorBooster = getColor("game_colorBooster", gameColor.colorBooster);
        gameColor.colorSnakeShield1 = getColor("game_colorSnakeShield1", gameColor.colorSnakeShield1);
        gameColor.colorSnakeShield2 = getColor("game_colorSnakeShield2", gameColor.colorSnakeShield2);
        gameColor.colorSnake1 = getColor("game_colorSnake1", gameColor.colorSnake1);
        gameColor.colorSnake2 = getColor("game_colorSnake2", gameColor.colorSnake2);
        gameColor.colorController = getColor("game_colorController", gameColor.colorController);
        gameColor.colorStatusBar = getColor("game_colorStatusBar", gameColor.colorStatusBar);
        gameColor.snakeFace = loadBitmap("game_snakeFace");
        gameColor.snakeFaceShild = loadBitmap("game_snakeFaceShild");
    }
}
