/*
 * Loads theme and icon-pack data and composites themed launcher icons from it. A static factory
 * picks a concrete helper from the pack name and a settings string. Subclasses supply the raw
 * sources: bitmaps, drawables, typefaces and XML parsers paired with their input streams. This
 * base class parses the config, appfilter and lockscreen XML into the maps of a ThemePack or
 * LockPack, and draws icons by layering a back image, the masked app icon and an overlay.
 * parseIconPack runs config parsing before appfilter parsing, and the icon-drawing methods read
 * the scale, offsets, mask and shade that this parsing stores.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import com.android.launcher3.Utilities;
import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.android.beta.theme.blur.BlurImageTask;
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.utils.ListUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public abstract class BaseThemeHelper {

    /**
     * File names handed to parseXml; each subclass resolves them against its own storage.
     */
    public static final String CONFIG = "config";
    public static final String APP_FILTER = "appfilter";
    /**
     * Pack names with this prefix can resolve to a DyThemeHelper even when the settings string is
     * not "dy_theme".
     */
    public static final String DIY_THEME_STARTS = "_";

    /**
     * Checks only that an entry named after the pack exists under the app's "theme" directory; its
     * contents are not checked.
     */
    public static boolean hasDynamicTheme(Context mContext, String packName) {
        File themeDir = ThemeUtils.getAppDir(mContext, "theme");
        File d = new File(themeDir, packName);
        return d.exists();
    }

    public static boolean hasDynamicIconPack(Context mContext, String packName) {
        File themeDir = ThemeUtils.getAppDir(mContext, "iconPack");
        File d = new File(themeDir, packName);
        return d.exists();
    }

    /**
     * afterSettings must not be null. Java evaluates && before ||, so the else branch yields a
     * DyThemeHelper only when (afterSettings is "dy_theme" or the name starts with "_") and the
     * theme directory exists. For example, "_mine" with "default" settings and theme/_mine present
     * gives a DyThemeHelper. Every other case gives a PackageThemeHelper, which falls back to this
     * app's own package when the named package is not installed.
     */
    public static BaseThemeHelper getThemeHelperInstance(Context mContext, String packName, String afterSettings) {
        BaseThemeHelper helper;
        if (afterSettings.equals("dy_iconpack") && hasDynamicIconPack(mContext, packName)) {
            helper = new IconPackThemeHelper(mContext, packName);
        } else {
            if (!(afterSettings.equals("dy_theme")) && !packName.startsWith(BaseThemeHelper.DIY_THEME_STARTS)
                    || !BaseThemeHelper.hasDynamicTheme(mContext, packName)) {
                if (!Tool.isPackageInstalled(mContext, packName)) {
                    packName = mContext.getPackageName();
                }
                helper = new PackageThemeHelper(mContext, packName);
            } else {
                helper = new DyThemeHelper(mContext, packName, "theme");
            }
        }
        return helper;
    }

    protected final Context mContext;
    protected final String iconPack;

    private AtomicBoolean aBoolean = new AtomicBoolean(false);

    /**
     * Package-private, so concrete helpers are created only in this package, such as through the
     * factory above.
     */
    BaseThemeHelper(Context context, String iconPack) {
        this.mContext = context;
        this.iconPack = iconPack;
        this.aBoolean.set(false);
    }

    abstract Bitmap getBitmap(String key);

    public abstract Bitmap getWallpaper(String name);

    public abstract Drawable getDrawable(String name);

    public abstract int getDrawableId(String name);

    abstract Typeface getTypeface(String path);

    /**
     * Callers treat a null pair or a null parser as "file absent". They close the stream in a
     * finally block once parsing ends.
     */
    public abstract Pair<XmlPullParser, InputStream> parseXml(String fileName);

    public abstract Pair<XmlPullParser, InputStream> parseDrawableXml(String fileName);

    /**
     * Reads the "all_apps" entry that parsePackConfig stores in mDrawablesMap, so the config must
     * be parsed first. Returns null when the key is missing.
     */
    public Drawable getAllAppsIcon(ThemePack pack) {
        if (pack.mDrawablesMap.containsKey("all_apps")) {
            String s = pack.mDrawablesMap.get("all_apps");
            return getAppIconDrawable(s);
        }
        return null;
    }

    public abstract Drawable getAppIconDrawable(String s);

    // Returns {solid color, stroke color} read from the drawable xml
    final int[] getUserFolderDrawable(String fileName) {
        // Index 0 is the solid color and index 1 is the stroke color. 0 (fully transparent) stays
        // in place for any color that is missing or not written as "#...".
        int[] colors = new int[]{0, 0};
        Pair<XmlPullParser, InputStream> pair = parseDrawableXml(fileName);
        if (pair == null) {
            return colors;
        }
        XmlPullParser parser = pair.first;
        if (parser == null) {
            return colors;
        }
        try {
            while ((parser.next()) != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }

                String name = parser.getName();

                switch (name) {
                    case "solid":
                        // Takes the first attribute by position, not by name, so the XML must list
                        // the color first on <solid>.
                        String color = parser.getAttributeValue(0);
                        if (color.startsWith("#")) {
                            colors[0] = Color.parseColor(color);
                        }
                        break;
                    case "stroke":
                        // Stroke tags usually carry a width as well, so the second attribute is
                        // tried when the first is not a color. For example, width="2dp" then
                        // color="#FF0000" fails at index 0 and sets colors[1] from index 1.
                        color = parser.getAttributeValue(0);
                        if (!color.startsWith("#")) {
                            color = parser.getAttributeValue(1);
                            if (color.startsWith("#")) {
                                colors[1] = Color.parseColor(color);
                            }
                        } else {
                            colors[1] = Color.parseColor(color);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            return colors;
        } finally {
            try {
                // Runs on every exit path, so the stream from parseDrawableXml is released even
                // after an error.
                if (pair.second != null)
                    pair.second.close();
            } catch (Exception err) {
                // Ignore
            }
        }
        return colors;
    }

    /**
     * Scales with filtering on, so the mask edges stay smooth when the source bitmap size differs
     * from the icon size.
     */
    private static Bitmap getResizedBitmap(Bitmap bm, int newWidth, int newHeight) {
        return Bitmap.createScaledBitmap(bm, newWidth, newHeight, true);
    }

    private static final String LOCKSCREEN = "lockscreen";

    /**
     * Errors thrown by parser.next() propagate to the caller and leave the pack unchanged. Errors
     * inside a single tag are swallowed, and that tag is skipped.
     */
    final void loadLockPack(LockPack pack) throws Exception {

        Pair<XmlPullParser, InputStream> pair = parseXml(LOCKSCREEN);
        if (pair == null) {
            return;
        }
        XmlPullParser parser = pair.first;
        // Values are gathered in local maps and copied into the pack only after the whole document
        // parses, so a broken file never leaves the pack half-updated.
        Map<String, String> iconsMap = new HashMap<>();
        Map<String, Integer> colorsMap = new HashMap<>();
        Map<String, String> drawableMaps = new HashMap<>();
        String tFontName = null, dFontName = null;
        try {
        while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
            if (parser.getEventType() != XmlPullParser.START_TAG) {
                continue;
            }
            String name = parser.getName();
            try {

                switch (name) {
                    case "time":
                        tFontName = parser.getAttributeValue(null, "font");
                        break;
                    case "date":
                        dFontName = parser.getAttributeValue(null, "font");
                        break;
                    case "drawable":
                        drawableMaps.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                        break;
                    case "bitmap":
                        iconsMap.put(parser.getAttributeValue(null, "name"), parser.getAttributeValue(null, "value"));
                        break;
                    case "color":
                        name = parser.getAttributeValue(null, "name");
                        String color = parser.getAttributeValue(null, "value");
                        // Values that do not start with "#" are skipped. A missing value throws
                        // inside the per-tag try and is ignored.
                        if (color.startsWith("#")) {
                            colorsMap.put(name, Color.parseColor(color));
                        }
                        break;
                }
            } catch (Exception err) {
                // ignore
            }
        }

        // Typefaces are resolved only when a font attribute appeared. Otherwise the pack keeps
        // whatever typefaces it already held.
        if (tFontName != null)
            pack.mTimeTypeface = getTypeface(tFontName);

        if (dFontName != null) {
            // When date and time name the same font, the already-loaded Typeface object is reused
            // instead of being loaded a second time.
            if (dFontName.equals(tFontName)) {
                pack.mDateTypeface = pack.mTimeTypeface;
            } else {
                pack.mDateTypeface = getTypeface(dFontName);
            }
        }

        // Old entries are dropped, so keys missing from the new file do not survive from an
        // earlier pack.
        pack.mDrawableMaps.clear();
        pack.mColorsMap.clear();
        pack.mIconsMap.clear();
        pack.mDrawableMaps.putAll(drawableMaps);
        pack.mColorsMap.putAll(colorsMap);
        pack.mIconsMap.putAll(iconsMap);
        } finally {
        try {
            if (pair.second != null)
                pair.second.close();
        } catch (Exception err) {
            // Ignore
        }
        }
    }

    /**
     * Parses config first, then appfilter tags, then the local component mappings. A missing
     * appfilter returns before the local mappings are read. An IOException while reading appfilter
     * also skips them, but an XmlPullParserException does not.
     */
    protected void parseIconPack(ThemePack subject) {
        parsePackConfig(subject);
        try {

            String pName = mContext.getPackageName();

            boolean nextLevel = pName.contains("example") || pName.endsWith("beta");
            Pair<XmlPullParser, InputStream> pair = parseXml(APP_FILTER);
            if (pair == null) {
                return;
            }
            XmlPullParser parser = pair.first;
            if (parser != null) {
                try {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    switch (name) {
                        // Replaces the whole list of back-image names. getDefaultDrawable later
                        // draws one of them behind each icon.
                        case "iconback":
                            try {
                                List<String> baseImg = CustomIconUtils.getBaseImg(parser);
                                subject.baseIds.clear();
                                subject.baseIds.addAll(baseImg);
                            } catch (Exception e) {
                            }
                            break;
                        // The mask is stored as a resolved drawable. It later clips the icon
                        // through DST_IN compositing.
                        case "iconmask":
                            try {
                                subject.mask = getDrawable(CustomIconUtils.getImg(parser));
                            } catch (Exception e) {
                            }
                            break;
                        case "iconupon":
                            try {
                                subject.shade = getDrawable(CustomIconUtils.getImg(parser));
                            } catch (Exception e) {
                            }
                            break;
                        // scale, offsetX and offsetY are fractions of the icon size, used when
                        // placing the icon inside the mask. A value that fails to parse leaves the
                        // previous value in place.
                        case "scale":
                            try {
                                subject.scale = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "offsetX":
                            try {
                                subject.offsetX = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "offsetY":
                            try {
                                subject.offsetY = Float.parseFloat(parser.getAttributeValue(null, "factor"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case "wallpaper":
                            try {
                                subject.wallpaperName = parser.getAttributeValue(null, "drawable");
                            } catch (Exception e) {
                            }
                            break;
                        case "font":
                            try {
                                subject.font = parser.getAttributeValue(null, "typeface");
                            } catch (Exception e) {
                            }
                            break;
                        case "fontwidget":
                            try {
                                subject.fontW = parser.getAttributeValue(null, "typeface");
                            } catch (Exception e) {
                            }
                            break;
                        case "fontwidgetDate":
                            try {
                                subject.fontWDate = parser.getAttributeValue(null, "typeface");
                            } catch (Exception e) {
                            }
                            break;
                        case "light":
                            try {
                                subject.isLight = Boolean.parseBoolean(parser.getAttributeValue(null, "value"));
                                Log.e("updated:", "factory.isLight:" + subject.isLight);
                            } catch (Exception e) {
                                //ignore
                            }
                            break;
                    }
                }
                } catch (XmlPullParserException e) {
                    e.printStackTrace();
                } finally {
                try {
                    if (pair.second != null)
                        pair.second.close();
                } catch (IOException e) {
                }
                }
            }
            parseLocalIconsPack(subject, nextLevel);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing config returns before the maps are cleared, so earlier values stay. An error
     * partway through leaves the maps with only the entries parsed up to that point.
     */
    protected final void parsePackConfig(ThemePack subject) {
        try {
            Pair<XmlPullParser, InputStream> pair = parseXml(CONFIG);
            if (pair == null) {
                return;
            }
            XmlPullParser parser = pair.first;

            subject.mColors.clear();
            subject.mDrawablesMap.clear();
            subject.mBooleanMaps.clear();
            subject.mBitmapMap.clear();
            try {
            while (parser != null && parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() != XmlPullParser.START_TAG) {
                    continue;
                }
                String name;
                try {
                    name = parser.getName();

                    String key = parser.getAttributeValue(null, "name");
                    String value = parser.getAttributeValue(null, "value");
                    // Values are trimmed so that padding such as " #FF0000 " still passes the
                    // length check on colors.
                    if (value != null)
                        value = value.trim();
                    // All tags read the same name/value attributes. For duplicate names the last
                    // one wins, and unknown tags are ignored.
                    switch (name) {
                        default:
                            break;
                        case "drawable":
                            subject.mDrawablesMap.put(key, value);
                            break;
                        case "bitmap":
                            subject.mBitmapMap.put(key, value);
                            break;
                        case "color":
                            // Accepts only "#RRGGBB" (7 chars) or "#AARRGGBB" (9 chars). Short
                            // forms such as "#FFF" are skipped, not passed on to parseColor.
                            if (value != null && value.startsWith("#") && (value.length() == 7 || value.length() == 9)) {
                                subject.mColors.put(key, Color.parseColor(value));
                            }
                            break;
                        case "bool":
                            if (value != null) {
                                // Only literal true/false (any case) are stored. Values such as
                                // "yes" or "1" leave the key absent, not false.
                                if (value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false")) {
                                    subject.mBooleanMaps.put(key, Boolean.parseBoolean(value));
                                }
                            }
                            break;
                    }

                } catch (Exception err) {
                    // ignore
                }
            }
            } finally {
            try {
                if (pair.second != null)
                    pair.second.close();
            } catch (IOException e) {
            }
            }
        } catch (Exception err) {
            //ignore xml error while reading.
        }
    }

    /**
     * Reads the appfilter of one fixed installed package and maps components to drawable names
     * ("item") or calendar prefixes ("calendar"). These maps are not cleared here, so entries from
     * earlier calls remain, and a component listed twice keeps its last value.
     */
    final void parseLocalIconsPack(ThemePack subject, boolean nextLevel) {
        XmlPullParser parser = null;
        try {

            PackageManager packageManager = mContext.getPackageManager();
            String packName = "com.welrovan.smart.android.beta";
            parser = PackageThemeHelper.getXml(packageManager, packName, APP_FILTER);
            if (parser != null) {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    if (parser.getEventType() != XmlPullParser.START_TAG) {
                        continue;
                    }
                    String name = parser.getName();
                    boolean isCalendar = name.equals("calendar");
                    if(isCalendar || name.equals("item")) {

                        String key = parser.getAttributeValue(null, "component");
                        String value = parser.getAttributeValue(null, isCalendar ? "prefix" : "drawable");

                        if (key != null && value != null) {

                            // Only keys in the "ComponentInfo{pkg/cls}" form are used. Any other
                            // key form is skipped.
                            if (key.startsWith("ComponentInfo{") && key.endsWith("}")) {

                                // 14 is the length of "ComponentInfo{". For example,
                                // "ComponentInfo{com.foo/com.foo.Main}" becomes
                                // "com.foo/com.foo.Main".
                                key = key.substring(14, key.length() - 1);

                                // unflattenFromString returns null when there is no "/", and such
                                // entries are dropped.
                                ComponentName info = ComponentName.unflattenFromString(key);
                                if (info != null) {
                                    if(isCalendar) {
                                        subject.packCalendars.put(info, value);
                                    } else {
                                        subject.packComponents.put(info, value);
                                    }
                                }

                            }

                        }

                    }


                }
            }

        } catch (XmlPullParserException | IOException e) {
            e.printStackTrace();
        } finally {
            // The parser is closed when it is a resource parser, even after a parse error.
            if (parser instanceof XmlResourceParser) ((XmlResourceParser) parser).close();
        }
    }

    /**
     * A size of 0 falls back to 192 px. Calendar mappings are checked before plain component
     * mappings, and the drawable is looked up through the pack's own helper.
     */
    protected Drawable getThemedIcon(ThemePack subject, ComponentName component, Drawable drawable, int size) {
        size = (size == 0 ? 192 : size);
        Drawable b = null;
        if (subject.packCalendars.containsKey(component)) {
            // The current day of month is appended to the prefix. For example, prefix "calendar_"
            // on the 5th resolves "calendar_5", so the icon changes daily.
            b = subject.getThemeHelper().getAppIconDrawable(subject.packCalendars.get(component) + Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
        } else if(subject.packComponents.containsKey(component)) {
            b = subject.getThemeHelper().getAppIconDrawable(subject.packComponents.get(component));
        }

        // When nothing is mapped or the lookup returns null, the icon is composited. The fixed
        // package gets the built-in base, mask and overlay, and any other pack gets its own back,
        // mask and shade.
        if (b == null) {
            if(subject.iconPack.equals("com.welrovan.smart.android.beta")) {
                b = getOriginalDrawable(drawable, size);
            } else {
                b = getDefaultDrawable(subject, drawable, size);
            }
        }
        return b;
    }

    /**
     * Unlike getThemedIcon, this does no component lookup and always composites the given
     * drawable.
     */
    protected Drawable getThemedPackageIcon(ThemePack subject, String packageName, Drawable drawable, int size) {
        size = (size == 0 ? 192 : size);
        if (subject.iconPack.equals("com.welrovan.smart.android.beta")) {
            return getOriginalDrawable(drawable, size);
        } else {
            return getDefaultDrawable(subject, drawable, size);
        }
    }

    /**
     * Layers bottom to top: one back image, the scaled and masked icon, then the shade overlay,
     * all at size × size.
     */
    private Drawable getDefaultDrawable(ThemePack mPack, Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable d = ListUtils.INSTANCE.resizeDrawable(drawable, size);
        d.setBounds(0, 0, size, size);
        if (!mPack.baseIds.isEmpty()) {

            // With several back images, a new random pick is made on every call, so repeated calls
            // for the same app can give different backs.
            int i = mPack.baseIds.size() == 1 ? 0 : new Random().nextInt(mPack.baseIds.size());
            Drawable theme = mPack.getDrawable(mPack.baseIds.get(i));
            if (theme != null) {
                // mutate() gives this drawable its own state, so the changes made here do not
                // carry over to other users of the pack's drawable.
                theme = theme.mutate();
                theme.setBounds(0, 0, size, size);
                theme.draw(canvas);
            }
        }

        // getMaskedIcon sets the icon's bounds again from scale and offsets, replacing the bounds
        // set just above.
        Drawable masked = new BitmapDrawable(mContext.getResources(), getMaskedIcon(mPack, d, size));
        masked.setBounds(0, 0, size, size);
        masked.draw(canvas);
        // The shade is drawn last, so it lies over both the back image and the icon.
        if (mPack.shade != null) {
            Drawable shade = mPack.shade.mutate();
            shade.setBounds(0, 0, size, size);
            shade.draw(canvas);
        }
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * Loaded once from app resources on first use, then reused for every later icon this helper
     * draws.
     */
    private Drawable originalMask, originalOverlay;

    /**
     * Builds the built-in style. On Android O and later, an adaptive icon's own background is used
     * as the base; otherwise the app's bundled base drawable is used.
     */
    private Drawable getOriginalDrawable(Drawable drawable, int size) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Drawable d = ListUtils.INSTANCE.resizeDrawable(drawable, size);
        d.setBounds(0, 0, size, size);

        Drawable theme;
        if(Utilities.ATLEAST_O && (drawable instanceof AdaptiveIconDrawable)) {
            theme = ((AdaptiveIconDrawable) drawable).getBackground();
        } else {
            theme = mContext.getDrawable(R.drawable.base);
        }

        if(originalMask == null) originalMask = mContext.getDrawable(R.drawable.mask);
        if(originalOverlay == null) originalOverlay = mContext.getDrawable(R.drawable.overlay);

        // The base and the icon are drawn together and then clipped by the built-in mask before
        // the overlay goes on top.
        Drawable masked = new BitmapDrawable(mContext.getResources(), getOriginalMaskedIcon(d, theme, size, size));
        masked.setBounds(0, 0, size, size);
        masked.draw(canvas);
        if (originalOverlay != null) {
            Drawable shade = originalOverlay.mutate();
            shade.setBounds(0, 0, size, size);
            shade.draw(canvas);
        }
        return new BitmapDrawable(mContext.getResources(), bitmap);
    }

    /**
     * Places the icon at scale × size, centered or offset, then clips it with the pack mask. In
     * the offset case, the right and bottom edges are computed as size × (offset + scale).
     */
    private Bitmap getMaskedIcon(ThemePack mPack, Drawable icon, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        Drawable tmpIcon = icon;

        float p = (float) width * mPack.scale;
        float p1 = (float) height * mPack.scale;

        // Centers the scaled icon. For example, width 192 and scale 0.8 give p = 153.6 and x =
        // 19.2, so the bounds are about 19..172.
        float x = ((float) width - p) / 2,
                y = ((float) height - p1) / 2;

        if (mPack.offsetX > 0. || mPack.offsetY > 0.) {
            tmpIcon.setBounds(
                    (int) ((float) width * mPack.offsetX),
                    (int) ((float) height * mPack.offsetY),
                    (int) ((float) width * (mPack.offsetX + mPack.scale)),
                    (int) ((float) height * (mPack.offsetY + mPack.scale))
            );
        } else {
            tmpIcon.setBounds((int) x, (int) y, (int) (p + x), (int) (p1 + y));
        }

        tmpIcon.draw(canvas);

        // DST_IN keeps the icon pixels only where the mask is opaque. A mask failure is ignored,
        // and the icon is returned unclipped.
        if (mPack.mask != null) {
            try {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Drawable mask = mPack.mask.mutate();
                mask.setBounds(0, 0, width, height);
                canvas.drawBitmap(getResizedBitmap(BlurImageTask.Companion.drawableToBitmap(mask), width, height), 0, 0, paint);
                paint.setXfermode(null);
            } catch (Exception ignored) {

            }

        }
        return bitmap;
    }

    /**
     * Three-argument variant used by getDefaultDrawable. The icon is scaled by the pack's scale,
     * placed by offset or centered, and then clipped by the pack mask.
     */
    private Bitmap getMaskedIcon(ThemePack mPack, Drawable drawable, int size) {

        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        float p = (float) size * mPack.scale;
        float p1 = (float) size * mPack.scale;

        // A positive value in either offset switches to offset placement. A zero offset on the
        // other axis then aligns that axis to the edge instead of centering it.
        if (mPack.offsetX > 0. || mPack.offsetY > 0.) {
            // Offsets are fractions of size truncated to int. For example, size 192, offsetX 0.1
            // and scale 0.8 give x = 19 and right = (int)(19 + 153.6) = 172.
            int x = (int) ((float) size * mPack.offsetX),
                    y = (int) ((float) size * mPack.offsetY);
            drawable.setBounds(x, y, (int) ((float) x + p), (int) ((float) y + p1));
            aBoolean.getAndSet(true);

        } else {
            // For example, size 192 and scale 0.8 give x = y = 19.2, so the bounds are (19, 19,
            // 172, 172) after truncation.
            float x = ((float) size - p) / 2,
                    y = ((float) size - p1) / 2;
            drawable.setBounds((int) x, (int) y, (int) (p + x), (int) (p1 + y));
            aBoolean.getAndSet(true);
        }

        drawable.draw(canvas);

        if (mPack.mask != null) {
            try {
                Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
                Drawable mask = mPack.mask.mutate();
                mask.setBounds(0, 0, size, size);

                // The mask is rendered to a size × size bitmap so that it covers the whole canvas
                // when drawn at 0,0.
                Bitmap b = ListUtils.INSTANCE.resizeDrawableToBitmap(mask, size);

                canvas.drawBitmap(b, 0, 0, paint);
                paint.setXfermode(null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Draws the base and then the icon, both filling the whole bitmap. The built-in mask then
     * trims both together, so the base never shows outside the mask shape.
     */
    private Bitmap getOriginalMaskedIcon(Drawable tmpIcon, Drawable base, int width, int height) {

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas();
        canvas.setBitmap(bitmap);

        if(base != null) {
            base.setBounds(0, 0, width, height);
            base.draw(canvas);
        }

        tmpIcon.setBounds(0, 0, width, height);
        tmpIcon.draw(canvas);

        // When the mask resource failed to load, the square composite of base and icon is returned
        // without clipping.
        if (originalMask != null) {
            Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
            paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            Drawable mask = originalMask;
            mask.setBounds(0, 0, width, height);
            canvas.drawBitmap(getResizedBitmap(BlurImageTask.Companion.drawableToBitmap(mask), width, height), 0, 0, paint);
            paint.setXfermode(null);
        }
        return bitmap;
    }

}
