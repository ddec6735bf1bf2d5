/*
 * Pairs a fixed HotelConfig and RotatingImage list with a mutable isOpen flag and name.
 */
package com.obsaria.gklauncher.entity

data class HotelMode(
    val hotelConfig: HotelConfig,
    var isOpen:Boolean,
    var name: String,
    val rotatingImage: List<RotatingImage>
)
