/*
 * Fuzzy-matches a typed query against the app models held by BaseAlgorithm, skipping apps that
 * report themselves excluded for the given activity context, and returns the matches with their
 * fuzzy score stored as relevance for BaseAlgorithm.doSearch to order.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;

import com.android.launcher3.views.ActivityContext;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;

public class AppSearchAlgo<T extends Context & ActivityContext> extends BaseAlgorithm<SearchModels.AppBaseModel> {
    private final T context;

    public AppSearchAlgo(T context, List<SearchModels.AppBaseModel> baps) {
        super(baps);

        this.context = context;
    }

    @Override
    protected List<SearchModels.AppBaseModel> getQueryResults(String query) {
        List<SearchModels.AppBaseModel> items = new ArrayList<>();
        StringNormalizer.Result normalized =
                StringNormalizer.normalizeWithResult(query, false);

        // A query that normalizes to no code points returns an empty list, as does an empty app
        // list, instead of matching everything.
        if (normalized.codePoints.length == 0) return items;
        if (list.isEmpty()) return items;

        FuzzyScore fuzzy = new FuzzyScore(normalized.codePoints);
        FuzzyScore.MatchInfo matchInfo;
        boolean matched;

        //check apps
        for (SearchModels.AppBaseModel abp : list) {
            if (!abp.isExcluded(context)) {
                matchInfo = fuzzy.match(abp.normalizedName.codePoints);
                matched = matchInfo.match;
                // Relevance is overwritten on every non-excluded model, matched or not, so the
                // shared model holds the score from the most recent query.
                abp.relevance = matchInfo.score;

                if (matched)
                    items.add(abp);
            }
        }

        return items;
    }
}
