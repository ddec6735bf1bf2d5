package com.obsaria.gklauncher.entity

/**
 * 标准数据模型
 */
data class StandardModel(
    // 背景图片
    val backgroundImgs: String,
    // 第一个项目信息
    val App1: MovieItem,
    // 第二个项目信息
    val App2: MovieItem,
    // 第三个项目信息
    val App3: MovieItem,
    // 第四个项目信息
    val App4: MovieItem,
    // 标识是否开启
    val isOpen: Boolean,
    // 表示模型的名称
    val name: String
)
