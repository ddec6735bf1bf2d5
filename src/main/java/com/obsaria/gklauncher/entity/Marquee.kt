/*
 * Holds marquee text with a play count stored as a string.
 */
package com.obsaria.gklauncher.entity

data class Marquee(
    val content: String,
    val playCount: String
)
