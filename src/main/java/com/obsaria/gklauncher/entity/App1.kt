/*
 * Holds one app entry's URLs, package name, title, channel IDs and version as mutable fields.
 */
package com.obsaria.gklauncher.entity

/**
 * Only status has a default, 0; every other field must be passed when constructing.
 */
data class App1(
        var apkUrl: MutableList<String>,
        var imgUrl: String,
        var playUrl: String,
        var packageName: String,
        var title: String,
        var channelID: MutableList<String>,
        var version: String,
        var iconUrl: String,
        var status : Int = 0
)
