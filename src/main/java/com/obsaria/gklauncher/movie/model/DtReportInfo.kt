/*
 * Holds three report payloads, each left untyped as Any.
 */
package com.obsaria.gklauncher.movie.model

data class DtReportInfo(
    val experiments: Any,
    val extraReportData: Any,
    val reportData: Any
)
