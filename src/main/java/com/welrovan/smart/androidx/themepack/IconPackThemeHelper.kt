/*
 * Supplies launcher icons styled by an icon pack stored under the app's iconPack directory, in a
 * folder named after the pack. parseIconPack loads iconpack.json from that folder into config.
 * Each icon request then wraps a base drawable in a new IconPackDrawable built from the current
 * config's pack model and type. Mapping XML is read from the same folder. Drawables, bitmaps,
 * typefaces, wallpapers and drawable XML all come from a PackageThemeHelper bound to one fixed
 * package. Until parseIconPack runs, icons use a default IconConfig.
 */
package com.welrovan.smart.androidx.themepack

import android.content.ComponentName
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.util.Log
import android.util.Pair

import com.android.launcher3.LauncherAppState
import com.google.gson.Gson
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils
import com.welrovan.smart.android.beta.utils.Tool
import com.welrovan.smart.androidx.themepack.iconpack.IconConfig

import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.io.InputStream

import org.json.JSONObject
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

class IconPackThemeHelper(context: Context, iconPack: String) :
    BaseThemeHelper(context, iconPack) {

    private var config: IconConfig = IconConfig()
    /**
     * This is the bitmap size from the launcher's device profile. Only getAllAppsIcon reads it,
     * because the other icon methods take their own iconSize parameter, which shadows this field.
     */
    private val iconSize = LauncherAppState.getIDP(mContext).iconBitmapSize
    private val otherHelper = PackageThemeHelper(context, "com.welrovan.smart.android.beta")

    private var baseFileDir: File

    init {

        // The files this helper reads itself, iconpack.json and the mapping XML files, all live in
        // this folder.
        baseFileDir = File(ThemeUtils.getAppDir(context, "iconPack"), iconPack)
    }


    override fun getThemedIcon(
        themePack: ThemePack,
        componentName: ComponentName,
        fallback: Drawable,
        iconSize: Int
    ): Drawable {
        // The drawable is built fresh on each call from the config as it is at that moment, so a
        // later parseIconPack affects only icons requested after it.
        return IconPackDrawable(
            config.iconPack,
            config.type,
            iconSize.toFloat(),
            fallback,
            componentName.packageName,
            mContext
        )
    }

    fun getUserFolderDrawable(pack: ThemePack): IntArray {

        // Index 0 holds the folder background colour and index 1 the stroke colour. A missing
        // background falls back to white and a missing stroke to 0, so an empty colour map yields
        // [Color.WHITE, 0].
        val res = intArrayOf(0, 0)
        try {
            val stroke = pack.mColors["folder_stroke"] ?: 0
            val bg = pack.mColors["folder_bg"] ?: Color.WHITE
            res[0] = bg
            res[1] = stroke
        } catch (e: Exception) {
            Log.e("Error getDrawable", "Failed to folder drawable")
        }
        return res
    }

    fun drawableUserFolder(pack: ThemePack): Drawable? {
        try {
            val stroke = pack.mColors["folder_stroke"] ?: 0
            val bg = pack.mColors["folder_bg"] ?: Color.WHITE
            val padding = 1 * Tool.dp2px(1, mContext)
            // The corner radius is six times the padding. If Tool.dp2px returns 3, the radius is
            // 18 px and any stroke is 3 px wide.
            val iconSize = padding * 6
            // A background of 0 produces no folder shape, and the method returns null.
            if (bg != 0) {
                val gradientDrawable = GradientDrawable()
                gradientDrawable.shape = GradientDrawable.RECTANGLE
                // GradientDrawable takes eight radii as x/y pairs for the four corners, so all
                // corners get the same rounding.
                gradientDrawable.cornerRadii = floatArrayOf(
                    iconSize.toFloat(),
                    iconSize.toFloat(),
                    iconSize.toFloat(),
                    iconSize.toFloat(),
                    iconSize.toFloat(),
                    iconSize.toFloat(),
                    iconSize.toFloat(),
                    iconSize.toFloat()
                )
                gradientDrawable.setColor(bg)
                if (stroke != 0) {
                    gradientDrawable.setStroke(padding, stroke)
                }
                return gradientDrawable
            }
        } catch (e: Exception) {
            Log.e("Error getDrawable", "Failed to folder drawable")
        }
        return null
    }

    override fun getThemedPackageIcon(
        themePack: ThemePack,
        packageName: String,
        fallback: Drawable,
        iconSize: Int
    ): Drawable {
        return IconPackDrawable(
            config.iconPack,
            config.type,
            iconSize.toFloat(),
            fallback,
            packageName,
            mContext
        )
    }

    override fun parseIconPack(factory: ThemePack) {

        // The JSON config is read after parsePackConfig. If iconpack.json is absent, config resets
        // to the defaults.
        parsePackConfig(factory)
        parseJSONFile()

    }

    override fun parseDrawableXml(name: String): Pair<XmlPullParser, InputStream> {
        return otherHelper.parseDrawableXml(name)
    }

    override fun getAllAppsIcon(pack: ThemePack): Drawable {

        // The `!!` throws NullPointerException if the delegate returns null, so the delegate must
        // supply a drawable here. The empty string takes the place of a package name.
        val bitmap = otherHelper.getAllAppsIcon(pack)
        return IconPackDrawable(
            config.iconPack,
            config.type,
            iconSize.toFloat(),
            bitmap!!, "",mContext
        )
    }

    override fun getDrawableId(name: String): Int {
       return otherHelper.getDrawableId(name)
    }


    private fun parseJSONFile() {
        try {
            val file = File(baseFileDir, "iconpack.json")
            Log.e("jsonFile", file.absolutePath)
            val json: JSONObject
            // A missing file resets config to the defaults. A read or JSON syntax failure is
            // caught below and leaves the previous config in place.
            config = if (file.exists()) {
                val text = file.readText()
                Log.e("parseJSONFile", text)
                json = JSONObject(text)
                getIconConfig(json)
            } else {
                IconConfig()
            }


        } catch (e: Exception) {
            e.printStackTrace()
            Log.e("Error", "Failed to get icon pack json file")
        }
    }


    private fun getIconConfig(data: JSONObject): IconConfig {
        try {
            // The JSONObject is turned back into a string for Gson. Any mapping failure yields a
            // default IconConfig instead of an exception.
            return Gson().fromJson(data.toString(), IconConfig::class.java)
        } catch (e: IOException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return IconConfig()
    }

    override fun getWallpaper(wallpaper: String?): Bitmap? {
        return otherHelper.getWallpaper(wallpaper)
    }

    /**
     * The parser is returned together with its open stream so the caller can close the stream
     * after parsing. A missing file raises an IOException, and the method returns null.
     */
    override fun parseXml(name: String?): Pair<XmlPullParser, InputStream>? {
        try {
            val mapFile = File(baseFileDir, "$name.xml")
            val `is` = FileInputStream(mapFile)
            val factory = XmlPullParserFactory.newInstance()
            val parser = factory.newPullParser()
            parser.setInput(`is`, "UTF-8")
            return Pair.create(parser, `is`)
        } catch (e: IOException) {
            Log.e("Error getXml", "IO Error->Failed to get $name", e)
        } catch (e: Exception) {
            Log.e("Error getXml", "Failed to get $name", e)
        }
        return null
    }

    override fun getBitmap(name: String?): Bitmap? {
       return otherHelper.getBitmap(name)
    }

    override fun getDrawable(name: String?): Drawable {
        return otherHelper.getDrawable(name)
    }

    override fun getAppIconDrawable(name: String?): Drawable? {
        return getDrawable(name)
    }

    override fun getTypeface(name: String?): Typeface {
        return otherHelper.getTypeface(name)
    }

}
