/*
 * With no arguments, both show flags are true and appMaketJumptoAllApps is false.
 */
package com.obsaria.gklauncher.entity

data class YuleModel(
    val isShowAppMaket: Boolean = true,
    val isShowAllapps: Boolean = true,
    val appMaketJumptoAllApps:Boolean=false
)
