/*
 * Keeps one shared, in-memory set of search providers, creates each one whose enable flag is on,
 * and exposes their model lists to callers. connectAll and resetEnabled register a local receiver
 * for LOAD_OVER, send START_LOAD, then connect each enabled name through connectToProvider. Each
 * provider completion, whether reported inline or by the receiver, goes to handleProviderLoaded.
 * Once every connected provider reports loaded, it sets allProvidersHaveLoaded, unregisters the
 * receiver and broadcasts FULL_LOAD_OVER. reload and resetEnabled re-register the receiver only
 * when that flag shows it was removed. All of these methods share one class-level lock.
 */
package com.welrovan.smart.androidx.search.utils

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.util.Log

import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.welrovan.smart.android.beta.SharedValues
import com.welrovan.smart.android.beta.settings.SearchSettings
import com.welrovan.smart.androidx.search.provider.Providers.ContactsProvider
import com.welrovan.smart.androidx.search.provider.Providers.IProvider
import com.welrovan.smart.androidx.search.provider.Providers.SearchProvider
import com.welrovan.smart.androidx.search.provider.Providers.SettingsProvider
import com.welrovan.smart.androidx.search.provider.SearchModels.ContactsModel
import com.welrovan.smart.androidx.search.provider.SearchModels.SearchModel
import com.welrovan.smart.androidx.search.provider.SearchModels.SettingsModel
import com.welrovan.smart.androidx.utils.SingletonHolder
import com.welrovan.smart.androidx.utils.ensureOnMainThread
import com.welrovan.smart.androidx.utils.useApplicationContext

/**
 * Factory for gathering data from different providers.
 *
 *
 * All the data is held in memory and exposed as lists of data objects on which we can
 * perform operations.
 */

class SearchFactory(val context: Context) {
    // Connected providers, keyed by provider name.
    private var providers: MutableMap<String, IProvider> = LinkedHashMap<String, IProvider>(4)

    /**
     * Becomes true only when handleProviderLoaded finds every connected provider loaded, and it
     * then also means mReceiver is unregistered. resetEnabled and reload rely on that second
     * meaning to decide whether to register it again.
     */
    private var allProvidersHaveLoaded = false
    /**
     * True while a connect loop runs, so handleProviderLoaded calls made from inside
     * connectToProvider return early instead of finishing before later providers are added.
     */
    private var connecting = false
    private var start: Long = 0

    /**
     * Reloads only when the contacts provider is connected and has permission. The restart flag is
     * set in every case, even when nothing was reloaded.
     */
    fun reloadAllContacts() {
        val provider: ContactsProvider? = contactsProvider
        if (provider != null) {
            if (provider.hasPermission()) {
                provider.reload()
            }
        }
        SharedValues.mShouldRestart = true
    }

    fun connectAll() {
        // This early exit is checked outside the lock, so two callers can both get past it; the
        // lock then runs their bodies one after the other.
        if (!providers.isEmpty() && allProvidersHaveLoaded) {
            return
        }
        // The lock is the class object, so it is shared by every instance and by
        // handleProviderLoaded and connectToProvider.
        synchronized(SearchFactory::class.java) {
            start = System.currentTimeMillis()
            val filter = IntentFilter()
            // The receiver is registered before START_LOAD is sent, so a LOAD_OVER sent in answer
            // to it is not missed.
            filter.addAction("com.welrovan.smart.android.beta.search.loader.LOAD_OVER")
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(
                    mReceiver,
                    filter
                )

            val intent = Intent("com.welrovan.smart.android.beta.search.loader.START_LOAD")
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            val sharedPrefs = SearchSettings.get(context).defaultPreferences
            val names = ArrayList(PROVIDER_NAMES)
            connecting = true
            for (providerName in names) {
                // A missing preference counts as enabled, because the default is true.
                val enabled = sharedPrefs.getBoolean("enable-$providerName", true)
                if (enabled) {
                    connectToProvider(providerName)
                }
            }
            connecting = false
            // This final check catches providers that finished loading inside the loop, whose own
            // checks returned early because connecting was true.
            handleProviderLoaded()
        }
    }

