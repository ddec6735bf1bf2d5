/*
 * Pairs a page URL with its version; equal only when both match.
 */
package com.obsaria.gklauncher.movie.model

data class PageSnapshot(
    val url: String,
    val version: String
)
