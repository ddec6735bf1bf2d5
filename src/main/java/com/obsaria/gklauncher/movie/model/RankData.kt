package com.obsaria.gklauncher.movie.model

/** 电影榜单list数据 */
data class RankData(
    val list: List<MovieRankItem>,
    val page_count: Int,
    val total: Int
)
