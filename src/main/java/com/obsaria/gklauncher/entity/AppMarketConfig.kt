package com.obsaria.gklauncher.entity

//api应用 - 应用市场配置

data class AppMarketConfig(
    val allApps: List<AllApp>,
    val bannerHotApps: List<BannerHotApp>,
    val sharCodeApps: List<SharCodeApp>
)
