package com.obsaria.gklauncher.entity

//api应用 - 背景图配置信息

data class BackgroundImg(
    val imgUrl: String,
    val sort: Int,
    val title: String
)
