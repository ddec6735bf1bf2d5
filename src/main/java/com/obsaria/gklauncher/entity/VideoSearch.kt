/*
 * Pairs an on/off search flag with a list of video app entries.
 */
package com.obsaria.gklauncher.entity

data class VideoSearch(
    val searchSwitch: Boolean,
    val videoApps: List<MovieItem>
)
