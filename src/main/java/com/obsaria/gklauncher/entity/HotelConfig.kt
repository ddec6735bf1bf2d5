/*
 * Groups background, banner and info image strings with info text, all read-only.
 */
package com.obsaria.gklauncher.entity

data class HotelConfig(
    val backgroundImg: String,
    val bannerImg: String,
    val info: String,
    val infoImg: String
)
