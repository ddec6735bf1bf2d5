/*
 * Immutable record of launcher-wide configuration values, with no behavior beyond the equality,
 * hashing, copy and toString that a data class generates.
 */
package com.obsaria.gklauncher.entity

/**
 * Every parameter except lockModel_switch is required; a constructor call that omits
 * lockModel_switch gets false.
 */
data class BasicConfig(
    val QRcode: String,
    val SettingApps: List<String>,
    val autoCleanWhiteList: List<String>,
    val signalSource: List<String>,
    val Blutooth: List<String>,
    val keyCodeJumpToList: List<KeyCodeJumpToList>,
    val fileApps: List<String>,
    val icp: String,
    val logoPic: String,
    val onlyLogoPic: String,
    val networkApps: List<String>,
    val phone: String,
    val projection: List<String>,
    val setupMode: Int,
    val lockModel_switch:Boolean = false,
    val subTitle: String,
    val website: String,
    val isShowShade: Boolean,
    val isPicZip: Boolean,
    val menuIconAndFontColor: String,
    val jiahaoIcon: String,
    val voicePlayUrl: String,
)
