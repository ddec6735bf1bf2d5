/*
 * Mutable agreement settings; its var fields can be reassigned after construction.
 */
package com.obsaria.gklauncher.entity

data class AgreementModel(
    var userAgreementUrl: String,//用户协议
    var privacyAgreementUrl: String,//隐私协议
    var isforce: Boolean,// 开关，如果是否，则不弹出协议，如果是，就弹出用户需要同意
)
