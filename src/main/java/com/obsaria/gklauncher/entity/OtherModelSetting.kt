/*
 * Holds four model settings; fangkuaiModel and bizhiModel default to null.
 */
package com.obsaria.gklauncher.entity

data class OtherModelSetting(
    val daoyingModel: DaoyingModel,
    val yuleModel: YuleModel,
    val fangkuaiModel: FangkuaiModel? = null,
    val bizhiModel: BizhiModel? = null
)
