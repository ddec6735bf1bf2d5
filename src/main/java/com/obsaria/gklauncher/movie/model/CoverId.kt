/*
 * Carries value slots of several types alongside an integer valueType and a client_reserved flag.
 */
package com.obsaria.gklauncher.movie.model

data class CoverId(
    val arrVal: Any,
    val boolVal: Boolean,
    val client_reserved: Boolean,
    val floatVal: Int,
    val intVal: Int,
    val objVal: Any,
    val strVal: String,
    val valueType: Int
)
