package com.obsaria.gklauncher.movie.model

/** 电影搜索data数据 */
data class SearchData(
    val reportInfo: ReportInfo,
    val session: String,
    val vecGroupData: List<VecGroupData>
)
