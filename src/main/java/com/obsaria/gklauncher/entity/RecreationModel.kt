/*
 * Groups image strings, an isOpen flag and a name with a reassignable MovieItem list.
 */
package com.obsaria.gklauncher.entity

data class RecreationModel(
    val backgroundImgs: String,
    val isOpen: Boolean,
    val name: String,
    val appMarketImgs: String,
    val appMarketBgImgs: String,
    var appsList: List<MovieItem>
)
