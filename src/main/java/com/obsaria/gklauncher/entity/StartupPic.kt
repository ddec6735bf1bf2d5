package com.obsaria.gklauncher.entity

//自定义启动引导图
data class StartupPic(
    val StartTime:String,//启动时间
    val pic: String, // 启动图片
    val showTime: String//显示时间
)
