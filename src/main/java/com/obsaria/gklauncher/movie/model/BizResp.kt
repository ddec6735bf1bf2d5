/*
 * Wraps an HTTP status code, a success flag and a Model, and is marked java.io.Serializable.
 */
package com.obsaria.gklauncher.movie.model

import java.io.Serializable

data class BizResp(
    val httpStatusCode: Int,
    val model: Model,
    val success: Boolean
): Serializable
