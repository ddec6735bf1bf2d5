/*
 * Bundles a group entry's action, cell details, jump path and report data.
 */
package com.obsaria.gklauncher.movie.model

data class GroupData(
    val action: Action,
    val cell_info: CellInfo,
    val dtReportInfo: DtReportInfo,
    val jump_path: String,
    val reportInfo: ReportInfo
)
