/*
 * Decides whether the jump SDK should be active by reading the huasuTVSDK object under
 * otherSetting. The input can be a full userConfig JSON string or an otherSetting element that is
 * already parsed. Any failure to find or read a field produces a disabled Config whose reason
 * names the failing step. Only a true onOff together with a non-empty channel produces an enabled
 * Config, which the manager passes straight to Controller.applyConfig.
 */
package com.obsaria.gklauncher.sdk.huasu;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * 华数KY TV SDK（LjAppJump）接入策略层。
 *
 * 注意：
 * - 这里只做“包名 + 配置结构”的判定，不做日志输出。
 * - 配置来源约定：userConfig.otherSetting.huasuTVSDK
 */
public final class HuasuTvSdkPolicy {

    public static final String WASU_PACKAGE_NAME = "com.wasu.tvcustom";

    public static final String KEY_USER_CONFIG = "userConfig";
    public static final String KEY_OTHER_SETTING = "otherSetting";
    public static final String KEY_HUASU_TV_SDK = "huasuTVSDK";

    public static final String KEY_ON_OFF = "onOff";
    public static final String KEY_VIP_CHANNEL = "vipChannel";

    private HuasuTvSdkPolicy() {
    }

    /**
     * An exact, case-sensitive match; null gives false.
     */
    public static boolean isWasuPackage(String packageName) {
        return WASU_PACKAGE_NAME.equals(packageName);
    }

    /**
     * 从完整的 userConfig JSON 中解析华数KY TVSDK 配置。
     */
    public static Config parseFromUserConfigJson(String userConfigJson) {
        // Expects the shape {"userConfig":{"otherSetting":{...}}}. Malformed JSON or any runtime
        // error is caught and reported as userConfig_parse_error instead of being thrown.
        if (userConfigJson == null || userConfigJson.trim().isEmpty()) {
            return Config.disabled("userConfig_empty");
        }
        try {
            JsonElement root = JsonParser.parseString(userConfigJson);
            if (root == null || !root.isJsonObject()) {
                return Config.disabled("userConfig_root_not_object");
            }
            JsonObject rootObj = root.getAsJsonObject();
            JsonElement userConfigEl = rootObj.get(KEY_USER_CONFIG);
            if (userConfigEl == null || !userConfigEl.isJsonObject()) {
                return Config.disabled("userConfig_missing");
            }
            JsonElement other = userConfigEl.getAsJsonObject().get(KEY_OTHER_SETTING);
            // A missing otherSetting passes null to parse, which reports otherSetting_missing.
            return parse(other);
        } catch (Throwable t) {
            return Config.disabled("userConfig_parse_error");
        }
    }

    /**
     * 解析 otherSetting.huasuTVSDK。
     *
     * 期望结构：
     * {
     *   "onOff": true/false,
     *   "vipChannel": "xxx"
     * }
     */
    public static Config parse(JsonElement otherSetting) {
        // At each level, a JSON null and an absent key are treated the same way.
        if (otherSetting == null || otherSetting.isJsonNull()) {
            return Config.disabled("otherSetting_missing");
        }
        if (!otherSetting.isJsonObject()) {
            return Config.disabled("otherSetting_not_object");
        }

        JsonObject otherObj = otherSetting.getAsJsonObject();
        JsonElement hs = otherObj.get(KEY_HUASU_TV_SDK);
        if (hs == null || hs.isJsonNull()) {
            return Config.disabled("huasuTVSDK_missing");
        }
        if (!hs.isJsonObject()) {
            return Config.disabled("huasuTVSDK_not_object");
        }

        JsonObject hsObj = hs.getAsJsonObject();
        JsonElement onOffEl = hsObj.get(KEY_ON_OFF);
        if (onOffEl == null || onOffEl.isJsonNull()) {
            return Config.disabled("onOff_missing");
        }
        if (!onOffEl.isJsonPrimitive()) {
            return Config.disabled("onOff_not_primitive");
        }

        final boolean onOff;
        // onOff accepts a boolean, or a string equal to true or false in any case once trimmed; "
        // TRUE " becomes true. Numbers such as 1 fall to onOff_invalid_type.
        JsonPrimitive onOffPrimitive = onOffEl.getAsJsonPrimitive();
        if (onOffPrimitive.isBoolean()) {
            onOff = onOffPrimitive.getAsBoolean();
        } else if (onOffPrimitive.isString()) {
            String raw = onOffPrimitive.getAsString();
            if (raw == null || raw.trim().isEmpty()) {
                return Config.disabled("onOff_empty");
            }
            String s = raw.trim();
            if ("true".equalsIgnoreCase(s)) {
                onOff = true;
            } else if ("false".equalsIgnoreCase(s)) {
                onOff = false;
            } else {
                return Config.disabled("onOff_invalid_string");
            }
        } else {
            return Config.disabled("onOff_invalid_type");
        }

        // The channel is checked only after onOff is true, so an invalid vipChannel with onOff
        // false still reports onOff_false.
        if (!onOff) {
            return Config.disabled("onOff_false");
        }

        JsonElement channelEl = hsObj.get(KEY_VIP_CHANNEL);
        if (channelEl == null || channelEl.isJsonNull()) {
            return Config.disabled("vipChannel_missing");
        }
        if (!channelEl.isJsonPrimitive()) {
            return Config.disabled("vipChannel_not_primitive");
        }

        JsonPrimitive channelPrimitive = channelEl.getAsJsonPrimitive();
        // Booleans are rejected up front because getAsString would otherwise turn true into the
        // channel "true".
        if (channelPrimitive.isBoolean()) {
            return Config.disabled("vipChannel_invalid_boolean");
        }
        // 允许 string/number；其他类型非法。
        if (!channelPrimitive.isString() && !channelPrimitive.isNumber()) {
            return Config.disabled("vipChannel_invalid_type");
        }

        // Numbers are turned into text by getAsString, so 1001 becomes "1001". The string "null"
        // in any case is treated as empty.
        String channel = channelPrimitive.getAsString();
        if (channel == null) {
            return Config.disabled("vipChannel_empty");
        }
        channel = channel.trim();
        if (channel.isEmpty() || "null".equalsIgnoreCase(channel)) {
            return Config.disabled("vipChannel_empty");
        }

        return Config.enabled(channel);
    }

    /**
     * 解析结果。
     */
    public static final class Config {
        public final boolean enabled;
        public final String vipChannel; // nullable
        public final String reason;

        public Config(boolean enabled, String vipChannel, String reason) {
            this.enabled = enabled;
            this.vipChannel = vipChannel;
            // A null reason is stored as an empty string, so readers never see null in reason.
            this.reason = reason == null ? "" : reason;
        }

        public static Config enabled(String channel) {
            return new Config(true, channel, "ok");
        }

        public static Config disabled(String reason) {
            return new Config(false, null, reason);
        }

        /**
         * Shared instance that applyConfig substitutes for a null Config; its reason "disabled"
         * then shows up in the log line.
         */
        public static final Config DISABLED = new Config(false, null, "disabled");
    }

}
