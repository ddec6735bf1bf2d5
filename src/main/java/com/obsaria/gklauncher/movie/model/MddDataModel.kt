/*
 * Immutable wrapper holding a list of MddData plus code, message and timestamp.
 */
package com.obsaria.gklauncher.movie.model

data class MddDataModel(
	val code: Int,
	val data: List<MddData>,
	val msg: String,
	val timestamp: Long
)
