/*
 * Holds an action type and its action URL as plain required strings.
 */
package com.obsaria.gklauncher.entity

data class XiajieVoiceService(
    val actionType: String,
    val actionUrl: String
)
