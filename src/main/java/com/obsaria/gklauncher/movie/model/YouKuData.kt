/*
 * Holds one item's values as immutable, non-null properties: text fields, integer and double
 * values, a list of strings and a nested Report.
 */
package com.obsaria.gklauncher.movie.model

/**
 * No property has a default, so every constructor call must supply all 28, and equals, hashCode
 * and copy cover each one.
 */
data class YouKuData(
    val casts: String,
    val crews: String,
    val description: String,
    val genre: String,
    val heat: Int,
    val id: String,
    val labelName: String,
    val labelType: Int,
    val mark: String,
    val matchSlot: String,
    val matchWord: String,
    val picUrl: String,
    val picUrlHorizontal: String,
    val picUrlVertical: String,
    val programType: String,
    val report: Report,
    val reputation: Double,
    val score: String,
    val shaoer: Int,
    val showData: List<String>,
    val showId: String,
    val showType: Int,
    val subTitle: String,
    val tips: String,
    val title: String,
    val type: String,
    val uri: String,
    val year: Int
)
