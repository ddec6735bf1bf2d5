/*
 * Immutable ranked entry; rank and score are Int, while index is a String.
 */
package com.obsaria.gklauncher.movie.model

data class MovieRankItem(
	val cover_id: String,
	val index: String,
	val pic_url: String,
	val post_url: String,
	val rank: Int,
	val score: Int,
	val second_title: String,
	val title: String
)
