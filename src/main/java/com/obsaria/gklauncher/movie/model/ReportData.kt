package com.obsaria.gklauncher.movie.model

/** 电影上报String */
data class ReportData(
    val reportParams: String
)
