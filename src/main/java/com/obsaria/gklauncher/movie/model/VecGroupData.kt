/*
 * Describes one group: its list of GroupData, title, ids, icon size and URL, plus the is_all_data
 * and next_url fields.
 */
package com.obsaria.gklauncher.movie.model

data class VecGroupData(
    val group_data: List<GroupData>,
    val group_icon_height: Int,
    val group_icon_url: String,
    val group_icon_width: Int,
    val group_id: Int,
    val group_report_type: Int,
    val group_title: String,
    val group_type: Int,
    val is_all_data: Boolean,
    val next_url: String
)
