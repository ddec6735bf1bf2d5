/*
 * Pairs a Data body with a Result; generated equality compares both fields.
 */
package com.obsaria.gklauncher.movie.model

data class TengXunSearchModel(
    val data: Data,
    val result: Result
)
