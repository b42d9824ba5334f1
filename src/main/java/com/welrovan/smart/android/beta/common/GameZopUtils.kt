/*
 * Keeps an in-memory list of enabled game entries whose locales match the stored country, picks
 * one of them, and shows its icon or large banner in an ImageView. The list is parsed from a JSON
 * array cached under "games" in the "UserRemoteConfig" preferences. loadJSON refreshes that cache
 * from the network at most once an hour; otherwise it parses the cached copy. getAppGameUrl and
 * loadIcon only read gamesList, so they return nothing until loadJSON, loadBanner or
 * getOptimalGame(context) has filled it. optimiseWhatsappNumber separately prefixes a phone number
 * with the stored dialing code.
 */
package com.welrovan.smart.android.beta.common

import android.app.Activity
import android.content.Context
import android.util.Base64
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.welrovan.smart.android.beta.theme.R
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import java.net.URL
import java.util.Random
import kotlin.jvm.JvmStatic
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object GameZopUtils {
    /**
     * Returns the Base64 literal decoded as UTF-8; the plain literal below is returned only if
     * decoding throws.
     */
    fun getKey(): String  {
        try {
            return String(
                Base64.decode("LTE3MDgwNzc2NTQ=", Base64.DEFAULT),
                charset("UTF-8")
            )
        } catch (e: Exception) {
        }
        return "1708077654"
    }
    /**
     * Same pattern as getKey: the decoded literal, or the plain one if decoding throws.
     */
    fun getKey2(): String {
        try {
            return String(
                Base64.decode("ZmpnamdoamdoamhnamdoamhnamdoamdqZ2pnZmY=", Base64.DEFAULT),
                charset("UTF-8")
            )
        } catch (e: Exception) {
        }
        return "fjgjghjghjhgjghjhgjghjgjgjgff"
    }

    /**
     * One image variant of a game; loadIcon and loadBanner choose among these first by size and
     * then by lang.
     */
    data class Banner constructor(
        var type: TYPE,
        var size: SIZE,
        var lang: LANG,
        var url: String,
    )

    /**
     * priority is the relative weight in getOptimalGame. toAppGame supplies 1 when the key is
     * missing, so the default of 5 applies only when this is built directly.
     */
    data class AppGame constructor(
        val type: String = "gamezop",
        val enable: Boolean = false,
        val priority: Int = 5,
        val locales: List<String> = emptyList(),
        val banners: List<Banner> = emptyList(),
        val url: String,
    )

    enum class TYPE {
        STATIC,
        GIF
    }

    enum class SIZE {
        LARGE,
        SMALL,
        ICON
    }

    enum class LANG {
        EN,
        EN_IN,
        HI
    }

    /**
     * Parses a banner object on construction; getString throws JSONException if url, lang, type or
     * size is absent. Its lang mapping differs from toBanner: "en" gives EN, "hi" gives HI and
     * anything else, such as "en-IN", gives EN_IN.
     */
    class Banners(jsonObject: JSONObject) {
        var url: String = jsonObject.getString("url")
        var lang = jsonObject.getString("lang").let {
            if (it.equals("en", true)) LANG.EN
            else if (it.equals("hi", true)) LANG.HI
            else LANG.EN_IN
        }
        var type = jsonObject.getString("type").let {
            if (it.equals("gif", true)) TYPE.GIF
            else TYPE.STATIC
        }
        /**
         * The comparison is case-sensitive, so "Small" or "ICON" fall through to LARGE.
         */
        var size =
            if (jsonObject.getString("size") == "small") SIZE.SMALL else if (jsonObject.getString("size") == "icon") SIZE.ICON else SIZE.LARGE

        override fun toString() =
            "{size:" + size.name + " type:" + type.name + " lang:" + lang.name + "}"

    }


    @Volatile
    private var gamesList: MutableList<AppGame> = mutableListOf()

    @JvmStatic
    fun optimiseWhatsappNumber(context: Context, num: String): String {
        var number = num
        if (number.startsWith("+")) {
            number = number.replace("+", "")
        } else {
            try {
                val sp = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
                val dc = sp.getString("dialing_code", null)
                if (dc != null && dc.isNotEmpty() && dc.startsWith("+")) {
                    number = dc.replace("+", "") + number;
                }
            }catch (e:Exception){
                e.printStackTrace()
            }
        }
        return number;
    }

    @JvmStatic
    fun getAppGameUrl(): String {
        // Never loads from preferences, so it returns "" until the list has been filled. It
        // prefers the first entry of type "gamezop" and falls back to a weighted random pick.
        if (gamesList.isNotEmpty()) {
            val i = gamesList.firstOrNull { it.type == "gamezop" } ?: getOptimalGame()
            return i?.url ?: ""
        }
        return ""
    }

    @JvmStatic
    fun getOptimalGameUrl(context: Context): String {
        val i = getOptimalGame(context)
        return i?.url ?: ""
    }

    @JvmStatic
    fun getOptimalGame(context: Context? = null): AppGame? {
        if (gamesList.isEmpty() && context != null) {
            try {
                loadLocalJSON(context)
            } catch (e: JSONException) {
                return null
            }
        }
        // A local copy keeps the sum and the loop on the same list even if loadJSON swaps
        // gamesList meanwhile.
        val gamesList = GameZopUtils.gamesList
        return if (gamesList.isNotEmpty()) {
            val lastGame = gamesList[0]
            if (gamesList.size > 1) {
                // pick a game at random, weighted by its priority
                val totalWeight = gamesList.sumBy { it.priority }
                // Example: priorities 5, 1 and 4 give a total of 10 and a draw in 0..9. Draws 0–4
                // pick the first game, 5 picks the second, and 6–9 pick the third.
                val random = Random().nextInt(totalWeight)
                var weightSum = 0
                for (game in gamesList) {
                    weightSum += game.priority
                    if (random < weightSum) {
                        return game
                    }
                }
                // Reached only if the loop returns nothing; the first game is then returned.
                lastGame
            } else {
                lastGame
            }
        } else null
    }

    @JvmStatic
    fun loadIcon(
        iconView: ImageView?
    ): Boolean {
        // Returns false for a null view or an empty list. Unlike loadBanner, it does not load the
        // cache itself.
        val context = iconView?.context?.applicationContext ?: return false

        val gamesList = GameZopUtils.gamesList
        if (gamesList.isNotEmpty()) {
            val country = getCountry(context)
            val varGame = getOptimalGame() ?: gamesList.first()
            // Records the chosen game's url on the view, tying it to the image shown.
            iconView?.tag = varGame.url

            // Only the country code "IN" asks for EN_IN banners; every other code, including an
            // empty one, asks for EN.
            val lang = if (country == "IN") LANG.EN_IN else LANG.EN
            val fallBack = R.drawable.fab_gamezop

            val varBanner = varGame.banners.filter { it.size == SIZE.ICON }
            if (varBanner.isEmpty()) {
                // Without an icon-sized banner, the bundled drawable is posted to the main thread,
                // and the result is still true because a game exists.
                AppExecutors.executeOnMainThread {
                    iconView?.setImageResource(fallBack)
                }
                return true
            }

            // Order of preference: the exact lang, then EN, then the first icon. E.g. with country
            // "IN" and icons [EN, EN_IN], the EN_IN one is chosen.
            val banner =
                if (varBanner.size != 1) (varBanner.find { it.lang == lang } ?: varBanner.firstOrNull { it.lang == LANG.EN } ?: varBanner.first())
                else varBanner.first()

            AppExecutors.executeOnMainThread {
                loadImage(iconView, banner.type, banner.url, fallBack)
            }

            return true
        }
        return false
    }

    @JvmStatic
    fun loadBanner(
        largeImage: ImageView?
    ): Boolean {
        // Same flow as loadIcon for LARGE banners, except an empty list is first filled from the
        // cache, and a malformed cache returns false.
        val context = largeImage?.context?.applicationContext ?: return false
        if (gamesList.isEmpty()) {
            try {
                loadLocalJSON(context)
            } catch (e: JSONException) {
                return false
            }
        }

        val gamesList = GameZopUtils.gamesList
        if (gamesList.isNotEmpty()) {
            val country = getCountry(context)
            val varGame = getOptimalGame() ?: gamesList.first()
            largeImage?.tag = varGame.url

            val lang = if (country == "IN") LANG.EN_IN else LANG.EN
            val fallBack = R.drawable.banner_large

            val varBanner = varGame.banners.filter { it.size == SIZE.LARGE }
            if (varBanner.isEmpty()) {
                AppExecutors.executeOnMainThread {
                    largeImage?.setImageResource(fallBack)
                }
                return true
            }

            val banner =
                if (varBanner.size != 1) (varBanner.find { it.lang == lang } ?: varBanner.firstOrNull { it.lang == LANG.EN } ?: varBanner.first())
                else varBanner.first()

            AppExecutors.executeOnMainThread {
                loadImage(largeImage, banner.type, banner.url, fallBack)
            }
            return true
        }
        return false
    }

    /**
     * Loads the image only when the view's context is an Activity that is neither finishing nor
     * destroyed. Views built on other contexts are skipped silently, and any exception is
     * swallowed. GIF banners go through asGif. Glide shows the fallback drawable when the url
     * model is null.
     */
    private fun loadImage(img: ImageView?, type: TYPE, url: String, fallBack: Int) {
        try {
            if (img != null && img.context is Activity && !(img.context as Activity).isFinishing && !(img.context as Activity).isDestroyed) {
                if (type == TYPE.GIF) run {
                    Glide.with(img.context as Activity).asGif().load(url)
                        .apply(RequestOptions().fallback(fallBack)).into(img)
                } else run {
                    Glide.with(img.context as Activity).load(url)
                        .apply(RequestOptions().fallback(fallBack))
                        .into(img)
                }
            }
        } catch (e: Exception) {

        }
    }


    /**
     * Reads the cached array, defaulting to "[]", together with the stored country code.
     */
    private fun loadLocalJSON(context: Context) {
        val sp = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        val countryC = sp.getString("countryCode", "") ?: ""
        val banners = sp.getString("games", "[]") ?: "[]"

        parseGames(banners, countryC)
    }

    private fun parseGames(
        gamesStr: String,
        countryCode: String
    ) {
        // Malformed text throws JSONException here. The exception leaves this method, and the
        // callers catch it.
        val gamesArray = JSONArray(gamesStr)
        // An empty array leaves the existing list untouched instead of clearing it.
        if (gamesArray.length() > 0) {
            val newList = mutableListOf<AppGame>()
            for (i in 0 until gamesArray.length()) {
                val gameJson = gamesArray.getJSONObject(i) ?: continue
                val game = gameJson.toAppGame() ?: continue
                if (game.enable) {
                    // Locales [] or ["ALL"] keep a game for any country, while ["IN","US"] keeps
                    // it only for IN or US. An empty country code matches only the first two
                    // cases, because toStringList drops empty strings.
                    if (game.locales.isEmpty() || game.locales.contains("ALL") || game.locales.contains(
                            countryCode
                        )
                    ) {
                        newList.add(game)
                    }
                }
            }
            // One assignment, so readers never see a half-built list.
            gamesList = newList
        }
    }


    /**
     * getJSONArray throws if "locales" or "banners" is missing. One such entry ends the whole
     * parse, and gamesList keeps its previous contents.
     */
    fun JSONObject.toAppGame(): AppGame {
        return AppGame(
            type = optString("type", "gamezop"),
            enable = optBoolean("enable", false),
            priority = optInt("priority", 1),
            locales = getJSONArray("locales").toStringList(),
            banners = getJSONArray("banners").toBannerList(),
            url = optString("url")
        )
    }

    /**
     * Skips empty or non-string-convertible entries, which optString returns as "".
     */
    private fun JSONArray.toStringList(): List<String> {
        return if (this.length() > 0) {
            val result = mutableListOf<String>()
            for (i in 0 until this.length()) {
                val e = this.optString(i)
                if (e.isNotEmpty()) {
                    result.add(e)
                }
            }
            result.toList()
        } else {
            emptyList()
        }
    }

    /**
     * getJSONObject throws if an element is not an object, which aborts the parse in the same way.
     */
    private fun JSONArray.toBannerList(): List<Banner> {
        return if (this.length() > 0) {
            val result = mutableListOf<Banner>()
            for (i in 0 until this.length()) {
                val e = this.getJSONObject(i)
                if (e != null) {
                    val variable = e.toBanner()
                    if (variable != null) {
                        result.add(variable)
                    }
                }
            }
            result.toList()
        } else {
            emptyList()
        }
    }


    /**
     * Needs url, lang, type and size. Only "en-IN", in any case, maps to EN_IN and everything else
     * to EN, so entries parsed here never carry HI.
     */
    fun JSONObject.toBanner(): Banner {
        val str = getString("url") ?: ""
        val localeStr = (getString("lang") ?: "")
        val type = getString("type")
        val loc = if (localeStr.equals("en-IN", true)) LANG.EN_IN else LANG.EN
        val typee = if (type.equals("gif", true)) TYPE.GIF else TYPE.STATIC

        val size = if (getString("size") == "small") SIZE.SMALL else {
            if (getString("size") == "icon") SIZE.ICON else SIZE.LARGE
        }
        return Banner(typee, size, loc, str)
    }

    @JvmStatic
    fun loadJSON(context: Context) {

        try {
            val sp = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            val bannerLastCheckTime = sp.getLong("bannerLastCheckTime", 0)

            // call after hour
            if (System.currentTimeMillis() - bannerLastCheckTime < 1000 * 60 * 60 || !isNetworkAvailable(
                    context
                )
            ) {
                loadLocalJSON(context)
                isRunning = false
                return
            }
            isRunning = true
            AppExecutors.executeOnNetworkThread {
                try {
                    val url = (URL(HostSettings.url("https://www.banners-host.example/banners/banner_beta2.json")))
                    val result = String(url.readBytes(), charset("UTF-8"))
                    val localJSONObj = JSONObject(result)

                    val arr = localJSONObj.optJSONArray("games")
                    sp.edit().run {
                        if (arr != null) {
                            // The array is cached with a two-space indent, but parsing below uses
                            // the compact string directly, so there is no need to read the
                            // preference back.
                            putString("games", arr.toString(2))
                            putBoolean("enable", true)

                            val gamesStr = arr.toString()
                            val countryC = sp.getString("countryCode", "") ?: ""
                            parseGames(gamesStr, countryC)

                        } else putBoolean("enable", false)
                        // Written whenever the top-level JSON parsed, even if "games" was absent
                        // and "enable" was set to false.
                        putLong("bannerLastCheckTime", System.currentTimeMillis())
                        commit()
                    }

                    context.getSharedPreferences("Weather", Context.MODE_PRIVATE).edit()
                        .putString("W_APIS", localJSONObj.optString("wapis", ""))
                        .commit()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Cleared after both success and failure of the fetch.
                isRunning = false

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * An empty string means no country is stored; then only games with empty or "ALL" locales pass
     * parseGames.
     */
    private fun getCountry(context: Context): String {
        val pref = context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
        return pref.getString("countryCode", "") ?: ""
    }

    private fun isIndian(context: Context): Boolean {
        return context.getSharedPreferences("UserRemoteConfig", Context.MODE_PRIVATE)
            .getBoolean("isIndia", false)
    }

    /**
     * True only from scheduling the network fetch until that task finishes; the local-cache path
     * sets it false.
     */
    @JvmField
    var isRunning = false
}