    /**
     * Handles when providers are loaded.
     *
     *
     * Keep track of when all providers have loaded so we can avoid doing this too many times.
     */
    private val mReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        // The intent's contents are ignored; any LOAD_OVER triggers a full recheck of all
        // providers.
        override fun onReceive(context: Context, intent: Intent) {
            handleProviderLoaded()
        }
    }

    private fun handleProviderLoaded() {
        synchronized(SearchFactory::class.java) {
            if (allProvidersHaveLoaded || connecting) {
                return  // already loaded, or providers still being connected
            }
            // With an empty map the loop passes at once. For example, if all providers are
            // disabled, the factory is marked loaded and FULL_LOAD_OVER is sent straight away.
            for (provider in providers.values) {
                if (!provider.isLoaded()) {
                    Log.d("Still Loading", "" + provider.javaClass.simpleName)
                    return
                }
            }
            Log.v(TAG, "Time to load all providers: " + (System.currentTimeMillis() - start) + "ms")
            allProvidersHaveLoaded = true
            // The unregister call throws IllegalArgumentException when the receiver is not
            // registered. That skips the FULL_LOAD_OVER broadcast, but the flag stays set.
            try {
                LocalBroadcastManager.getInstance(context)
                    .unregisterReceiver(
                        mReceiver
                    )
                val intent = Intent("com.welrovan.smart.android.beta.search.loader.FULL_LOAD_OVER")
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            } catch (e: IllegalArgumentException) {
                // receiver was not registered
            }
        }
    }

    private fun connectToProvider(name: String) {
        synchronized(SearchFactory::class.java) {
            // An existing provider that is already loaded is kept. One that is still loading is
            // destroyed and replaced by a fresh instance.
            if (providers.containsKey(name)) {
                val provider = providers[name]
                if (provider != null) {
                    if (provider.isLoaded()) {
                        handleProviderLoaded()
                        return  // already connected
                    }
                    provider.onDestroy()
                }
            }
            try {
                // The provider is stored only after init succeeds. An exception is printed and
                // leaves nothing in the map for this name.
                val provider = initObject(name)
                if (provider != null) {
                    provider.init(context)
                    if (provider.isLoaded()) {
                        handleProviderLoaded()
                    } else Log.d("Still connect Loading", "" + name)
                    providers.put(name, provider)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Only these three names map to a provider. "app", "phone" and any other name give null, so
     * connectToProvider stores nothing for them.
     */
    private fun initObject(name: String?): IProvider? {
        return when (name) {
            "contacts" -> ContactsProvider()
            "settings" -> SettingsProvider()
            "search" -> SearchProvider()
            else -> null
        }
    }

    fun isEnabled(name: String): Boolean {
        val sharedPrefs =
            SearchSettings.get(context).defaultPreferences
        return sharedPrefs.getBoolean("enable-$name", true)
    }

    /**
     * Does nothing for a name that is not connected.
     */
    private fun disconnectFromProvider(name: String) {
        val provider = providers[name] ?: return
        provider.onDestroy()
        providers.remove(name)
    }

    fun reloadAllToggles() {
    }

    /**
     * The flag is read before disconnectAll clears it, because only then does it show that the
     * receiver was unregistered and must be registered again.
     */
    fun resetEnabled() {
        val receiverWasUnregistered = allProvidersHaveLoaded
        disconnectAll()
        if (receiverWasUnregistered) {
            val filter = IntentFilter("com.welrovan.smart.android.beta.search.loader.LOAD_OVER")
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(mReceiver, filter)
            start = System.currentTimeMillis()
        }
        val sharedPrefs =
            SearchSettings.get(context).defaultPreferences
        val names = ArrayList(PROVIDER_NAMES)
        connecting = true
        for (providerName in names) {
            val enabled = sharedPrefs.getBoolean("enable-$providerName", true)
            if (enabled) {
                connectToProvider(providerName)
            }
        }
        connecting = false
        handleProviderLoaded()
    }

    fun reloadAll() {
        reload(PROVIDER_NAMES)
    }

    /**
     * An empty list does nothing. Names with no connected provider are skipped and are not created
     * here.
     */
    fun reload(names: List<String>) {
        if (names.isEmpty()) {
            return
        }
        if (allProvidersHaveLoaded) {
            val filter = IntentFilter("com.welrovan.smart.android.beta.search.loader.LOAD_OVER")
            LocalBroadcastManager.getInstance(context)
                .registerReceiver(mReceiver, filter)
        }
        // Clearing the flag lets handleProviderLoaded run its full check again. That check covers
        // every connected provider, not just the names being reloaded.
        allProvidersHaveLoaded = false
        start = System.currentTimeMillis()
        if (providers.isEmpty()) {
            connectAll()
        } else {
            for (name in names) {
                if (!providers.containsKey(name)) {
                    continue
                }
                try {
                    val provider = providers[name]
                    if (provider != null) {
                        provider.reload()
                        if (provider.isLoaded()) handleProviderLoaded()
                        else Log.d("Still connect Loading", "" + name)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    fun reloadSearch() {
        val provider = searchProvider
        provider?.reload()
    }

    /**
     * Gives an empty list when the provider is missing or lacks permission, so callers never need
     * a null check.
     */
    val allContacts: List<ContactsModel>
        get() {
            val provider = contactsProvider
            return if (provider != null && provider.hasPermission()) provider.models else ArrayList()
        }
    val settings: List<SettingsModel> get() {
        val provider = settingsProvider
        return provider?.models ?: ArrayList()
    }
    val searchModels: List<SearchModel> get() {
        val provider = searchProvider
        return provider?.models ?: ArrayList()
    }

    /**
     * These getters look up the map by the same constants PROVIDER_NAMES uses, and give null when
     * that provider is not connected.
     */
    private val settingsProvider: SettingsProvider?
        private get() = providers[SETTING_SEARCH] as SettingsProvider?
    private val contactsProvider: ContactsProvider?
        private get() = providers[CONTACTS] as ContactsProvider?
    private val searchProvider: SearchProvider?
        private get() = providers[APP_SEARCH] as SearchProvider?

    fun disconnectAll() {
        // If any provider is still loading, this returns and leaves everything connected and
        // unchanged. Otherwise it destroys every provider and empties the map.
        synchronized(SearchFactory::class.java) {
            for (provider in providers.values) {
                if (!provider.isLoaded()) {
                    return
                }
            }
            for (provider in providers.values) {
                provider.onDestroy()
            }
            providers.clear()
            allProvidersHaveLoaded = false
        }
    }

    /**
     * The companion is the singleton holder, so callers get the shared instance from it. The
     * instance is built by the SearchFactory constructor, wrapped by ensureOnMainThread and
     * useApplicationContext.
     */
    companion object :
        SingletonHolder<SearchFactory, Context>(
            ensureOnMainThread(
                useApplicationContext(
                    ::SearchFactory
                )
            )
        ) {
        private const val TAG = "DataHandler"
        private const val APP = "app"
        private const val APP_SEARCH = "search"
        private const val CONTACTS = "contacts"
        private const val SETTING_SEARCH = "settings"
        private const val PHONE_SEARCH = "phone"

        /**
         * Includes "phone", which PROVIDER_NAMES leaves out, so that name is listed here but never
         * connected by this class.
         */
        val PROVIDER_NAMES_ALL: List<String> =
            listOf(APP, CONTACTS, SETTING_SEARCH, APP_SEARCH, PHONE_SEARCH)
        val PROVIDER_NAMES_EDITABLE: List<String> =
            listOf(CONTACTS, SETTING_SEARCH, APP_SEARCH, PHONE_SEARCH)
        private val PROVIDER_NAMES = listOf(APP, CONTACTS, SETTING_SEARCH, APP_SEARCH)

    }
}
