/*
 * Mutable three-string holder whose properties all default, so it can be built with no arguments.
 */
package com.obsaria.gklauncher.entity

data class Language(
    var mark: String = "",
    var name: String = "",
    var icon: String = ""
)
