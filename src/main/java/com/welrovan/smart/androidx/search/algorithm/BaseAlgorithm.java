/*
 * Shared base for the search algorithms: it keeps its own list of candidate models, runs the
 * subclass's getQueryResults synchronously in doSearch, sorts the results in descending order and
 * posts them to the callback through a Handler. reset swaps the candidates after dropping pending
 * posts.
 */
package com.welrovan.smart.androidx.search.algorithm;

import android.os.Handler;

import com.welrovan.smart.androidx.search.provider.SearchModels;
import com.welrovan.smart.androidx.search.utils.ModelComparator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class BaseAlgorithm<T extends SearchModels.BaseModel> {
    /**
     * Filled by addAll in the constructor and reset, so later changes to the caller's list do not
     * change the candidates.
     */
    protected final List<T> list = new ArrayList<>();
    private final Handler mResultHandler;


    public BaseAlgorithm(final List<T> list) {
        this.list.addAll(list);
        // A Handler built without a looper uses the constructing thread's looper, so results are
        // delivered on that thread.
        mResultHandler = new Handler();
    }

    public void reset(final List<T> list) {
        cancel(true);
        this.list.clear();
        this.list.addAll(list);
    }

    public List<T> getAll() {
        return list;
    }

    public void cancel(final boolean interruptActive) {
        if (interruptActive) {
            mResultHandler.removeCallbacksAndMessages(null);
        }
    }

    public void doSearch(final String originalQuery, final Callbacks<T> callback) {
        List<T> list = getQueryResults(originalQuery);

        // Lists with zero or one item skip sorting.
        if (list.size() > 1) {
            Collections.sort(list, new ModelComparator());
            Collections.reverse(list); //in descending order, so top result on [0]
        }

        mResultHandler.post(() -> callback.onSearchResult(originalQuery, list));
    }

    protected abstract List<T> getQueryResults(String originalQuery);

    public interface Callbacks<T> {
        public void onSearchResult(String query, List<T> items);
    }
}
