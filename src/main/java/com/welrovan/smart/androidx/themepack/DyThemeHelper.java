/*
 * Loads every theme resource from files in a per-theme folder under the app directory for a given
 * package. XML definitions and fonts sit at the folder root and images sit in its "images"
 * subfolder. Each lookup turns a name into a file by trying extensions in a fixed order. A missing
 * file or a failed decode yields null, except for fonts, which fall back to Typeface.DEFAULT. With
 * no packaged resources there are no ids, so getDrawableId always reports 0.
 */
package com.welrovan.smart.androidx.themepack;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
import android.util.Pair;

import com.welrovan.smart.android.beta.theme.utils.ThemeUtils;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.android.beta.dytheme.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class DyThemeHelper extends BaseThemeHelper {
    /**
     * The theme root is <app dir for packageName>/<themeName>.
     */
    protected final File baseFileDir;

    DyThemeHelper(Context context, String themeName,String packageName){
        super(context, themeName);
        File rootDir = ThemeUtils.getAppDir(context,packageName);
        baseFileDir = new File(rootDir,themeName);
    }

    @Override
    public Pair<XmlPullParser, InputStream> parseDrawableXml(String drawable) {
        return parseXml(drawable);
    }

    /**
     * Only "<name>.jpg" in the images folder is tried. A missing file or an undecodable image
     * returns null, and the stream is closed in finally even when decoding fails.
     */
    @Override
   public Bitmap getWallpaper(String wallpaper){
        Bitmap bitmap = null;
        FileInputStream in = null;
        try {
            File imagesFolder = new File(baseFileDir, "images");
            File file = new File(imagesFolder, wallpaper + ".jpg");
            if (!file.exists()) {
                return null;
            }
            in = new FileInputStream(file);
            bitmap = BitmapFactory.decodeStream(in);
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            Utils.closeSilently(in);
        }
        return bitmap;
    }

    /**
     * Opens "<name>.xml" at the theme root and returns the parser together with its stream, so the
     * caller owns the stream and closes it after parsing. A missing file or a parser setup error
     * returns null.
     */
    @Override
    public Pair<XmlPullParser, InputStream> parseXml(String drawable) {
        try {
            File file = new File(baseFileDir, drawable + ".xml");
            FileInputStream in = new FileInputStream(file);
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setInput(in, "UTF-8");
            return Pair.create(parser,in);
        } catch (IOException | XmlPullParserException e) {
            Log.e("Error getXml","Failed to get "+drawable);
        }
        return null;
    }
    /**
     * Decodes the first existing candidate from getImageFile; it returns null when no file exists
     * or decoding fails.
     */
    @Override
    Bitmap getBitmap(String drawable) {
        try{
            File pathToFolder = getImageFile(drawable);
            if (pathToFolder!=null) return BitmapFactory.decodeFile(pathToFolder.getAbsolutePath());
        } catch (Exception e) {
            Log.e("Error getBitmap","Failed to get bitmap "+drawable);
        }
        return null;
    }

    /**
     * Builds a rounded rectangle with a 1dp stroke and a corner radius six times that stroke.
     * colors[0] is the fill and colors[1] is the stroke. For example, if dp2px returns 3, the
     * stroke is 3px and the radius is 18px. A zero in either color, including fully transparent
     * black, returns null, and so does any exception.
     */
    public Drawable drawableUserFolder(String drawable) {
        try{
            int strokeSize = Tool.dp2px(1, mContext);
            int radius = strokeSize * 6;
            int [] colors;
            colors = getUserFolderDrawable(drawable);
            if (colors[0]!=0&&colors[1]!=0){
                GradientDrawable gradientDrawable = new GradientDrawable();
                gradientDrawable.setShape(GradientDrawable.RECTANGLE);
                gradientDrawable.setCornerRadii(new float[]{radius, radius, radius, radius, radius, radius, radius, radius});
                gradientDrawable.setColor(colors[0]);
                gradientDrawable.setStroke(strokeSize, colors[1]);
                return gradientDrawable;
            }
        } catch (Exception e) {
            Log.e("Error getDrawable","Failed to get drawable "+drawable);
        }
        return null;
    }

    /**
     * Tries "<img>.png", "<img>.jpg", "<img>.webp" and then the bare name, and the first existing
     * file wins. For example, if both app_mail.png and app_mail.jpg exist, the png is returned; it
     * returns null when none exist.
     */
    private File getImageFile(String img) {
        File filDrawable;
        try {
            File imagesFolder = new File(baseFileDir, "images");
            filDrawable = new File(imagesFolder, img + ".png");
            if (!filDrawable.exists()) {
                filDrawable = new File(imagesFolder, img + ".jpg");
            }
            if (!filDrawable.exists()) {
                filDrawable = new File(imagesFolder, img + ".webp");
            }
            if (!filDrawable.exists()) {
                filDrawable = new File(imagesFolder, img);
            }
            if(filDrawable.exists()){
                return filDrawable;
            }
        } catch (Exception e) {
            Log.e("Error getBitmap", "Failed to get bitmap "+img);
        }
        return null;
    }

    @Override
    public Drawable getAppIconDrawable(String iconCode) {
        return getDrawable(iconCode);
    }

    /**
     * When the exact name has no file, two names have aliases: "app_x" falls back to "app_twitter"
     * and "app_whatsappbiz" falls back to "app_whatsapp_biz". Every other missing name returns
     * null.
     */
    @Override
    public Drawable getDrawable(String img) {
        try{
            File filDrawable = getImageFile(img);
            if (filDrawable!=null){
                return Drawable.createFromPath(filDrawable.getAbsolutePath());
            }else {
                if (img.equals("app_x")){
                    File pathToFolder = getImageFile("app_twitter");
                    if (pathToFolder!=null) return Drawable.createFromPath(pathToFolder.getAbsolutePath());
                }else {
                    if (img.equals("app_whatsappbiz")){
                        File pathToFolder = getImageFile("app_whatsapp_biz");
                        if (pathToFolder!=null) return Drawable.createFromPath(pathToFolder.getAbsolutePath());
                      }
                    }
                }
        } catch (Exception e) {
            Log.e("Error getDrawable","Failed to get bitmap "+img);
        }
        return null;
    }

    /**
     * Tries the bare name at the theme root, then ".ttf", ".otf" and ".ttc". It returns
     * Typeface.DEFAULT rather than null when nothing is found or loading fails.
     */
    @Override
   Typeface getTypeface(String fontFamily) {
        try {
            File fontFile = new File(baseFileDir,fontFamily);
            if(!fontFile.exists()){
                fontFile = new File(baseFileDir,fontFamily+".ttf");
            }

            if (!fontFile.exists()){
                fontFile = new File(baseFileDir,fontFamily+".otf");
            }
            if (!fontFile.exists()){
                fontFile = new File(baseFileDir,fontFamily+".ttc");
            }

            if (fontFile.exists()) return Typeface.createFromFile(fontFile.getAbsolutePath());

        } catch (Exception e) {
            Log.e("Error getTypeface","Failed to get typeface "+fontFamily);
        }
        return Typeface.DEFAULT;
    }

    @Override
    public int getDrawableId(String img) {
        return 0;
    }
}
