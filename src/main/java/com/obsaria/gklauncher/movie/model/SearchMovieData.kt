package com.obsaria.gklauncher.movie.model

/** 电影搜索list数据 */
data class SearchMovieData(
    val cgi_url: String,
    val list: List<SearchMovieItem>,
    val page_count: Int,
    val total: Int
)
