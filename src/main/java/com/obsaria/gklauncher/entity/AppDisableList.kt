package com.obsaria.gklauncher.entity

//api应用 - 启用禁用列表

data class AppDisableList(
    val appNameList: List<String>,
    val packageNameList: List<String>
)
