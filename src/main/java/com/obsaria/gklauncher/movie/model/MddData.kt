/*
 * Holds the display details for one title: people, names, pictures, episode counts, score, links
 * and dates.
 */
package com.obsaria.gklauncher.movie.model

/**
 * episodeNumStr and year are typed Any, unlike the other fields, so their contents are not
 * type-checked here.
 */
data class MddData(
    val actors: String,
    val cname: String,
    val cornerUrl: String,
    val description: String,
    val director: String,
    val episodeCn: String,
    val episodeNo: String,
    val episodeNumStr: Any,
    val existNum: Int,
    val label: String,
    val linkUrl: String,
    val onlineDate: String,
    val picH: String,
    val picV: String,
    val producer: String,
    val region: String,
    val score: String,
    val showEpisodeNum: String,
    val totalNum: Int,
    val vip: Int,
    val year: Any
)
