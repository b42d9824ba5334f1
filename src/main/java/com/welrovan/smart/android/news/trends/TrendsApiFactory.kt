/*
 * Resolves the user's country from an IP lookup service, stores it with its dialing code in the
 * "UserRemoteConfig" preferences, and uses it to fetch a list of trending topic titles that is
 * cached for twelve hours. loadTrends is the entry point: it resets the shared retry counter and
 * calls loadTrend, which first makes sure a country is stored, calling loadCountry and then itself
 * again when none is. loadTrend then serves the cached feed from "UserTrends" or downloads a new
 * one, and parseCallback turns either into the list of "title" strings. Network work goes through
 * AppExecutors.executeOnNetworkThread, and results come back through the main-looper handler or
 * AppExecutors.executeOnMainThread.
 */
package com.welrovan.smart.android.news.trends

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.welrovan.smart.android.beta.common.HostSettings
import com.welrovan.smart.android.beta.snakegame.GameView
import com.welrovan.smart.android.beta.theme.api.AppExecutors
import java.net.URL
import java.util.Locale
import org.json.JSONObject

object TrendsApiFactory {

    /**
     * Maps a two-letter country code to its dialing code by exact, case-sensitive match, so "in"
     * gives null while "IN" gives "+91". The trailing replace drops hyphens from combined codes,
     * e.g. "BS" gives "+1-242", which becomes "+1242". Unknown codes give null and skip the
     * replace. Some codes share a value, such as "CA" and "US" with "+1".
     */
    fun getDialCode(code: String): String? {
        return when (code) {
            "AF" -> "+93"
            "AL" -> "+355"
            "DZ" -> "+213"
            "AD" -> "+376"
            "AO" -> "+244"
            "AR" -> "+54"
            "AM" -> "+374"
            "AU" -> "+61"
            "AT" -> "+43"
            "AZ" -> "+994"
            "BS" -> "+1-242"
            "BH" -> "+973"
            "BD" -> "+880"
            "BB" -> "+1-246"
            "BY" -> "+375"
            "BE" -> "+32"
            "BZ" -> "+501"
            "BJ" -> "+229"
            "BT" -> "+975"
            "BO" -> "+591"
            "BA" -> "+387"
            "BW" -> "+267"
            "BR" -> "+55"
            "BN" -> "+673"
            "BG" -> "+359"
            "BF" -> "+226"
            "BI" -> "+257"
            "KH" -> "+855"
            "CM" -> "+237"
            "CA" -> "+1"
            "CV" -> "+238"
            "CF" -> "+236"
            "TD" -> "+235"
            "CL" -> "+56"
            "CN" -> "+86"
            "CO" -> "+57"
            "KM" -> "+269"
            "CD" -> "+243"
            "CG" -> "+242"
            "CR" -> "+506"
            "HR" -> "+385"
            "CU" -> "+53"
            "CY" -> "+357"
            "CZ" -> "+420"
            "DK" -> "+45"
            "DJ" -> "+253"
            "DM" -> "+1-767"
            "DO" -> "+1-809"
            "EC" -> "+593"
            "EG" -> "+20"
            "SV" -> "+503"
            "GQ" -> "+240"
            "ER" -> "+291"
            "EE" -> "+372"
            "ET" -> "+251"
            "FJ" -> "+679"
            "FI" -> "+358"
            "FR" -> "+33"
            "GA" -> "+241"
            "GM" -> "+220"
            "GE" -> "+995"
            "DE" -> "+49"
            "GH" -> "+233"
            "GR" -> "+30"
            "GD" -> "+1-473"
            "GT" -> "+502"
            "GN" -> "+224"
            "GW" -> "+245"
            "GY" -> "+592"
            "HT" -> "+509"
            "HN" -> "+504"
            "HU" -> "+36"
            "IS" -> "+354"
            "IN" -> "+91"
            "ID" -> "+62"
            "IR" -> "+98"
            "IQ" -> "+964"
            "IE" -> "+353"
            "IL" -> "+972"
            "IT" -> "+39"
            "JM" -> "+1-876"
            "JP" -> "+81"
            "JO" -> "+962"
            "KZ" -> "+7"
            "KE" -> "+254"
            "KI" -> "+686"
            "KP" -> "+850"
            "KR" -> "+82"
            "KW" -> "+965"
            "KG" -> "+996"
            "LA" -> "+856"
            "LV" -> "+371"
            "LB" -> "+961"
            "LS" -> "+266"
            "LR" -> "+231"
            "LY" -> "+218"
            "LI" -> "+423"
            "LT" -> "+370"
            "LU" -> "+352"
            "MK" -> "+389"
            "MG" -> "+261"
            "MW" -> "+265"
            "MY" -> "+60"
            "MV" -> "+960"
            "ML" -> "+223"
            "MT" -> "+356"
            "MH" -> "+692"
            "MR" -> "+222"
            "MU" -> "+230"
            "MX" -> "+52"
            "FM" -> "+691"
            "MD" -> "+373"
            "MC" -> "+377"
            "MN" -> "+976"
            "ME" -> "+382"
            "MA" -> "+212"
            "MZ" -> "+258"
            "MM" -> "+95"
            "NA" -> "+264"
            "NR" -> "+674"
            "NP" -> "+977"
            "NL" -> "+31"
            "NZ" -> "+64"
            "NI" -> "+505"
            "NE" -> "+227"
            "NG" -> "+234"
            "NO" -> "+47"
            "OM" -> "+968"
            "PK" -> "+92"
            "PW" -> "+680"
            "PA" -> "+507"
            "PG" -> "+675"
            "PY" -> "+595"
            "PE" -> "+51"
            "PH" -> "+63"
            "PL" -> "+48"
            "PT" -> "+351"
            "QA" -> "+974"
            "RO" -> "+40"
            "RU" -> "+7"
            "RW" -> "+250"
            "KN" -> "+1-869"
            "LC" -> "+1-758"
            "VC" -> "+1-784"
            "WS" -> "+685"
            "SM" -> "+378"
            "ST" -> "+239"
            "SA" -> "+966"
            "SN" -> "+221"
            "RS" -> "+381"
            "SC" -> "+248"
            "SL" -> "+232"
            "SG" -> "+65"
            "SK" -> "+421"
            "SI" -> "+386"
            "SB" -> "+677"
            "SO" -> "+252"
            "ZA" -> "+27"
            "ES" -> "+34"
            "LK" -> "+94"
            "SD" -> "+249"
            "SR" -> "+597"
            "SZ" -> "+268"
            "SE" -> "+46"
            "CH" -> "+41"
            "SY" -> "+963"
            "TJ" -> "+992"
            "TZ" -> "+255"
            "TH" -> "+66"
            "TL" -> "+670"
            "TG" -> "+228"
            "TO" -> "+676"
            "TT" -> "+1-868"
            "TN" -> "+216"
            "TR" -> "+90"
            "TM" -> "+993"
            "TV" -> "+688"
            "UG" -> "+256"
            "UA" -> "+380"
            "AE" -> "+971"
            "GB" -> "+44"
            "US" -> "+1"
            "UY" -> "+598"
            "UZ" -> "+998"
            "VU" -> "+678"
            "VA" -> "+379"
            "VE" -> "+58"
            "VN" -> "+84"
            "YE" -> "+967"
            "ZM" -> "+260"
            "ZW" -> "+263"
            else -> null
        }?.replace("-","")
    }

