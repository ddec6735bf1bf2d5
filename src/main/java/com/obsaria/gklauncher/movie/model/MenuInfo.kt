/*
 * Immutable label-and-URL pair, listed in Menu's menu_infos.
 */
package com.obsaria.gklauncher.movie.model

data class MenuInfo(
	val menu_text: String,
	val url: String
)
