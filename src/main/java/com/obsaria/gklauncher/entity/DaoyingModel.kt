/*
 * Holds boolean flags and an optional Gson JSON element in an immutable data class; every field
 * has a default, so it can be built without arguments.
 */
package com.obsaria.gklauncher.entity

import com.google.gson.JsonElement

data class DaoyingModel(
    val isShowAppMaket: Boolean = true,
    val isShowAllapps: Boolean = true,
    val isNeedParentPassword: Boolean = false,
    val appMaketJumptoAllApps: Boolean = false,
    val isShowOldManMenu: Boolean = false,
    val isShowBattery: Boolean = false,
    val isShowBatteryPercentage: Boolean = false,
    val model: JsonElement? = null

)
