package com.obsaria.gklauncher.movie.model

/** 榜单完整返回结构 */
data class RankResult(
    val code: Int,
    val costtime: Int,
    val msg: String,
    val ret: Int
)
