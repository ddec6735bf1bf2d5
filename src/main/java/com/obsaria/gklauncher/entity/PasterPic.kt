/*
 * Holds a picture with its show time and start time kept as strings.
 */
package com.obsaria.gklauncher.entity

data class PasterPic(
    val pic: String,
    val showTime: String,
    val StartTime: String,
    val playUrl: String
)
