/*
 * Pairs two string lists; neither list may be null.
 */
package com.obsaria.gklauncher.entity

data class AiqiyiVideo(
    val trigger_appNameList: List<String>,
    val check_packageName: List<String>
)