    /**
     * Reports through callback.onDone whether a country code is available. The network check runs
     * first, so without a connection it reports false even when a code is already stored. With a
     * stored non-empty code it reports true at once, on the calling thread, without any request.
     */
    fun loadCountry(context: Context, callback: ApiCallback){
        if(!GameView.isNetworkAvailable(context)){
            callback.onDone(false)
            return
        }
        val preferences = context.getSharedPreferences("UserRemoteConfig",Context.MODE_PRIVATE)
        val spCountry = preferences.getString("countryCode","")
        if(!spCountry.isNullOrEmpty()){
            callback.onDone(true)
            return
        }
        // Only when nothing is stored does it fetch, parse and save. Every outcome of this block,
        // including an exception, is delivered through executeOnMainThread.
        AppExecutors.executeOnNetworkThread {
            try {
                val json = loadJSON()
                if(json == null){
                    AppExecutors.executeOnMainThread { callback.onDone(false)}
                    return@executeOnNetworkThread
                }

                // The two lookup services answer in different formats
                var country = if (json.has("ip"))json.optString("countrycode","") ?:"" else json.getJSONObject("country").optString("iso_code","") ?: ""
                // A response that has "ip" is read from its "countrycode" field, and any other
                // response from "country.iso_code". A missing "country" object throws, and the
                // catch reports false. Locale.ROOT makes "in" and "IN" both set isIndia, while the
                // code is stored in the case it arrived in.
                val isIndia = country.uppercase(Locale.ROOT) == "IN"
                if(country.isNotEmpty()) {
                    val dial = getDialCode(country)
                    // commit writes synchronously before the callback is posted, so a loadTrend
                    // started by onDone(true) reads the new country. A null dial, for a code not
                    // in the table, makes putString remove "dialing_code".
                    context.getSharedPreferences("UserRemoteConfig",Context.MODE_PRIVATE).edit()
                        .putBoolean("isIndia",isIndia)
                        .putString("countryCode", country)
                        .putString("dialing_code", dial)
                        .commit()

                    // The raw response is kept under "ip_data2" when it has an "ip" field and
                    // under "ip_data" otherwise, so each format has its own key.
                    if(json.has("ip")) {
                        context.getSharedPreferences("UserRemoteConfig",Context.MODE_PRIVATE).edit()
                            .putString("ip_data2",json.toString()).commit()
                    }else{
                        context.getSharedPreferences("UserRemoteConfig",Context.MODE_PRIVATE).edit()
                        .putString("ip_data",json.toString()).commit()
                    }
                    AppExecutors.executeOnMainThread { callback.onDone(true)}
                }else {
                    AppExecutors.executeOnMainThread { callback.onDone(false)}
                }
            }catch (ex:Exception){
                AppExecutors.executeOnMainThread { callback.onDone(false)}
            }
        }
    }

