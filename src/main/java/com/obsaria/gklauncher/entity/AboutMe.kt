/*
 * Immutable holder of an explanation, a name and a QR code URL.
 */
package com.obsaria.gklauncher.entity

data class AboutMe(
    val explain: String,
    val name: String,
    val qrCodeUrl: String
)
