/*
 * Pairs a CoverId with an Id; Action holds one of these as its actionArgs.
 */
package com.obsaria.gklauncher.movie.model

data class ActionArgs(
    val cover_id: CoverId,
    val id: Id
)
