/*
 * Supplies theme colours, flags, the typeface and the lock pack to the launcher, reading most of
 * them from a ThemeInterface pack held for the life of one instance. A few values, such as badge
 * text colour and label shadows, are layered: a user preference stored in "theme_settings" wins,
 * and otherwise the pack's value or the hard-coded fallback is used. init() always replaces the
 * shared instance, and get(Context) builds one with DefaultThemePack only if none exists. Because
 * the pack is final, switching themes means calling init() again.
 */
package com.welrovan.smart.android.beta.settings;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;

import com.welrovan.smart.android.beta.theme.LockInterface;
import com.welrovan.smart.android.beta.theme.ThemeInterface;

public class ThemeSettings extends AppSettingsBase {

    /**
     * Replaced by each init() call, so a caller of get() may see a different object after init()
     * runs.
     */
    private static ThemeSettings _instance;
    private final ThemeInterface themePack;
    private Boolean isFolderBg = null;
    /**
     * Caches the pack's answer on first use; clear() does not reset it.
     */
    private Boolean isLight = null;

    /**
     * Private, so instances only come from get(Context) or init().
     */
    private ThemeSettings(Context context, ThemeInterface themePack) {
        super(context, "theme_settings");
        this.themePack = themePack;
    }

    public static ThemeSettings get() {
        return _instance;
    }

    public static ThemeSettings get(Context context) {
        if (_instance == null) {
            _instance = new ThemeSettings(context,  new DefaultThemePack(context));
        }
        return _instance;
    }

    /**
     * A null pack falls back to DefaultThemePack, so themePack is never null for instances created
     * here.
     */
    public static void init(Context context, ThemeInterface themePack) {
        if(themePack == null) {
            _instance = new ThemeSettings(context, new DefaultThemePack(context));
        } else {
            _instance = new ThemeSettings(context, themePack );
        }
    }
    public static void init(Context context) {
        _instance = new ThemeSettings(context, new DefaultThemePack(context));
    }

    /**
     * The boxed Boolean marks "not asked yet" with null, so the pack is queried at most once per
     * instance.
     */
    public boolean isLight() {
        if(this.isLight != null) return this.isLight;
        this.isLight = themePack.isLight();
        return this.isLight;
    }

    /**
     * Keeps the same instance and pack; only stored preferences and the folder flag are reset, and
     * the isLight cache stays.
     */
    public static void clear() {
        if (_instance != null) {
            _instance.resetSettings();
            _instance.isFolderBg = null;
        }
    }

    public int getDrawerAppTextColor() {
        // The second argument is passed to the pack as the colour to use when the pack does not
        // define the key.
        return this.themePack.getColor("drawer_label_text", Color.WHITE);
    }

    public int getWorkspaceAppTextColor() {
        return this.themePack.getColor("workspace_label_text", Color.WHITE);
    }

    public int getPagerAppTextColor() {
        return this.themePack.getColor("pager_label_text", Color.WHITE);
    }

    public int getWorkspaceTextShadow(int defaultColor) {
        return this.themePack.getColor("workspace_label_shadow", defaultColor);
    }

    public int getWidgetAppTextColor() {
        return this.themePack.getColor("widget_label_text", Color.WHITE);
    }

    public int getWidgetAppSecondaryTextColor() {
        return this.themePack.getColor("widget_label_text_secondary", Color.BLACK);
    }

    public int getDrawerAppBgColor() {
        return this.themePack.getColor("drawer_bg", Color.TRANSPARENT);
    }

    public int getDrawerScrollBgOverlayColor() {
        return this.themePack.getColor("scroller_bg_overlay", 0xBFE2E2E2);
    }

    public int getPagerAppBgColor() {
        return this.themePack.getColor("pager_bg", Color.TRANSPARENT);
    }

    public int getWidgetAppBgColor() {
        return this.themePack.getColor("widget_bg", Color.TRANSPARENT);
    }

    public int getDrawerSearchTint() {
        return this.themePack.getColor("drawer_search_tint", Color.WHITE);
    }

    public int getPagerSearchTint() {
        return this.themePack.getColor("pager_search_tint", Color.WHITE);
    }

