package com.obsaria.gklauncher.entity

// Update类用于表示版本更新的相关信息。
data class Update (
    // codeNumber表示版本号的数字部分。
    var codeNumber: Int,
    // downloadUrls表示下载当前版本的URL列表。
    var downloadUrls:List<String>,
    // isforce表示当前版本是否为强制更新。
    var isforce: Boolean,
    // onOff表示更新开关。
    var onOff:Boolean,
    // versionExplain表示版本的说明或描述。
    var versionExplain: String
)
