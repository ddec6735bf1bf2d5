/*
 * Tracks the current search request so that late or mismatched results can be classified. begin
 * starts a new request with a fresh token and resets display state. newResult creates a result for
 * the query and tags it with the current token in a weak side table. receive returns IGNORE for
 * results with no list, a different keyword or a tag from an older request. Otherwise the first
 * accepted result is REPLACE and later ones are MERGE.
 */
package com.obsaria.gklauncher.ui;

import com.obsaria.gklauncher.movie.model.SearchResultData;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

final class SearchPageRequests {

    enum Delivery {
        IGNORE, REPLACE, MERGE
    }

    // Side table mapping each result object to the request token it was created under.
    private static final Map<SearchResultData, Object> origins =
            Collections.synchronizedMap(new WeakHashMap<SearchResultData, Object>());

    /**
     * Compared by identity only. begin replaces it, which invalidates every result tagged under
     * earlier requests.
     */
    private Object token = new Object();
    private String keyword;
    private boolean displayed;

    void begin(String query) {
        token = new Object();
        keyword = query;
        displayed = false;
    }

    SearchResultData newResult(String query) {
        SearchResultData result = new SearchResultData();
        result.keyWord = query;
        origins.put(result, token); // Tag the result with the current request's token.
        return result;
    }

    Delivery receive(SearchResultData result) {
        Object origin = origins.get(result);
        // An untagged result (origin null) is not rejected here, so it is accepted whenever its
        // keyword equals the current one.
        if (result.searchAppModelList == null || keyword == null
                || !keyword.equals(result.keyWord) || origin != null && origin != token) {
            return Delivery.IGNORE;
        }
        if (!displayed) {
            displayed = true;
            return Delivery.REPLACE;
        }
        return Delivery.MERGE;
    }
}
