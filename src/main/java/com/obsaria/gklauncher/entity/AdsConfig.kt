/*
 * Groups four ad settings; every field is required and non-null.
 */
package com.obsaria.gklauncher.entity

data class AdsConfig(
    val marquee: Marquee,
    val startupPic: StartupPic,
    val pasterPic: PasterPic,
    val vipPic: VipPic
)
