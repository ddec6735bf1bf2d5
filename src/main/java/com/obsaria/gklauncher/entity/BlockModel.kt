/*
 * Pairs a background image string and a name with five required MovieItem entries.
 */
package com.obsaria.gklauncher.entity

data class BlockModel(
    val backgroundImgs: String,
    val App1: MovieItem,
    val App2: MovieItem,
    val App3: MovieItem,
    val App4: MovieItem,
    val App5: MovieItem,
    val isOpen: Boolean,
    val name: String,
)
