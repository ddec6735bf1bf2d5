/*
 * Pairs a RankData body with a RankResult in one immutable value.
 */
package com.obsaria.gklauncher.movie.model

data class TengXunRankModel(
    val data: RankData,
    val result: RankResult
)
