/*
 * Builds web results for a query. If the query looks like a URL and URLUtil turns it into a valid
 * one, the only result is a visit entry; otherwise the result is the set of search providers from
 * Providers.SearchProvider whose enable preference is on.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.URLUtil;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.widget.R;
import com.welrovan.smart.androidx.search.provider.Providers;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

public class WebSearchAlgo extends BaseAlgorithm<SearchModels.SearchModel> {
    final Context context;

    /**
     * Optional lowercase scheme, then labels of lowercase letters, digits, hyphens or non-ASCII
     * characters, with at least one dot and label after the first, followed by anything.
     */
    private static final String URL_REGEX = "^(?:[a-z]+://)?(?:[a-z0-9-]|[^\\x00-\\x7F])+(?:[.](?:[a-z0-9-]|[^\\x00-\\x7F])+)+.*$";
    public static final Pattern urlPattern = Pattern.compile(URL_REGEX);

    public WebSearchAlgo(Context context,  List<SearchModels.SearchModel> models) {
        super(models);

        this.context = context;
    }

    @Override
    protected List<SearchModels.SearchModel> getQueryResults(String query) {
        return getResults(query);
    }

    private List<SearchModels.SearchModel> getResults(String query) {
        List<SearchModels.SearchModel> items = new ArrayList<>();

        //suggest visit url
        if (urlPattern.matcher(query).find()) {
            // guessUrl adds an http scheme when none is given, and the replace upgrades it to
            // https.
            query = URLUtil.guessUrl(query).replace("http://", "https://");
            if (URLUtil.isValidUrl(query)) {
                // Relevance 50 places the visit entry above ordinary results after sorting.
                SearchModels.SearchModel model = new SearchModels.SearchModel(query, 1);
                model.relevance = 50;
                model.icon = R.drawable.ic_search_visit;
                model.setName(context.getString(com.welrovan.smart.android.beta.snakegame.R.string.web_visit),false);
                items.add(model);
                // Returning here means a URL-like query shows no search provider entries.
                return items;
            }
        }


        // Providers whose keys appear here count as enabled when their searchenable-<key>
        // preference has never been set; all others start disabled.
        Set<String> defaultSearches = new HashSet<>();

        defaultSearches.add("CMM WebSearch");
        defaultSearches.add("Google");
        defaultSearches.add("PlayStore");


        SharedPreferences settings = SearchSettings.get().getDefaultPreferences();
        for (String key : Providers.SearchProvider._allModels.keySet()) {
            if (settings.getBoolean("searchenable-" + key, defaultSearches.contains(key))) {
                if (Providers.SearchProvider._allModels.containsKey(key))
                    items.add(Providers.SearchProvider._allModels.get(key));
            }
        }

        return items;
    }
}
