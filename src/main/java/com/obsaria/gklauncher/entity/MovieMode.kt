/*
 * Named list of movie items plus a mutable open flag.
 */
package com.obsaria.gklauncher.entity

data class MovieMode(
    var isOpen :Boolean,
    var name :String,
    val movies: List<MovieItem>
)
