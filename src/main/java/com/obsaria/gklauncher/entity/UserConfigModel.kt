/*
 * Wraps one UserConfig under a userConfig field and adds no other data.
 */
package com.obsaria.gklauncher.entity

data class UserConfigModel(
    val userConfig: UserConfig
)
