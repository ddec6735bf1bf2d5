/*
 * Immutable tag with a picture URL, ID, position, validity type, width and height.
 */
package com.obsaria.gklauncher.movie.model

data class OttTag(
	val height: Int,
	val picUrl: String,
	val tagID: String,
	val tagPos: Int,
	val tagValidType: Int,
	val width: Int
)
