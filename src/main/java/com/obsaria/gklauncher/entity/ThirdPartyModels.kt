package com.obsaria.gklauncher.entity

// 定义一个名为 ThirdPartyModels 的数据类，该类包含一个名为 shijiuStudyModel 的属性，其类型为 ShijiuStudyModel
data class ThirdPartyModels(
    // 存储 ShijiuStudyModel 对象，用于表示世久学习相关的模型
    val shijiuStudyModel: ShijiuStudyModel
)
