/*
 * Holds pos as an integer alongside the ts and yk_scm strings.
 */
package com.obsaria.gklauncher.movie.model

data class YkScmInfo(
    val pos: Int,
    val ts: String,
    val yk_scm: String
)
