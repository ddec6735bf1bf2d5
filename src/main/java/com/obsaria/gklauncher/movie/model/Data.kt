/*
 * Groups a Menu, SearchData, session id and session data strings with an untyped banner_list.
 */
package com.obsaria.gklauncher.movie.model

data class Data(
    val banner_list: Any,
    val menu: Menu,
    val search_data: SearchData,
    val session_data: String,
    val session_id: String
)
