/*
 * Holds a name, a pic string and an integer sort value.
 */
package com.obsaria.gklauncher.entity

data class RotatingImage(
    val name: String,
    val pic: String,
    val sort: Int
)
