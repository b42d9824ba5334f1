/*
 * Fuzzy-matches the query against the names of the settings entries given at construction. An
 * entry whose name does not match is tried against a localized settings prefix string instead, so
 * a query matching that prefix can list all entries.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;

import com.welrovan.smart.android.beta.snakegame.R;
import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SetttingsSearchAlgo extends BaseAlgorithm<SearchModels.SettingsModel> {
    private final String settingName;

    public SetttingsSearchAlgo(Context context, List<SearchModels.SettingsModel> settings) {
        super(settings);

        // Locale.ROOT keeps the lowercasing independent of the device locale.
        settingName = context.getString(R.string.settings_prefix).toLowerCase(Locale.ROOT);
    }

    @Override
    protected List<SearchModels.SettingsModel> getQueryResults(String query) {
        List<SearchModels.SettingsModel> items = new ArrayList<>();
        StringNormalizer.Result normalized =
                StringNormalizer.normalizeWithResult(query, false);

        if (normalized.codePoints.length == 0) return items;

        FuzzyScore fuzzy = new FuzzyScore(normalized.codePoints);
        new FuzzyScore(normalized.codePoints, true);
        boolean matched;
        FuzzyScore.MatchInfo matchInfo;

        for (SearchModels.SettingsModel setting : list) {
            matchInfo = fuzzy.match(setting.normalizedName.codePoints);
            matched = matchInfo.match;
            setting.relevance = matchInfo.score; //set from name

            // The fallback replaces the name score with the prefix score, so entries matched only
            // this way share one relevance value.
            if (!matched) {
                matchInfo = fuzzy.match(settingName);
                matched = matchInfo.match;
                setting.relevance = matchInfo.score;
            }


            if (matched) {
                if (!items.add(setting)) break;
            }
        }

        return items;
    }
}
