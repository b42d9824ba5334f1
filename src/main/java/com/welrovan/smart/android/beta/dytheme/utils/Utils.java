/*
 * Reads an XML config from another installed package and turns its color and bool entries into two
 * maps. getXml looks up the package's resources and prefers a compiled xml resource with the given
 * name. When there is none, it reads the asset "<name>.xml" fully into memory and feeds it to a
 * new pull parser. parseAppConfig always asks for "config", walks the parser's start tags and
 * returns a Pair of colors and booleans. closeSilently closes the asset stream.
 */
package com.welrovan.smart.android.beta.dytheme.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Log;
import android.util.Pair;
import android.util.Xml;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class Utils {

    /**
     * Failures of the three caught kinds show a short toast instead of propagating, and the caller
     * receives whatever parser was assigned by then.
     */
    static XmlPullParser getXml(Context context, String sPackageName, String sName) {
        final PackageManager packageManager = context.getPackageManager();

        XmlPullParser xmlPullParser = null;
        try {
            // get resource holder package
            Resources resourceHolder = packageManager.getResourcesForApplication(sPackageName);

            // getIdentifier returns 0 when the package has no xml resource of this name, and that
            // zero selects the asset fallback.
            int identifier = resourceHolder.getIdentifier(sName, "xml", sPackageName);
            if (identifier != 0) {
                xmlPullParser = packageManager.getXml(sPackageName, identifier, null);
            } else {
                xmlPullParser = XmlPullParserFactory.newInstance().newPullParser();
                // The asset path is the bare name plus ".xml", so "config" opens "config.xml" at
                // the asset root.
                InputStream inputStream = resourceHolder.getAssets().open(sName + ".xml");
                try {
                    // The whole stream is copied in 4 KB chunks, so the parser reads from a byte
                    // array and the asset stream can be closed in the finally block.
                    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                    byte[] chunk = new byte[4096];
                    int read;
                    while ((read = inputStream.read(chunk)) != -1) {
                        buffer.write(chunk, 0, read);
                    }
                    xmlPullParser.setInput(new ByteArrayInputStream(buffer.toByteArray()), Xml.Encoding.UTF_8.toString());
                } finally {
                    closeSilently(inputStream);
                }
            }
        } catch (PackageManager.NameNotFoundException | XmlPullParserException | IOException e) {
            Toast.makeText(context, "Failed to get AppFilter", Toast.LENGTH_SHORT).show();
        }

        return xmlPullParser;
    }

    /**
     * sName is the package to read from. A null parser yields two empty maps, and errors from
     * next() propagate to the caller.
     */
    static Pair<HashMap<String, Integer>, HashMap<String, Boolean>> parseAppConfig(Context context, String sName) throws Exception {
        XmlPullParser xpp = getXml(context, sName, "config");
        HashMap<String, Integer> mCConfig = new HashMap<>();
        HashMap<String, Boolean> mBConfig = new HashMap<>();

        while (xpp != null && xpp.next() != XmlPullParser.END_DOCUMENT) {
            switch (xpp.getEventType()) {
                case XmlPullParser.START_TAG:
                    String item = xpp.getName();
                    try {
                        if (item.equals("color")) {
                            String key = xpp.getAttributeValue(null, "name");
                            String val = xpp.getAttributeValue(null, "value");
                            // Only "#" values are parsed, so value="#FF0000" gives -65536
                            // (0xFFFF0000). A missing value attribute or bad hex throws, the catch
                            // below skips that tag, and a repeated name overwrites the earlier
                            // entry.
                            if (val.startsWith("#")) {
                                mCConfig.put(key, Color.parseColor(val));
                            }
                        } else if (item.equals("bool")) {
                            String key = xpp.getAttributeValue(null, "name");
                            String val = xpp.getAttributeValue(null, "value");
                            // Only exact lowercase "true" or "false" is stored; "TRUE" is skipped
                            // even though parseBoolean would accept it.
                            if (val.equals("true") || val.equals("false")) {
                                mBConfig.put(key, Boolean.parseBoolean(val));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            }
        }

        return new Pair<>(mCConfig, mBConfig);
    }

    /**
     * A null argument is ignored, and a close failure is logged as a warning instead of being
     * thrown.
     */
    public static void closeSilently(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException t) {
            Log.w("TAG", "close fail ", t);
        }
    }
}
