/*
 * Holds prefix and content strings with an integer style; CellInfo keeps a list of these in descs.
 */
package com.obsaria.gklauncher.movie.model

data class Desc(
    val content: String,
    val prefix: String,
    val style: Int
)
