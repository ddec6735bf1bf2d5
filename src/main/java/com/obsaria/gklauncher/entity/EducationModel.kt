/*
 * Groups four required MovieItem entries with a background string, name and open flag; only
 * isShowfivePlusApps has a default.
 */
package com.obsaria.gklauncher.entity

data class EducationModel(
    val isShowfivePlusApps: Boolean = true,
    val backgroundImgs: String,
    val App1: MovieItem,
    val App2: MovieItem,
    val App3: MovieItem,
    val App4: MovieItem,

    val isOpen: Boolean,
    val name: String,

    )
