/*
 * Bundles two required voice service settings, shijiuVoiceService and xiajieVoiceService.
 */
package com.obsaria.gklauncher.entity

data class VoiceServiceSetting(
    val shijiuVoiceService: ShijiuVoiceService,
    val xiajieVoiceService: XiajieVoiceService
)
