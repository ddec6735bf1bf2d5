/*
 * Carries a value in separate typed slots beside an integer valueType field.
 */
package com.obsaria.gklauncher.movie.model

data class Id(
    val arrVal: Any,
    val boolVal: Boolean,
    val client_reserved: Boolean,
    val floatVal: Int,
    val intVal: Int,
    val objVal: Any,
    val strVal: String,
    val valueType: Int
)
