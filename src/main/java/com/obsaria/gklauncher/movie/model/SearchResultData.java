/*
 * Pairs a search keyword with the app results found for it.
 */
package com.obsaria.gklauncher.movie.model;

import java.util.List;

public class SearchResultData {
    public List<SearchAppModel> searchAppModelList;
    public String keyWord;
}
