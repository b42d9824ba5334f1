/*
 * Builds a new custom theme folder on disk from an installed theme and the app's bundled asset
 * templates. create makes a fresh timestamped folder and copies XML files and the preview and
 * images folders from the source theme. It then rewrites the asset config.xml with the caller's
 * colour and boolean values and fills the asset theme.json with the given name and a cover
 * thumbnail. Last, it adds the optional wallpaper. The other methods are the file, XML and bitmap
 * helpers that this sequence calls in order. Any exception during create deletes the half-built
 * folder.
 */
package com.welrovan.smart.android.beta.dytheme.utils

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.util.Xml

import com.welrovan.smart.android.beta.dytheme.db.entity.DyThemeEntity
import com.welrovan.smart.android.beta.theme.utils.ThemeUtils

import java.io.BufferedReader
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.io.StringReader
import java.io.StringWriter

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

import org.json.JSONObject

import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserFactory

object ThemeCreator {

    private const val TAG = "ThemeCreator"

    /**
     * Runs on the IO dispatcher and returns Unit whether it succeeds or fails. A failed mkdirs
     * returns early with nothing written, and any exception is caught below, so callers get no
     * signal of failure.
     */
    suspend fun create(
        context: Context,
        theme: DyThemeEntity,
        name: String,
        cover: Bitmap,
        wallpaper: WallpaperResource?,
        colorMap: Map<String, Int>,
        boolMap: Map<String, Boolean>
    ) = withContext(Dispatchers.IO) {
        var baseDestDir: File? = null
        try {
            log("Getting app directory for theme...")
            val baseDir = ThemeUtils.getAppDir(context, "theme")
            log("Base directory: $baseDir  exist=> ${baseDir.exists()}")

            // The millisecond suffix gives each call its own folder, so repeated creations do not
            // overwrite each other.
            baseDestDir = File(baseDir, "_custom${System.currentTimeMillis()}")
            log("Creating new directory: $baseDestDir")
            // mkdirs also returns false when the folder already exists, which also takes this
            // silent early return.
            if (!baseDestDir.mkdirs()) {
                log("Failed to create directory: $baseDestDir")
                return@withContext
            }

            // The source is the sibling folder named after the entity's packageName. If any of the
            // three XML files is missing there, copyFile throws and the catch removes the new
            // folder.
            val baseSourceDir = File(baseDir, theme.packageName)
            log("Base source directory: $baseSourceDir  exist=> ${baseSourceDir.exists()}")

            log("Copying files from source directory to base directory...")
            copyFile(
                File(baseSourceDir, "user_folder_bg.xml"),
                File(baseDestDir, "user_folder_bg.xml")
            )
            log("Copied user_folder_bg.xml")

            copyFile(
                File(baseSourceDir, "lockscreen.xml"),
                File(baseDestDir, "lockscreen.xml")
            )
            log("Copied lockscreen.xml")

            copyFile(
                File(baseSourceDir, "appfilter.xml"),
                File(baseDestDir, "appfilter.xml")
            )
            log("Copied appfilter.xml")

            // copyDirectory creates the target even when the source folder is absent. This
            // guarantees that images exists before the cover and wallpaper are written into it.
            copyDirectory(File(baseSourceDir, "preview"), File(baseDestDir, "preview"))
            log("Copied preview directory")

            copyDirectory(File(baseSourceDir, "images"), File(baseDestDir, "images"))
            log("Copied images directory")

            log("Reading config.xml from assets...")
            // config.xml and theme.json come from the app's assets, not from the source theme
            // folder.
            val xmlContent = readAssetFile(context, "config.xml")
            log("Original config.xml content: $xmlContent")
            log("Updating config.xml with new content...")
            val updatedXmlContent = updateXmlContent(xmlContent, colorMap, boolMap)
            log("Updated config.xml content: $updatedXmlContent")
            log("Saving updated config.xml to base directory...")
            saveToFile(baseDestDir, "config.xml", updatedXmlContent)
            log("Saved updated config.xml")

            log("Reading theme.json from assets...")
            val jsonString = readAssetFile(context, "theme.json")
            val json = JSONObject(jsonString)
            json.put("name", name)
            // The thumb entry is set only when the cover PNG was written. Otherwise theme.json
            // keeps whatever thumb the asset template had.
            captureViewScreenshot(
                File(baseDestDir, "images"),
                cover
            )?.let {  json.put("thumb", "default_cover.png")
            }

            log("Parsed theme.json: $json")
            log("Saving theme.json to base directory...")
            // Serialises with one space of indentation per nesting level.
            val jsonStringUpdated = json.toString(1)
            saveToFile(baseDestDir, "theme.json", jsonStringUpdated)
            log("Saved theme.json")
            wallpaper?.let {
                log("Copying wallpaper to images directory...")
                val imagesDir = File(baseDestDir, "images")
                // The wallpaper is always saved under a fixed .jpg name, whatever its source
                // format. Its thumb is a path string, wrapped in a File here.
                copyFile(
                    wallpaper.file,
                    File(imagesDir, "single_wallpaper.jpg")
                )
                wallpaper.thumb?.let { thumb ->
                    copyFile(
                        File(thumb),
                        File(imagesDir, "single_wallpaper_thumb.jpg")
                    )
                }
                log("Copied wallpaper to images directory")
            }

            delay(1000)
            log("Theme creation process complete.")
        } catch (e: Exception) {
            // baseDestDir is still null only if getAppDir itself threw. Otherwise every partially
            // copied file is removed before the error is printed and swallowed.
            baseDestDir?.deleteRecursively()
            e.printStackTrace()
        }
    }
    internal fun log(message: String) {
        Log.d(TAG, message)
    }
    /**
     * Writes the bitmap as images/default_cover.png, replacing any old copy. Returns that file, or
     * null when the file cannot be opened or an IOException occurs while writing.
     */
    fun captureViewScreenshot(imagesDir: File, bitmap: Bitmap): File? {
        val imageFile = File(imagesDir, "default_cover.png")
        if (imageFile.exists()) {
            imageFile.delete()
        }
        var fos: FileOutputStream? = null
        try {
            // A missing or unwritable path raises FileNotFoundException, a subclass of
            // IOException, so it lands here.
            fos = FileOutputStream(imageFile)
        } catch (e: IOException) {
            e.printStackTrace()
            return null
        }

        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)
        } catch (e: IOException) {
            e.printStackTrace()
            fos.close()
            return null
        } catch (e: Throwable) {
            fos.close()
            throw e
        }

        fos.close()
        return imageFile
    }

    /**
     * Reads the whole asset into one string. use closes the reader and the asset stream, and a
     * missing asset throws IOException.
     */
    internal fun readAssetFile(context: Context, fileName: String): String {
        val inputStream = context.assets.open(fileName)
        return BufferedReader(InputStreamReader(inputStream)).use { it.readText() }
    }

    // Rewrites the value of <color> and <bool> entries found in the given maps
    internal fun updateXmlContent(
        xmlContent: String,
        colorMap: Map<String, Int>,
        boolMaps: Map<String, Boolean>
    ): String {
        // Streams the XML from parser to serializer event by event. Only start tags, end tags and
        // text are re-emitted, so comments and processing instructions are dropped. Colour and
        // bool tags named in the maps get new attributes.
        val factory = XmlPullParserFactory.newInstance()
        factory.isNamespaceAware = true
        val parser = factory.newPullParser()
        parser.setInput(StringReader(xmlContent))

        val stringWriter = StringWriter()
        val serializer = Xml.newSerializer()
        serializer.setOutput(stringWriter)

        var eventType = parser.eventType
        var isInColor = false
        var isInBool = false

        while (eventType != XmlPullParser.END_DOCUMENT) {
            when (eventType) {
                XmlPullParser.START_TAG -> {
                    if (parser.name == "color") {
                        val colorName = parser.getAttributeValue(null, "name")
                        if (colorMap.containsKey(colorName)) {
                            serializer.startTag(null, "color")
                            serializer.attribute(null, "name", colorName)
                            val colorValue = colorMap[colorName]!!
                            // %08X prints the Int as eight uppercase hex digits in two's
                            // complement, so -16777216 becomes #FF000000 and 0x80FF0000 becomes
                            // #80FF0000.
                            val hexColor = String.format("#%08X", colorValue)
                            serializer.attribute(null, "value", hexColor)
                            isInColor = true
                            eventType = parser.next()
                            // Skipping the generic copy means a matched tag keeps only name and
                            // value, and any other original attributes are lost. Its children and
                            // end tag still pass through the normal path.
                            continue
                        } else {
                            isInColor = true
                        }
                    } else if (parser.name == "bool") {
                        val boolName = parser.getAttributeValue(null, "name")
                        if (boolMaps.containsKey(boolName)) {
                            val boolValue = if (boolMaps[boolName] == true) "true" else "false"
                            serializer.startTag(null, "bool")
                            serializer.attribute(null, "name", boolName)
                            serializer.attribute(null, "value", boolValue)
                            isInBool = true
                            eventType = parser.next()
                            continue
                        } else {
                            isInBool = true
                        }
                    }
                    // Unmatched tags, including colour and bool entries missing from the maps, are
                    // copied with all their attributes. A null attribute namespace is written as
                    // the empty string.
                    serializer.startTag(null, parser.name)
                    for (i in 0 until parser.attributeCount) {
                        val nsUri = parser.getAttributeNamespace(i) ?: ""
                        serializer.attribute(nsUri, parser.getAttributeName(i), parser.getAttributeValue(i))
                    }
                }
                XmlPullParser.END_TAG -> {
                    if (parser.name == "color" && isInColor) {
                        isInColor = false
                    } else if (parser.name == "bool" && isInBool) {
                        isInBool = false
                    }
                    serializer.endTag(null, parser.name)
                }
                XmlPullParser.TEXT -> {
                    serializer.text(parser.text)
                }
            }
            eventType = parser.next()
        }
        // endDocument flushes the serializer. Since startDocument is never called, the output
        // carries no XML declaration.
        serializer.endDocument()
        return stringWriter.toString()
    }

    /**
     * Creates the folder if needed and deletes any existing file first, so the content fully
     * replaces it. Bytes use the platform default charset.
     */
    fun saveToFile(directory: File, fileName: String, content: String) {
        if (!directory.exists()) {
            directory.mkdirs()
        }
        val file = File(directory, fileName)
        if (file.exists()) {
            file.delete()
        }
        FileOutputStream(file).use { fos ->
            fos.write(content.toByteArray())
        }
    }

    /**
     * Streams in 2048-byte chunks, and both streams are closed by use. A missing source throws
     * FileNotFoundException, and an existing target is truncated and overwritten.
     */
    fun copyFile(sourceFile: File, targetFile: File) {
        FileInputStream(sourceFile).use { fis ->
            FileOutputStream(targetFile).use { fos ->
                val buffer = ByteArray(2048)
                var length: Int
                // read returns -1 at end of stream, which ends the loop.
                while (fis.read(buffer).also { length = it } > 0) {
                    fos.write(buffer, 0, length)
                }
            }
        }
    }

    /**
     * Recursively mirrors sourceDir into targetDir, overwriting same-named files. The target is
     * created up front, so it exists even when there is nothing to copy.
     */
    fun copyDirectory(sourceDir: File, targetDir: File) {
        if (!targetDir.exists()) {
            targetDir.mkdirs()
        }
        // listFiles returns null when the source is missing or is not a folder, and then the copy
        // silently does nothing.
        val files = sourceDir.listFiles() ?: return
        for (sourceFile in files) {
            val targetFile = File(targetDir, sourceFile.name)
            if (sourceFile.isDirectory) {
                copyDirectory(sourceFile, targetFile)
            } else {
                copyFile(sourceFile, targetFile)
            }
        }
    }
}
