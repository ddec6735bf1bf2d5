/*
 * Gathers all user setting sections into one read-only record.
 */
package com.obsaria.gklauncher.entity

import com.google.gson.JsonElement

/**
 * Only otherSetting may be left out: it defaults to null and holds an untyped raw JSON tree.
 */
data class UserConfig(
    val autoStart: List<AutoStart>,
    val jarList: List<Jar>,
    val update: Update,
    val agreement: AgreementModel,
    val appOpenCheckList: AppOpenCheckList,
    val appDisableList: AppDisableList,
    val otherModelSetting: OtherModelSetting,
    val voiceServiceSetting: VoiceServiceSetting,
    val thirdPartyModels: ThirdPartyModels,
    val otherSetting: JsonElement? = null
)
