package com.obsaria.gklauncher.entity

//api应用 - 应用市场配置

data class AppMarketConfigBean(
    val appMarketConfig: AppMarketConfig
)
