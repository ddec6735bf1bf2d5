package com.obsaria.gklauncher.movie.model

/** 电影上报 */
data class Report(
    val content_id: String,
    val content_name: String,
    val content_pos: Int,
    val content_type: String,
    val keyword: String,
    val yk_scm_info: YkScmInfo
)
