/*
 * Masks secrets and query strings before they are logged, using plain string slicing.
 */
package com.obsaria.gklauncher.log;

/**
 * 敏感信息脱敏。
 *
 *  - 凭据/令牌/地址参数在入日志前掩码。
 *  - 纯字符串处理，无正则。
 *  - null 安全，不抛错。
 */
public final class LogSafe {

    private LogSafe() {}

    /**
     * 长串掩码：保留前4 + '****' + 后4。短串（≤8）全掩。
     */
    public static String mask(String s) {
        if (s == null) return "null";
        int n = s.length();
        if (n == 0) return "";
        // Example: "abcdefghij" (10 chars) becomes "abcd****ghij", while a string of exactly 8
        // chars gives only "****".
        if (n <= 8) return "****";
        // 前4 + **** + 后4
        return s.substring(0, 4) + "****" + s.substring(n - 4);
    }

    /**
     * URL 脱敏：剥离查询串（可能带 token/签名），仅保留 '?' 之前的部分。
     */
    public static String maskUrl(String url) {
        if (url == null) return "null";
        int q = url.indexOf('?');
        // Example: "a/b?k=v" becomes "a/b?…"; a value without '?' is returned unchanged.
        return q >= 0 ? url.substring(0, q) + "?…" : url;
    }
}
