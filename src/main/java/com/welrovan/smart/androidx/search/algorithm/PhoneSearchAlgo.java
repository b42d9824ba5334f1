/*
 * Offers call entries for queries that look like a phone number, only on devices with telephony.
 * It searches no stored list: the base starts with an empty list and each query builds fresh
 * PhoneModel entries, one always when the pattern matches and a second when WhatsApp is installed
 * and enabled in search settings.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.content.Context;

import com.welrovan.smart.android.beta.settings.SearchSettings;
import com.welrovan.smart.android.beta.utils.Tool;
import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class PhoneSearchAlgo extends BaseAlgorithm<SearchModels.PhoneModel> {
    /**
     * At least three characters, each a digit, space, '*', '+' or '#'; the anchors make find()
     * test the whole query.
     */
    private final Pattern phonePattern = Pattern.compile("^[*+0-9# ]{3,}$");
    private final SearchSettings settings;
    private final boolean isWhatsappInstalled;
    private final boolean deviceIsPhone;

    public PhoneSearchAlgo(Context context) {
        super(new ArrayList<SearchModels.PhoneModel>());

        settings = SearchSettings.get(context);
        isWhatsappInstalled = Tool.isPackageInstalled(context, "com.whatsapp");
        deviceIsPhone = context.getPackageManager().hasSystemFeature("android.hardware.telephony");
    }

    @Override
    protected List<SearchModels.PhoneModel> getQueryResults(String query) {
        List<SearchModels.PhoneModel> items = new ArrayList<>();

        if (deviceIsPhone && phonePattern.matcher(query).find()) {
            SearchModels.PhoneModel model = new SearchModels.PhoneModel(query);
            model.relevance = 20;
            model.setName(query, false);
            items.add(model);

            if (isWhatsappInstalled && settings.showWhatsApp()) {
                model = new SearchModels.PhoneModel(query);
                // Relevance 19 keeps this second entry just below the first one at 20 once results
                // are sorted.
                model.relevance = 19;
                model.setName(query, false);
                items.add(model);
            }
        }

        return items;
    }
}
