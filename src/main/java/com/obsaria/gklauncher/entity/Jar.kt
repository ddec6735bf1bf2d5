/*
 * Immutable holder for one Jar entry's eleven properties, with equality, hashing and copy()
 * generated from all of them.
 */
package com.obsaria.gklauncher.entity

data class Jar(
    val className: String,
    val initialization: String,
    val jarName: String,
    val md5: String,
    val method: String,
    val onOff: Boolean,
    val paramsList: List<String>,
    val url: String,
    val unzipName: String,
    val serverConfigPath: String,
    val logConfigPath: String
)
