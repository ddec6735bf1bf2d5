/*
 * Immutable pairing of a package name string with an integer key code.
 */
package com.obsaria.gklauncher.entity

data class KeyCodeJumpToList(
    val packageName: String,
    val keyCode: Int
)
