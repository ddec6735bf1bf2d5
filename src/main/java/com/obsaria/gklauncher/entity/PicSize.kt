/*
 * Holds two integers, wide and height, as one value.
 */
package com.obsaria.gklauncher.entity

data class PicSize(
    val wide: Int,
    val height: Int
)
