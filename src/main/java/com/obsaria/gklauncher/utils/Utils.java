/*
 * Small device and locale helpers shared across the launcher: the wired (eth0) and Wi-Fi (wlan0)
 * MAC addresses sent with every config request and shown in the device info, a random index used
 * to pick one of several download links, and the language switch (a context wrapped in the chosen
 * locale, the process-wide locale, language codes in one form, and the drawable named by an icon
 * entry of language.json).
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;

import com.obsaria.gklauncher.base.BaseApplication;

import java.io.BufferedReader;
import java.io.FileReader;
import java.net.NetworkInterface;
import java.util.Locale;
import java.util.Random;

public class Utils {

    private static final Random RANDOM = new Random();

    /**
     * 有线MAC地址：eth0 的硬件地址，形如 "AA:BB:CC:DD:EE:FF"；读不到时返回 ""。
     */
    public static String getMacAddress() {
        String mac = readInterfaceMac("eth0");
        if (TextUtils.isEmpty(mac)) {
            mac = formatMac(readFirstLine("/sys/class/net/eth0/address"));
        }
        return mac;
    }

    /**
     * 无线MAC地址：wlan0 的硬件地址，读不到时再问 WifiManager；都失败时返回 ""。
     */
    public static String getWifiAddress() {
        String mac = readInterfaceMac("wlan0");
        if (TextUtils.isEmpty(mac)) {
            mac = formatMac(readFirstLine("/sys/class/net/wlan0/address"));
        }
        if (TextUtils.isEmpty(mac) && BaseApplication.appContext != null) {
            try {
                WifiManager manager = (WifiManager) BaseApplication.appContext
                        .getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = manager == null ? null : manager.getConnectionInfo();
                mac = formatMac(info == null ? null : info.getMacAddress());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return mac;
    }

    private static String readInterfaceMac(String name) {
        try {
            NetworkInterface networkInterface = NetworkInterface.getByName(name);
            byte[] address = networkInterface == null ? null : networkInterface.getHardwareAddress();
            if (address == null || address.length == 0) {
                return "";
            }
            StringBuilder builder = new StringBuilder();
            for (byte part : address) {
                if (builder.length() > 0) {
                    builder.append(':');
                }
                builder.append(String.format(Locale.US, "%02X", part & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    private static String formatMac(String mac) {
        return mac == null ? "" : mac.trim().toUpperCase(Locale.US);
    }

    private static String readFirstLine(String path) {
        try (BufferedReader reader = new BufferedReader(new FileReader(path))) {
            String line = reader.readLine();
            return line == null ? "" : line;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 随机取一个下标，范围 [0, size)，用于在多个下载地址中任选一个；size 不大于 0 时返回 0。
     */
    public static int getNum(int size) {
        if (size <= 0) {
            return 0;
        }
        return RANDOM.nextInt(size);
    }

    /**
     * 返回一个按 language 设置了语言的 Context，供 Activity.attachBaseContext 使用。
     */
    public static Context attachBaseContext(Context context, String language) {
        Locale locale = toLocale(language);
        if (locale == null) {
            return context;
        }
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        applyLocale(configuration, locale);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 把进程的默认语言和应用 Context 的资源语言切换为 language，下次创建的界面即按新语言显示。
     */
    @SuppressWarnings("deprecation")
    public static void setAppLocale(String language) {
        Locale locale = toLocale(language);
        if (locale == null) {
            return;
        }
        Locale.setDefault(locale);
        Context context = BaseApplication.appContext;
        if (context == null) {
            return;
        }
        Resources resources = context.getResources();
        Configuration configuration = new Configuration(resources.getConfiguration());
        applyLocale(configuration, locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * 统一语言代码的写法：去掉空白，"_" 换成 "-"，语言小写、地区大写，如 "zh_cn" → "zh-CN"；
     * null 或空串返回 ""。
     */
    public static String normalizeLanguageCode(String code) {
        if (code == null) {
            return "";
        }
        String trimmed = code.trim().replace('_', '-');
        if (trimmed.isEmpty()) {
            return "";
        }
        String tag = Locale.forLanguageTag(trimmed).toLanguageTag();
        // forLanguageTag gives "und" for text that is not a language tag; keep the text as given.
        return "und".equals(tag) ? trimmed : tag;
    }

    /**
     * 按名称查找图片资源 id（先 drawable，再 mipmap），找不到返回 0。
     */
    public static int getTypeId(Context context, String name) {
        if (context == null || TextUtils.isEmpty(name)) {
            return 0;
        }
        Resources resources = context.getResources();
        String packageName = context.getPackageName();
        int id = resources.getIdentifier(name, "drawable", packageName);
        if (id == 0) {
            id = resources.getIdentifier(name, "mipmap", packageName);
        }
        return id;
    }

    private static Locale toLocale(String language) {
        String tag = normalizeLanguageCode(language);
        if (tag.isEmpty()) {
            return null;
        }
        return Locale.forLanguageTag(tag);
    }

    private static void applyLocale(Configuration configuration, Locale locale) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            configuration.setLocales(new LocaleList(locale));
        } else {
            configuration.setLocale(locale);
        }
    }
}
