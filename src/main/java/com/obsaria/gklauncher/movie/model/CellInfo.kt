/*
 * Holds one cell's display fields, including titles, image URLs, Desc entries, OttTag entries, a
 * score and integer type codes.
 */
package com.obsaria.gklauncher.movie.model

data class CellInfo(
    val cell_type: Int,
    val descs: List<Desc>,
    val extra_data: Any,
    val hz_image_url: String,
    val id: String,
    val image_url: String,
    val img_tips: String,
    val ott_tags: List<OttTag>,
    val outside_type: Int,
    val score: Int,
    val square_tags: List<Any>,
    val sub_title: String,
    val title: String
)
