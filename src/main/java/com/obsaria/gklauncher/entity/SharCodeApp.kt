package com.obsaria.gklauncher.entity

// 定义一个名为 SharCodeApp 的数据类，包含应用列表和分享代码
data class SharCodeApp(
    // 应用列表，包含多个应用信息
    val appList: List<App>,
    // 分享代码
    val sharCode: String
)
