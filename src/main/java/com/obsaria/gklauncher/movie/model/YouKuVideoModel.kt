/*
 * Bundles a BizResp payload with two success flags, code and message strings and a trace id, and
 * implements Serializable.
 */
package com.obsaria.gklauncher.movie.model

import java.io.Serializable

data class YouKuVideoModel(
    val bizResp: BizResp,
    val bizSuccess: Boolean,
    val code: String,
    val gateWaySuccess: Boolean,
    val msg: String,
    val subCode: String,
    val subMsg: String,
    val traceId: String
) : Serializable
