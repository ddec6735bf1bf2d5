/*
 * Holds one help item's name, explanation text and QR code URL, all read-only.
 */
package com.obsaria.gklauncher.entity

data class Help(
    val explain: String,
    val name: String,
    val qrCodeUrl: String
)
