/*
 * The image list is fixed, but isOpen and name can change after creation.
 */
package com.obsaria.gklauncher.entity

data class WallpaperModel(
    val backgroundImgs: List<BackgroundImg>,
    var isOpen: Boolean,
    var name: String
)
