/*
 * Search entry that pairs a display name with its normalized form, computed once at construction
 * by StringNormalizer, plus a mutable relevance score starting at 0 and a flag marking the entry
 * as a tag; toString returns the raw name.
 */
package com.welrovan.smart.android.beta.theme.utils;

import com.welrovan.smart.androidx.search.utils.StringNormalizer;

public class SearchItem {
    public final String name;
    public final StringNormalizer.Result queryNormalized;
    public int relevance = 0;
    public final boolean isTag;

    public SearchItem(String name) {
        this.name = name;
        this.isTag = false;
        this.queryNormalized = StringNormalizer.normalizeWithResult(name, false);
    }

    public SearchItem(String name, boolean tag) {
        this.name = name;
        this.isTag = tag;
        this.queryNormalized = StringNormalizer.normalizeWithResult(name, false);
    }

    @Override
    public String toString() {
        return name;
    }
}
