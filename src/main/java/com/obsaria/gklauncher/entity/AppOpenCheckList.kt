package com.obsaria.gklauncher.entity

//api应用 - 启动检查列表

data class AppOpenCheckList(
    val tengxunVideo: TengxunVideo,
    val aiqiyiVideo: AiqiyiVideo
)
