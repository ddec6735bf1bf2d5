/*
 * Holds one name paired with a pic string; both are required and non-null.
 */
package com.obsaria.gklauncher.entity

data class VipPic(
    val name: String,
    val pic: String
)
