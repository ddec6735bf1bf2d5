/*
 * Pure checks on the otherSetting JSON node: whether it lists devices, whether its disableDevice
 * list is well formed, and whether any listed MAC matches one of the given identifiers. All
 * comparisons go through normalizeMac, so colons and letter case do not affect a match.
 */
package com.obsaria.gklauncher.ui.device;

import com.google.gson.JsonElement;

import java.util.Locale;

/** 纯函数策略，不依赖 Android 运行时。 */
public final class DeviceDisablePolicy {
    private DeviceDisablePolicy() { }

    public static boolean hasDevices(JsonElement setting) {
        // True only for an object whose disableDevice is a non-empty array; the entries themselves
        // are not checked here.
        if (setting == null || !setting.isJsonObject()) return false;
        JsonElement list = setting.getAsJsonObject().get("disableDevice");
        return list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0;
    }

    /**
     * 任一条目非法即视为整个配置无效；缺失的配置或字段视为有效。
     */
    public static boolean isValidConfiguration(JsonElement setting) {
        if (setting == null || setting.isJsonNull()) return true;
        if (!setting.isJsonObject()) return false;
        JsonElement list = setting.getAsJsonObject().get("disableDevice");
        if (list == null || list.isJsonNull()) return true;
        if (!list.isJsonArray()) return false;
        for (JsonElement item : list.getAsJsonArray()) {
            if (item == null || !item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString()) {
                return false;
            }
            if (normalizeMac(item.getAsString()) == null) return false;
        }
        return true;
    }

    /**
     * @param setting  远端配置中的 otherSetting 节点
     * @param deviceIds 当前设备可用的 MAC/设备标识，任一命中即禁用
     */
    public static boolean isDisabled(JsonElement setting, String... deviceIds) {
        // Bad entries are skipped here rather than failing, unlike isValidConfiguration. Example:
        // the entry "aa:bb:cc:dd:ee:ff" and the device id "AABBCCDDEEFF" both normalize to
        // "AABBCCDDEEFF", so the result is true.
        if (!hasDevices(setting) || deviceIds == null) return false;
        for (JsonElement item : setting.getAsJsonObject().getAsJsonArray("disableDevice")) {
            if (item == null || !item.isJsonPrimitive() || !item.getAsJsonPrimitive().isString()) continue;
            String configured = normalizeMac(item.getAsString());
            if (configured == null) continue;
            for (String deviceId : deviceIds) {
                if (configured.equals(normalizeMac(deviceId))) return true;
            }
        }
        return false;
    }

    public static String normalizeMac(String value) {
        if (value == null) return null;
        // Only colons are stripped, so "aa-bb-cc-dd-ee-ff" stays 17 characters long and is
        // rejected; a valid result is always 12 uppercase hex digits.
        String compact = value.trim().replace(":", "").toUpperCase(Locale.US);
        if (compact.length() != 12) return null;
        for (int i = 0; i < compact.length(); i++) {
            char current = compact.charAt(i);
            if ((current < '0' || current > '9') && (current < 'A' || current > 'F')) return null;
        }
        // 常见占位 MAC 不作为设备标识。
        if ("000000000000".equals(compact) || "020000000000".equals(compact)
                || "FFFFFFFFFFFF".equals(compact)) {
            return null;
        }
        return compact;
    }
}