    public int getFolderTextColor() {
        return this.themePack.getColor("folder_text_label", Color.WHITE);
    }
    public int getFolderGlowColor() {
        return this.themePack.getColor("folder_glow_color", Color.TRANSPARENT);
    }
    public int getBadgeIconColor() {
        return this.themePack.getColor("badge_icon_color", 0xFFFF0000);
    }
    public int getBadgeTextColor() {
        // Stored user colour first; with none stored, the pack's "badge_text_color" is used, and
        // that falls back to the given literal.
        return getInt("pref_badge_textcolor", this.themePack.getColor("badge_text_color", 0xFFFFFFFF));
    }

    public void setBadgeTextColor(int color){
        setInt("pref_badge_textcolor",color);
    }

    public int getOutlineColor() {
        return this.themePack.getColor("app_outline", Color.WHITE);
    }
    public int getScrollerTextColor() {
        return this.themePack.getColor("scoller_text", Color.WHITE);
    }
    public int getScrollerDisabledTextColor() {
        return this.themePack.getColor("scoller_text_disable", Color.GRAY);
    }
    public int getScrollerBgColor() {
        return this.themePack.getColor("scroller_bg", 0x80FFFFFF);
    }
    public int getScrollerSliderTextColor() {
        return this.themePack.getColor("scroller_slider_text", Color.GRAY);
    }

    public boolean isBlurBackgraund() {
        return this.themePack.getBoolean("blur_wallpaper", true);
    }
    /**
     * Reads the same preference key and pack key as isShadowPagerDrawer, so setShadowPagerDrawer
     * changes both results.
     */
    public boolean isShadowAppDrawer() {
        return getBool("pref_isShadowPagerDrawer", this.themePack.getBoolean("pager_lable_is_shadow", false));
    }
    public boolean isShadowPagerDrawer() {
        return getBool("pref_isShadowPagerDrawer", this.themePack.getBoolean("pager_lable_is_shadow", false));
    }

    public void setShadowPagerDrawer(boolean value) {
        setBool("pref_isShadowPagerDrawer",value);
    }

    /**
     * Without a stored choice, workspace labels follow the pack's flag, which defaults to true.
     */
    public boolean isShadowWorkspaceDrawer() {
        return getBool("pref_isShadowWorkspaceDrawer", this.themePack.getBoolean("workspace_lable_is_shadow", true));
    }

    public void setShadowWorkspaceDrawer(boolean value) {
        setBool("pref_isShadowWorkspaceDrawer",value);
    }

    public boolean isShadowScrollerSlider() {
        return getBool("pref_isShadowScrollerSlider",this.themePack.getBoolean("scroller_is_shadow", true));
    }

    /**
     * Setter overload sharing the getter's name; writing this key overrides the pack's
     * "scroller_is_shadow" flag.
     */
    public void isShadowScrollerSlider(boolean value) {
        setBool("pref_isShadowScrollerSlider",value);
    }
    public int getIndicatorNormal() {
        return this.themePack.getColor("indicator_normal", 0x80FFFFFF);
    }

    public int getIndicatorSelected() {
        return this.themePack.getColor("indicator_selected", Color.WHITE);
    }
    public int effectSelectColor() {
        return this.themePack.getColor("effect_select", Color.BLUE);
    }

    public int getBoosterCenterTextColor() {
        return this.themePack.getColor("booster_text", Color.WHITE);
    }

    public int getBoosterColorFill() {
        return this.themePack.getColor("booster_progress_fill", 0xFF0000FF);
    }

    public int getBoosterColorUnFill() {
        return this.themePack.getColor("booster_progress_unfill", Color.WHITE);
    }
    public int getClockTimeColor() {
        return this.themePack.getColor("clock_time", Color.WHITE);
    }

    public int getClockTimeAmColor() {
        return this.themePack.getColor("clock_time_am", Color.WHITE);
    }

    public int getClockTimeShadowColor() {
        return this.themePack.getColor("clock_time_shadow", 0x1F000000);
    }
    public int getClockDateColor() {
        return this.themePack.getColor("clock_date", 0xFFFAFAFA);
    }
    /**
     * The members from here on pass straight through to the pack.
     */
    public Typeface getTypeface() {
        return this.themePack.getTypeface();
    }

    public ThemeInterface getPack() {
        return this.themePack;
    }

    public LockInterface getLockPack() {
        return this.themePack.getLock();
    }

    public boolean hasCustomFolder() {
        return this.themePack.hasCustomFolder();
    }
}
