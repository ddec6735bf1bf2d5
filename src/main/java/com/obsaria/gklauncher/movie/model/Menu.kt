/*
 * Immutable menu holding MenuInfo entries, an icon URL, a default index and a filter flag.
 */
package com.obsaria.gklauncher.movie.model

data class Menu(
	val default_index: Int,
	val menu_icon_url: String,
	val menu_infos: List<MenuInfo>,
	val need_filter: Boolean
)
