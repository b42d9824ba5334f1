/*
 * Orders search models by their relevance field, lowest first, so a plain sort puts the least
 * relevant model first.
 */
package com.welrovan.smart.androidx.search.utils;

import com.welrovan.smart.androidx.search.provider.SearchModels;

import java.util.Comparator;

public class ModelComparator implements Comparator<SearchModels.BaseModel> {
    @Override
    public int compare(SearchModels.BaseModel lhs, SearchModels.BaseModel rhs) {
        return Integer.compare(lhs.relevance, rhs.relevance);
    }
}
