package com.obsaria.gklauncher.movie.model

/** 搜索完整返回结构 */
data class Result(
    val code: Int,
    val costtime: Int,
    val msg: String,
    val ret: Int
)
