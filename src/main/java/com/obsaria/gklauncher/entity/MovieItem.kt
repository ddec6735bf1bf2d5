/*
 * Describes one item with package, app, play and image URLs, sort order and flags; only picSize,
 * defaulting to PicSize(420, 638), and bgImgUrl may be omitted.
 */
package com.obsaria.gklauncher.entity

data class MovieItem(
    val apkUrl: List<String>,
    val channelID :List<String>,
    val iconUrl: String,
    val imgUrl: String,
    val packageName: String,
    val playUrl: String,
    val sort: Int,
    val title: String,
    val version: String,
    var picSize: PicSize = PicSize(420,638),
    var lock_switch :Int,
    var isMenu :Boolean, //是否是菜单
    var iconOperation :Int,
    var option :Int,
    var bgImgUrl :String = "",
    var status :Int
)
