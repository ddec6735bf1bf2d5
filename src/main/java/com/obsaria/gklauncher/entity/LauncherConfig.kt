/*
 * Holds ads, basic and video-search settings plus a reassignable five-app list.
 */
package com.obsaria.gklauncher.entity

data class LauncherConfig(
    val adsConfig: AdsConfig,
    val basicConfig: BasicConfig,
    // 5个app应用集合
    var fivePlusApps: List<FivePlusApp>,
    // 视频搜索
    val videoSearch: VideoSearch
)
