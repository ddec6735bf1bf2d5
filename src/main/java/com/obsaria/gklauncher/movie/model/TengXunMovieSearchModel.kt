/*
 * Wraps a single SearchMovieData value; the backticks only quote the name data.
 */
package com.obsaria.gklauncher.movie.model

data class TengXunMovieSearchModel(
    val `data`: SearchMovieData
)
