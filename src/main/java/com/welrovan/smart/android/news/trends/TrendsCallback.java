/*
 * Receives a trends load result: a string list on success or an error message.
 */
package com.welrovan.smart.android.news.trends;

import java.util.List;

public interface TrendsCallback {

    void onSuccess(List<String> listTrends);

    void onError(String errorMessage);
}
