/*
 * Holds optional display settings, and every field defaults to null when it is left out.
 */
package com.obsaria.gklauncher.entity

import com.google.gson.JsonElement

/**
 * Two fields hold unparsed Gson JsonElement values.
 */
data class BizhiModel(
    val isShowFileManager: Boolean?=null,
    val isShowScreenCasting: Boolean?=null,
    val jiahaoModel: Int?=null,
    val isShowBigTime: Boolean?=null,
    val isShowjiahaoBackgroundImage: JsonElement?=null,
    val allAppsPageModel: JsonElement?=null
)
