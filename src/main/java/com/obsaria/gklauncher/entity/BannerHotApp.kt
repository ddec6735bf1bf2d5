/*
 * Immutable record of one banner app entry; the data class generates equality, hashing, copy and
 * toString from every field.
 */
package com.obsaria.gklauncher.entity

data class BannerHotApp(
    val apkUrl: List<String>,
    val channelID: List<String>,
    val iconUrl: String,
    val imgUrl: String,
    val must_switch: Int,
    val must_switch_id: Int,
    val packageName: String,
    val slogan: String,
    val sort: Int,
    val title: String,
    val version: Int,
    val wordImg: String
)
