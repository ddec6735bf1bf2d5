package com.obsaria.gklauncher.entity

// 定义一个名为 TengxunVideo 的数据类，该类用于存储腾讯视频相关的触发和检查信息
data class TengxunVideo(
    // 包含应用名称的列表，用于触发腾讯视频相关操作
    val trigger_appNameList: List<String>,
    // 包含包名的列表，用于触发腾讯视频相关操作
    val trigger_packageNameList: List<String>,
    // 包含频道ID的列表，用于检查腾讯视频相关操作
    val check_channelIDList: List<String>
)
