package com.obsaria.gklauncher.entity

// 定义了一个名为 ShijiuVoiceService 的数据类
data class ShijiuVoiceService(
    // 表示语音服务的状态，true 表示开启，false 表示关闭
    val onOff: Boolean
)
