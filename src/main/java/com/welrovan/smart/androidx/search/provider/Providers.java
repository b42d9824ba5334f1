/*
 * Search providers, each owning a list of models of one kind and keeping it in step with a loader.
 * init stores the Context and calls reload. The contacts and settings providers answer reload by
 * cancelling any running loader and starting a new one through initialize, which ends at once with
 * an empty result when hasPermission is false. When a load ends, loadOver swaps in the new list,
 * updates the loading and loaded flags, and sends a local LOAD_OVER broadcast naming the provider
 * class. The search-engine provider has no loader and reports an empty load at once.
 */
package com.welrovan.smart.androidx.search.provider;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.search.utils.Permission;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class Providers {

    /**
     * The two flags form three states: idle (both false), loading, and loaded. loadOver moves to
     * loaded; onDestroy, and setCancelled during a load, move back to idle.
     */
    public static abstract class Provider<T extends SearchModels.BaseModel> implements IProvider {
        private final static String TAG = "Provider";
        /**
         * Replaced as a whole by loadOver rather than changed in place.
         */
        List<T> models = new ArrayList<>();

        protected Context context;
        private LoadModel.LoadModels<T> mLoader;
        protected boolean loaded = false;
        protected boolean loading = false;
        private long start;

        /**
         * cancel(true) also interrupts the worker thread. The flags are reset whether or not a
         * loader existed.
         */
        public void onDestroy() {
            if (mLoader != null && mLoader.getStatus() != AsyncTask.Status.FINISHED) {
                mLoader.cancel(true);
            }
            loading = false;
            loaded = false;

        }

        public void init(Context context) {
            this.context = context;
            reload();
        }

        /**
         * Only a load still in flight is cancelled; a finished provider keeps its flags and its
         * models.
         */
        public void setCancelled() {
            if (!this.isLoaded() && this.isLoading()) {
                this.loading = false;
                this.loaded = false;
                if (mLoader != null) {
                    this.mLoader.cancel(true);
                }
            }
        }

        public boolean isLoading() {
            return loading;
        }

        protected final void initialize(final LoadModel.LoadModels<T> loader) {
            // A call made while loading is ignored. The subclass reload methods clear loading
            // first, so a reload always starts a new loader.
            if (loading) return;
            start = System.currentTimeMillis();

            // Without permission the load ends at once with an empty list, and LOAD_OVER is still
            // broadcast so listeners get the completion.
            if (!hasPermission()) {
                loading = false;
                loadOver(new ArrayList<>());
                return;
            }

            // The provider is attached before execute so the task's onPostExecute delivers back to
            // this instance.
            mLoader = loader;
            mLoader.setProvider(this);
            Log.e(TAG, "initialize provider: " + getClass().getSimpleName() + " isLoading:" + loading);
            loading = true;
            mLoader.execute();
        }

        /**
         * The base version only logs when models are present; the subclasses override it to start
         * an actual load.
         */
        public void reload() {
            if (models.size() > 0) {
                Log.v(TAG, "Reloading provider: " + getClass().getSimpleName());
            }
        }

        public final boolean isLoaded() {
            return loaded;
        }

        /**
         * Reached from the loader's onPostExecute or called directly. Elapsed time is measured
         * from the start recorded in initialize.
         */
        public void loadOver(List<T> list) {
            long took = System.currentTimeMillis() - start;
            Log.i(TAG, "Time to load " + this.getClass().getSimpleName() + ": " + took + "ms");
            loading = false;
            models = list;
            loaded = true;
            // The CLASS extra carries the simple class name, e.g. "ContactsProvider", so receivers
            // can tell which provider finished.
            Intent over = new Intent(LOAD_OVER);
            over.putExtra("CLASS", getClass().getSimpleName());
            LocalBroadcastManager.getInstance(context).sendBroadcast(over);
        }

        /**
         * An unmodifiable view of the current list. A later loadOver assigns a new list, so a view
         * taken earlier keeps showing the old models.
         */
        public List<T> getModels() {
            return Collections.unmodifiableList(models);
        }

    }

    public static class ContactsProvider extends Provider<SearchModels.ContactsModel> {
        private final static String TAG = "ContactsProvider";
        /**
         * Created with a main-thread Handler. Every change notification cancels any running load and starts
         * a full reload.
         */
        private final ContentObserver cObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
            @Override
            public void onChange(boolean selfChange) {

                Log.i(TAG, "Contacts changed, reloading provider.");

                reload();
            }
        };

        @Override
        public void reload() {
            setCancelled();
            loaded = false;
            loading = false;
            initialize(new LoadModel.LoadContactsModels(context));
        }

        @Override
        public void init(Context context) {
            // super.init runs the first load before the observer is registered. The observer is
            // registered only when permission is held at init time.
            super.init(context);

            if (Permission.checkContactPermission(context)) {
                context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, false, this.cObserver);
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();

            context.getContentResolver().unregisterContentObserver(this.cObserver);
        }

        @Override
        public boolean hasPermission() {
            return Permission.checkContactPermission(context);
        }
    }

    public static class SearchProvider extends Provider<SearchModels.SearchModel> {

        public final static String URL_REGEX = "^(?:[a-z]+://)?(?:[a-z0-9-]|[^\\x00-\\x7F])+(?:[.](?:[a-z0-9-]|[^\\x00-\\x7F])+)+.*$";
        /**
         * A static table shared by all instances, keyed by an internal name. Each value holds a
         * display label, an icon, an integer from 10 down to 2, and a URL prefix.
         */
        public final static HashMap<String, SearchModels.SearchModel> _allModels = new HashMap<>();

        static {
            _allModels.put("CMM WebSearch", new SearchModels.SearchModel("Web", com.welrovan.smart.android.beta.widget.R.drawable.ic_search_web, 10, "cmm://"));
            _allModels.put("Google", new SearchModels.SearchModel("Google", com.welrovan.smart.android.beta.widget.R.drawable.ic_super_g_color, 9, "https://encrypted.google.com/search?q="));
            _allModels.put("PlayStore", new SearchModels.SearchModel("Play Store", com.welrovan.smart.android.beta.widget.R.drawable.ic_search_playstore, 8, "market://search?q="));
            _allModels.put("Bing", new SearchModels.SearchModel("Bing", R.drawable.ic_search_bing, 7, "https://www.bing.com/search?q="));
            _allModels.put("DuckDuckGo", new SearchModels.SearchModel("DuckDuckGo", R.drawable.ic_search_ddg2, 6, "https://duckduckgo.com/?q="));
            _allModels.put("Yahoo", new SearchModels.SearchModel("Yahoo", R.drawable.ic_search_yh, 5, "https://search.yahoo.com/search?p="));
            _allModels.put("Wikipedia", new SearchModels.SearchModel("Wikipedia", R.drawable.ic_search_wiki, 4, "https://en.wikipedia.org/wiki/"));
            _allModels.put("Qwant", new SearchModels.SearchModel("Qwant", R.drawable.ic_search_qwant, 3, "https://www.qwant.com/?q="));
            _allModels.put("StartPage", new SearchModels.SearchModel("StartPage", R.drawable.ic_search_stpg, 2, "https://startpage.com/do/search?cat=web&query="));

        }

        /**
         * Reads the default provider names from a string-array resource; repeated names collapse
         * into one set element.
         */
        public static Set<String> getDefaultSearchProviders(Context context) {
            String[] defSearchArray = context.getResources().getStringArray(com.android.launcher3.R.array.defaultSearchProviders);
            return new HashSet<>(Arrays.asList(defSearchArray));
        }

        public void init(Context context) {
            super.init(context);
        }

        @Override
        public void reload() {
            // No loader is involved: the flags are reset and an empty list is delivered straight
            // away, broadcasting LOAD_OVER.
            loaded = false;
            loading = false;
            loadOver(new ArrayList<>());
        }


        private String getProviderUrl(Set<String> searchProviderPrefs, String label) {
            for (String preferenceString : searchProviderPrefs) {
                if (preferenceString.contains(label + "|")) {
                    String[] twoStrings = preferenceString.split("\\|");
                    if (twoStrings.length == 2) {
                        return twoStrings[1];
                    }
                }
            }
            return null;
        }

        public boolean hasPermission() {
            return true;
        }
    }

    public static class SettingsProvider extends Provider<SearchModels.SettingsModel> {

        public void init(Context context) {
            super.init(context);
        }

        @Override
        public void reload() {
            setCancelled();
            loaded = false;
            loading = false;
            initialize(new LoadModel.LoadSettingsModels(context));
        }

        public boolean hasPermission() {
            return true;
        }
    }

    /**
     * The constants are local broadcast actions; LOAD_OVER is the one sent by Provider.loadOver.
     */
    public interface IProvider {
        String START_LOAD = "com.welrovan.smart.android.beta.search.loader.START_LOAD";
        String LOAD_OVER = "com.welrovan.smart.android.beta.search.loader.LOAD_OVER";
        String FULL_LOAD_OVER = "com.welrovan.smart.android.beta.search.loader.FULL_LOAD_OVER";

        void onDestroy();

        void init(Context context);

        boolean isLoading();

        boolean isLoaded();

        boolean hasPermission();

        void reload();

        List<? extends SearchModels.BaseModel> getModels();
    }
}
