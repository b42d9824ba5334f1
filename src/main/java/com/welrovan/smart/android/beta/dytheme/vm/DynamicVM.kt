/*
 * Runs the dynamic-theme startup call and turns an incoming intent or link into a type, id and
 * source for DynamicThemesActivity.handleReferrer. init posts loadingState as true, waits for
 * DyApiService.initAct, then posts the opposite of its result and passes the result to the
 * callback. A link comes in one of two forms: a direct one carrying a th, wl or ic query key, or a
 * store-style one whose referrer parameter packs utm pairs. Every path through load calls onDone
 * exactly once, and always before handleReferrer, on the IO dispatcher.
 */
package com.welrovan.smart.android.beta.dytheme.vm

import android.content.Context
import android.net.Uri
import android.util.Log

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.welrovan.smart.android.beta.dytheme.DynamicThemesActivity
import com.welrovan.smart.android.beta.dytheme.api.DyApiService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class DynamicVM : ViewModel() {
    /**
     * Starts true. After init finishes it stays true only when initAct returned false.
     */
    val loadingState = MutableLiveData(true)
    fun init(context: Context, callback: (Boolean) -> Unit) {
        viewModelScope.launch {
            loadingState.postValue(true)
            val resultInit = DyApiService.initAct(context)
            viewModelScope.launch(Dispatchers.Main) {
                // For example, a result of true posts false and then calls callback(true).
                loadingState.postValue(!resultInit)
                callback(resultInit)
            }
        }
    }

    fun loadIntentByExtra(ac: FragmentActivity, id: String, type: String, onDone: () -> Unit) {
        viewModelScope.launch {
            // Runs before the checks below, so the caller is released even when id or type is
            // empty and nothing opens.
            onDone()
            if (id.isNotEmpty() && type.isNotEmpty()) {
                val from = ac.intent.extras?.run {
                    // A missing extras bundle or a missing FROM key both give an empty source.
                    if (containsKey("FROM")) getString("FROM") else ""
                } ?: ""
                DynamicThemesActivity.handleReferrer(ac, type, id, "open", from)
            }
        }
    }

    fun loadIntent(ac: FragmentActivity, uri: Uri, onDone: () -> Unit) {
        viewModelScope.launch {
            load(ac, uri, onDone)
        }
    }

    private suspend fun load(ac: FragmentActivity, uri: Uri, onDone: () -> Unit) {
        withContext(Dispatchers.IO) {
            Log.e("authority", uri.authority.toString())
            // A null authority, or one that does not contain this host as a substring, skips all
            // parsing.
            if (uri.authority?.contains("cmmtheme.com") != true) {
                onDone()
                return@withContext
            }

            val map = mutableMapOf<String, String?>()
            // getQueryParameter returns the first value, so a repeated key keeps only one value.
            for (param in uri.queryParameterNames ?: mutableSetOf()) {
                map[param] = uri.getQueryParameter(param)
            }

            if (!map.containsKey("referrer")) {
                Log.d("TAG", "MAP=>${map}")
                var id = ""
                var type = ""
                val src = map["src"] ?: ""

                // Keys are tried in the order th, wl, ic, and only the first match counts. For
                // example, ?th=5&wl=9 opens theme 5. If no key matches, id stays empty and nothing
                // opens.
                when {
                    map.containsKey("th") -> {
                        id = map["th"] ?: ""
                        type = "theme"
                    }

                    map.containsKey("wl") -> {
                        id = map["wl"] ?: ""
                        type = "wallpaper"
                    }

                    map.containsKey("ic") -> {
                        id = map["ic"] ?: ""
                        type = "icon"
                    }
                }
                onDone()
                if (id.isNotEmpty()) {
                    DynamicThemesActivity.handleReferrer(ac, type, id, "open", src)
                }
            } else {
                val id = map["id"] ?: ""
                Log.d("TAG", "ID=>${id}")
                // The id must equal the package name exactly.
                if (id != "com.welrovan.smart.android.beta") {
                    Log.e("TAG", "Not a valid package")
                    onDone()
                    return@withContext
                }

                if (map["referrer"].isNullOrEmpty()) {
                    Log.e("TAG", "Not a valid referrer")
                    onDone()
                    return@withContext
                }
                // The referrer holds "key=value" pairs joined by "&"
                val refMap = mutableMapOf<String, String>()
                val utms = map["referrer"]?.split("&") ?: mutableListOf()
                utms.forEach {
                    // The value is cut at the second "=": "utm_content=a=b" stores "a". A piece
                    // with no "=" is dropped.
                    val utmsSplit = it.split("=")
                    if (utmsSplit.size >= 2) {
                        refMap[utmsSplit[0]] = utmsSplit[1]
                    }
                }
                Log.d("utms", "${utms}")
                Log.d("Map", "${refMap}")


                // utm_term fills the type slot of handleReferrer, utm_content the id, utm_campaign
                // the action and utm_medium the source.
                val utmSource = refMap["utm_source"]
                val utmMedium = refMap["utm_medium"] ?: ""
                val utmCampaign = refMap["utm_campaign"] ?: ""
                val utmContent = refMap["utm_content"]
                val utmTerm = refMap["utm_term"]
                // Both the type and the id must be non-empty before anything opens.
                if (utmTerm.isNullOrEmpty()) {
                    Log.d("TAG", "Not a valid id or type found")
                    onDone()
                    return@withContext
                }
                if (utmContent.isNullOrEmpty()) {
                    Log.d("TAG", "Not a valid id or type found")
                    onDone()
                    return@withContext
                }
                onDone()
                DynamicThemesActivity.handleReferrer(
                    ac,
                    utmTerm,
                    utmContent,
                    utmCampaign,
                    utmMedium,
                )
            }
        }
    }
}
