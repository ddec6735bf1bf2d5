package com.melbedex.ljappjump;

/**
 * SDK 模块占位 R 类，不包含任何资源定义。
 */
public final class R {
    private R() {
    }
}
