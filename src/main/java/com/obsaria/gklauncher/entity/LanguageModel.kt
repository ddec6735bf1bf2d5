/*
 * Read-only pairing of a default-language string with a list of Language entries.
 */
package com.obsaria.gklauncher.entity

data class LanguageModel(
    val defaultLanguage: String,
    val languageList: List<Language>
)
