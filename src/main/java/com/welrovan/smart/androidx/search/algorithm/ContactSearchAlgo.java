/*
 * Fuzzy-matches the query against each contact's name, then nickname, then phone number, and
 * boosts every match by how often the contact was reached and whether it is starred.
 */
package com.welrovan.smart.androidx.search.algorithm;

import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.FuzzyScore;
import com.welrovan.smart.androidx.search.utils.StringNormalizer;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchAlgo extends BaseAlgorithm<SearchModels.ContactsModel> {
    public ContactSearchAlgo(List<SearchModels.ContactsModel> contacts) {
        super(contacts);
    }

    @Override
    protected List<SearchModels.ContactsModel> getQueryResults(String query) {
        List<SearchModels.ContactsModel> items = new ArrayList<>();
        StringNormalizer.Result normalized =
                StringNormalizer.normalizeWithResult(query, false);

        if (normalized.codePoints.length == 0) return items;

        FuzzyScore fuzzy = new FuzzyScore(normalized.codePoints);
        boolean matched;
        FuzzyScore.MatchInfo matchInfo;

        for (SearchModels.ContactsModel ci : list) {
            // Contacts without a normalized name are skipped entirely, even when their nickname or
            // phone could match.
            if (ci.normalizedName != null && ci.normalizedName.codePoints != null) {
                matchInfo = fuzzy.match(ci.normalizedName.codePoints);
                matched = matchInfo.match;
                ci.relevance = matchInfo.score; //set from name

                //check nickname
                if (ci.normalizedNickname != null) {
                    matchInfo = fuzzy.match(ci.normalizedNickname.codePoints);

                    // The nickname score wins only when it matches and either the name did not or
                    // the nickname scores higher.
                    if (matchInfo.match && (!matched || matchInfo.score > ci.relevance)) {
                        ci.relevance = matchInfo.score;
                        matched = true;
                    }
                }
                // Phone numbers are tried only when neither name nor nickname matched and the
                // normalized query is longer than two, and the phone score then replaces
                // relevance.
                if (!matched && normalized.length() > 2) {
                    //match number
                    matchInfo = fuzzy.match(ci.normalizedPhone.codePoints);
                    matched = matchInfo.match;
                    ci.relevance = matchInfo.score;
                }

                // Example: a name score of 50, timesContacted of 45 and a star give 50 + 30 + 40 =
                // 120, since contact counts are capped at 30.
                if (matched) {
                    //add up to 30 relevant points from contact
                    ci.relevance += Math.min(30,ci.timesContacted);

                    if(ci.starred) ci.relevance +=40;
                    if (!items.add(ci)) break;
                }
            }
        }

        return items;
    }
}
