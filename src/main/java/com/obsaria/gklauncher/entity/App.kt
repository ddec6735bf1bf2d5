/*
 * Immutable app record that carries must_switch, must_switch_id, slogan and wordImg where AllApp
 * carries isHot and type.
 */
package com.obsaria.gklauncher.entity

data class App(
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
