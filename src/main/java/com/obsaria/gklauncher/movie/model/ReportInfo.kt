package com.obsaria.gklauncher.movie.model

/** 电影上报ReportInfo */
data class ReportInfo(
    val mustReport: Boolean,
    val reportData: ReportData
)
