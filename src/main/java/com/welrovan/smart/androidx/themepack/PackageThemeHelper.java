/*
 * Resolves drawables, bitmaps, fonts and XML from the resources of the installed package named by
 * iconPack. Most lookups first call getResource, which asks the PackageManager for that package's
 * Resources and otherwise falls back to the host app's own Resources. The static getDrawableId
 * then turns a resource name into an id. Failures are absorbed into 0, null, a pair of nulls or
 * Typeface.DEFAULT rather than thrown. XML comes from a compiled xml resource or from an assets
 * file, and the returned Pair carries a stream only when the caller has to close it.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.Pair;

import com.welrovan.smart.android.beta.dytheme.utils.Utils;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PackageThemeHelper extends BaseThemeHelper {
    public PackageThemeHelper(Context context, String iconPack) {
        super(context, iconPack);
    }

    @Override
    public int getDrawableId(String name) {
        return getDrawableId(getResource(), iconPack, name);
    }

    /**
     * Builds a new Resources lookup on every call. When the package is not installed, the
     * exception is printed and the host app's Resources are returned, while callers keep passing
     * iconPack as the package to search.
     */
    private Resources getResource() {
        try {
            return mContext.getPackageManager().getResourcesForApplication(iconPack);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mContext.getResources();
    }

    @Override
    public Drawable getAppIconDrawable(String packageName) {
        return getDrawable(packageName);
    }


    @Override
    public Drawable getDrawable(String packageName) {
        int id;
        try {
            id = getDrawableId(getResource(), iconPack, packageName);
            // Two names have a second try when their id is 0: "app_x" falls back to the pack's
            // "app_twitter" and "app_whatsappbiz" to "app_whatsapp_biz". Any other id, including
            // 0, goes straight to PackageManager.getDrawable.
            if (packageName.equals("app_x") && id == 0) {
                return mContext.getPackageManager().getDrawable(iconPack, getDrawableId(getResource(), iconPack, "app_twitter"), null);
            } else if (id == 0 && packageName.equals("app_whatsappbiz")) {
                return mContext.getPackageManager().getDrawable(iconPack, getDrawableId(getResource(), iconPack, "app_whatsapp_biz"), null);
            } else {
                return mContext.getPackageManager().getDrawable(iconPack, id, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when a lookup above threw.
        return null;
    }

    @Override
    Typeface getTypeface(String font) {
        Typeface typeface = Typeface.DEFAULT;
        try {
            if (font == null) {
                return Typeface.DEFAULT;
            }
            typeface = Typeface.createFromAsset(getResource().getAssets(), font);
        } catch (Exception e) {
            return Typeface.DEFAULT;
        }
        return typeface;
    }

    @Override
    Bitmap getBitmap(String name) {
        InputStream inputStreamB = null;
        try {
            Resources rsc = getResource();
            int id = getDrawableId(rsc, iconPack, name);
            if (id == 0) return null;
            inputStreamB = rsc.openRawResource(id);
            return BitmapFactory.decodeStream(inputStreamB);
        } catch (Exception e) {
            return null;
        } finally {
            Utils.closeSilently(inputStreamB);
        }
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseDrawableXml(String name) {
        // The name must be a drawable resource. The stream half of the pair is always null because
        // the PackageManager supplies the compiled parser.
        int id = getDrawableId(name);
        if (id == 0) return null;
        XmlPullParser parser = mContext.getPackageManager().getXml(iconPack, id, null);
        return Pair.create(parser, null);
    }

    @Override
    public Bitmap getWallpaper(String name) {
        InputStream inputStreamB = null;
        try {
            int id = getDrawableId(name);
            if (id == 0) return null;
            inputStreamB = getResource().openRawResource(id);
            return BitmapFactory.decodeStream(inputStreamB);
        } catch (Exception e) {
            return null;
        } finally {
            Utils.closeSilently(inputStreamB);
        }
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseXml(String name) {
        PackageManager pm = mContext.getPackageManager();
        try {
            Resources rsc = pm.getResourcesForApplication(iconPack);
            if (rsc.getIdentifier(name, "xml", iconPack) == 0) {
                InputStream in = rsc.getAssets().open(name + ".xml");
                try {
                    XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
                    xml.setInput(in, "UTF-8");
                    return Pair.create(xml, in);
                } catch (XmlPullParserException e) {
                    // Closes the stream before rethrowing, because the catch below only logs and
                    // cannot reach it.
                    Utils.closeSilently(in);
                    throw e;
                }
            }
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            Log.e("Error getXml", "Failed to get " + name);
            // On any failure this returns a pair of two nulls, not null itself.
            return Pair.create(null, null);
        }
        // Reached only when an xml resource exists; getXml looks its id up again, and no stream is
        // returned.
        XmlPullParser parser = getXml(pm, iconPack, name);
        return Pair.create(parser, null);
    }


    /**
     * Tries a typed lookup first, then a fully qualified name. For example, pkg "a.b" and name
     * "icon" become "a.b:drawable/icon". Returns 0 when rsc is null or neither lookup matches.
     */
    public static int getDrawableId(Resources rsc, String pkg, String name) {
        if (rsc == null) {
            return 0;
        }
        int id = rsc.getIdentifier(name, "drawable", pkg);
        if (id <= 0) {
            String res_name = pkg + ":drawable/" + name;
            id = rsc.getIdentifier(res_name, null, null);
        }
        return id;
    }

    /**
     * Prefers a compiled xml resource and otherwise parses name + ".xml" from assets. That asset
     * stream stays inside the parser and is never handed back to the caller. Any failure is logged
     * and null is returned.
     */
    public static XmlPullParser getXml(final PackageManager pm, final String pkg, final String name) {
        try {
            final Resources rsc = pm.getResourcesForApplication(pkg);
            final int id = rsc.getIdentifier(name, "xml", pkg);
            if (id != 0) {
                return pm.getXml(pkg, id, null);
            }
            XmlPullParser xml = XmlPullParserFactory.newInstance().newPullParser();
            xml.setInput(rsc.getAssets().open(name + ".xml"), "UTF-8");
            return xml;
        } catch (PackageManager.NameNotFoundException | IOException | XmlPullParserException e) {
            Log.e("Error getXml", "Failed to get " + name);
        }
        return null;
    }

}
