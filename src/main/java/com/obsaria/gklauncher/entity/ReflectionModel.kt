/*
 * Has the same shape as RecreationModel without appMarketBgImgs, and appsList can be reassigned.
 */
package com.obsaria.gklauncher.entity

data class ReflectionModel(
    val backgroundImgs: String,
    val isOpen: Boolean,
    val name: String,
    val appMarketImgs: String,
    var appsList: List<MovieItem>
)
