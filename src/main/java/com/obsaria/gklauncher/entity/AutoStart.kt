package com.obsaria.gklauncher.entity

//api应用 - 自启动列表

data class AutoStart(
    val className: String,
    val initialization: String,
    val method: String,
    val onOff: Boolean,
    val paramsList: List<String>
)