    // Falls back to the second lookup service when the first one fails or answers blank
    private fun loadJSON(): JSONObject? {
        // Returns null only when the second service also fails. If the first answers blank and the
        // second then throws, the outer catch tries the second service once more before giving up.
        var json:JSONObject? = null
        try {
            val s = URL(HostSettings.url("http://203.0.113.1:5000/api/ip")).readText()
            if(s.isBlank()){
                json = JSONObject(URL(HostSettings.url("http://203.0.113.2/ip/ip2locationf1.php")).readText())
                return json
            }
            json = JSONObject(s)
        } catch (e: Exception) {
            try {
                json = JSONObject(URL(HostSettings.url("http://203.0.113.2/ip/ip2locationf1.php")).readText())
            } catch (e: Exception) {
            }
        }
        return json
    }

    /**
     * Runnables posted here run on the main looper. Cached results are delivered through it.
     */
    val handler = Handler(Looper.getMainLooper())
    /**
     * Object-level state, so one counter serves every caller of loadTrends and loadTrend.
     */
    private var retryCount = 0

    /**
     * Restarting the count gives each request a fresh budget of attempts.
     */
    fun loadTrends(context: Context,callback: TrendsCallback){
        retryCount = 0
        loadTrend(context,callback)
    }

    internal fun loadTrend(context: Context, callback: TrendsCallback){
        // The count is raised before any check, so the first call after loadTrends makes it 1, and
        // a call that raises it to 4 ends with "No Country". Both early errors are delivered
        // directly on the calling thread.
        retryCount++
        if(!GameView.isNetworkAvailable(context)){
            callback.onError("No Internet")
            return
        }
        if(retryCount>3){
            callback.onError("No Country")
            return
        }

        AppExecutors.executeOnNetworkThread {
            val spCountry = context.getSharedPreferences("UserRemoteConfig",Context.MODE_PRIVATE)
                .getString("countryCode","")

            // Without a stored country, loadCountry runs. On success loadTrend is called again,
            // which raises the count and now finds the code saved by loadCountry's commit.
            if(spCountry.isNullOrBlank()){
                loadCountry(context,object : ApiCallback{
                    override fun onDone(success: Boolean) {
                        if(!success){
                            AppExecutors.executeOnMainThread {callback.onError("No Country")}
                            return
                        }
                        loadTrend(context,callback)
                    }
                })
                return@executeOnNetworkThread
            }


            val spLastRefresh = context.getSharedPreferences("UserTrends",Context.MODE_PRIVATE)
            // A missing timestamp reads as 0, so passTime equals the whole current epoch time and
            // the twelve-hour check (43,200,000 ms) fails.
            val spLastRefreshTime = spLastRefresh.getLong("last_request",0)
            val currentTime = System.currentTimeMillis()
            val passTime = currentTime - spLastRefreshTime
            // Cached feed is reused for 12 hours
            if(passTime < 12 * 60 * 60 * 1000){
                val spFeed = spLastRefresh.getString("feed",null)
                // A recent timestamp with no stored feed falls through to a fresh download.
                if(!spFeed.isNullOrBlank()){
                    parseCallback(spFeed){
                        if(it.isNotEmpty()){
                            handler.post {
                                callback.onSuccess(it)
                            }
                        }else{
                            // An unusable cached feed resets the timestamp to 0, so the next call
                            // downloads again instead of waiting out the twelve hours.
                            spLastRefresh.edit().putLong("last_request",0L).commit()
                            handler.post {
                                callback.onError("Error occurred")
                            }
                        }
                    }
                    return@executeOnNetworkThread
                }
            }
            // The request time is stamped before the download. Each failure path below overwrites
            // it with a value backdated by 36,000,000 ms.
            spLastRefresh.edit().putLong("last_request",System.currentTimeMillis()).apply()
            try{
                // The stored code is uppercased for the query, so a code saved as "in" is sent as
                // "IN". The address passes through HostSettings.url before it is opened.
                val s = URL(HostSettings.url("http://203.0.113.2/api/trends.php?c=${spCountry.uppercase()}")).readText()
                val json = JSONObject(s)
                // A missing "code" field counts as 404, so only an explicit 200 stores the feed.
                // Any other code, and any exception while reading or parsing, falls through to the
                // backdated timestamp and "Error occurred" below.
                if(json.optInt("code",404) == 200){
                    val feed = json.getJSONObject("feed")
                    if(feed != null){
                        // The feed is saved before parsing, so an empty parse still leaves it
                        // stored. A call within the next two hours then re-parses it from the
                        // cache, finds it empty and resets the timestamp to 0.
                        spLastRefresh.edit().putString("feed",feed.toString()).commit()
                        parseCallback(feed.toString()){
                            if(it.isNotEmpty()){
                                AppExecutors.executeOnMainThread {
                                    callback.onSuccess(it)
                                }
                            }else{
                                spLastRefresh.edit().putLong("last_request",System.currentTimeMillis() - 10 * 60 * 60 * 1000).commit()
                                AppExecutors.executeOnMainThread {
                                    callback.onError("Error occurred")
                                }
                            }
                        }
                        return@executeOnNetworkThread
                    }
                }
            }catch (e:Exception){}

            // Backdating the request lets a new attempt happen after two hours instead of twelve
            spLastRefresh.edit().putLong("last_request",System.currentTimeMillis() - 10 * 60 * 60 * 1000).commit()
            AppExecutors.executeOnMainThread {
                callback.onError("Error occurred")
            }

        }
    }

    /**
     * Collects the "title" of each object in the feed's "item" array and passes the list to onDone
     * synchronously on the calling thread. If anything throws partway, the titles read so far are
     * passed instead, so a bad third item yields a two-element list. An unparsable feed or a
     * missing "item" yields an empty list, which both callers treat as an error.
     */
    private fun parseCallback(feed: String,onDone:(trends:List<String>) -> Unit){
        val trends = mutableListOf<String>()
        try{
            val jsonFeed = JSONObject(feed)
            val array = jsonFeed.getJSONArray("item")
            val length = array.length()
            for(index in 0 until length){
                val topic = array.getJSONObject(index).getString("title")
                trends.add(topic)
            }
            onDone(trends)
            return
        }catch (e: Exception){
            e.printStackTrace()
        }
        onDone(trends)
    }


}
