/*
 * Holds one movie search result as read-only fields: istrailer, pay_status, show_type and type are
 * integers, while score and publish_date stay strings.
 */
package com.obsaria.gklauncher.movie.model

data class SearchMovieItem(
    val actor: String,
    val cover_id: String,
    val director: String,
    val high_light_title: String,
    val istrailer: Int,
    val pay_status: Int,
    val pic_url: String,
    val publish_date: String,
    val real_title: String,
    val score: String,
    val show_type: Int,
    val sub_title: String,
    val target: String,
    val title: String,
    val type: Int
)
