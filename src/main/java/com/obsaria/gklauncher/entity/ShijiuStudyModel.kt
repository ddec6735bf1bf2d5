package com.obsaria.gklauncher.entity

// 定义了一个名为 ShijiuStudyModel 的数据类。
// 该类用于表示世久学习模型的相关信息。
data class ShijiuStudyModel(
    // onOff 表示世久学习模型的开关状态。
    val onOff: Boolean,
    // menuName 表示世久学习模型的菜单名称。
    val menuName: String,
    // packageName 表示世久学习模型所在应用的包名。
    val packageName: String,
    // className 表示世久学习模型所在应用的类名。
    val className: String
)
