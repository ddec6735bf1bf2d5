/*
 * Holds one app entry: download and channel lists, image URLs, integer switches, sort order and
 * display text.
 */
package com.obsaria.gklauncher.entity

/**
 * Every property is var, so equals and hashCode change when fields are reassigned.
 */
data class FivePlusApp(
    var apkUrl: List<String>,
    var channelID: List<String>,
    var iconUrl: String,
    var imgUrl: String,
    var lock_switch: Int,
    var must_switch: Int,
    var must_switch_id: Int,
    var packageName: String,
    var sort: Int,
    var title: String,
    var version: String,
    var fontColor:String,
    var playUrl: String
)
