/*
 * Immutable paged result holding YouKuData items, with paging fields (curPage, pageSize, total,
 * totalPage, hasNext) and search metadata.
 */
package com.obsaria.gklauncher.movie.model

data class Model(
	val curPage: Int,
	val data: List<YouKuData>,
	val engine: String,
	val hasNext: Boolean,
	val moreUri: String,
	val pageSize: Int,
	val recommend: Boolean,
	val searchId: String,
	val sort: Int,
	val source: String,
	val success: Boolean,
	val title: String,
	val total: Int,
	val totalPage: Int,
	val type: String
)
