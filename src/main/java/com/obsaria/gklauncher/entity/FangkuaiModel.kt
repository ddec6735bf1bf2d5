/*
 * Holds boolean flags in an immutable data class: five non-null flags with fixed defaults and four
 * nullable ones defaulting to null.
 */
package com.obsaria.gklauncher.entity

data class FangkuaiModel(
    val isShowAllapps: Boolean = true,
    val isShowOldManMenu: Boolean = false,
    val isShowBattery: Boolean = false,
    val isShowBatteryPercentage: Boolean = false,
    val isShowMenuFileManager: Boolean? = null,
    val isShowMenuScreen: Boolean? = null,
    val isShowSettingDirectAppAccess: Boolean? = null,
    val isShowSettingLaunchOnstartup: Boolean? = null,
    val isEducationalTablet: Boolean = false
)
