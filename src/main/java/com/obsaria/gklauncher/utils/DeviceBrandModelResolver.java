/*
 * Works out the brand and model shown in the device info: the product properties of the system
 * first (ro.product.*, then the vendor and odm partitions' own), then the Build fields, and only
 * then the caller's fallbacks, which are asked lazily. Empty and "unknown" values do not count.
 * It returns null when neither a brand nor a model can be found.
 */
package com.obsaria.gklauncher.utils;

import android.os.Build;
import android.text.TextUtils;

import java.lang.reflect.Method;

public class DeviceBrandModelResolver {

    /** 由调用方提供的后备取值，只在前面的来源都没有结果时才调用。 */
    public interface Fallback {
        String get();
    }

    public static class BrandModel {
        public final String brand;
        public final String model;

        public BrandModel(String brand, String model) {
            this.brand = brand;
            this.model = model;
        }
    }

    public static BrandModel resolve(Fallback brandFallback, Fallback modelFallback) {
        String brand = firstValid(brandFallback, Build.BRAND,
                "ro.product.brand", "ro.product.vendor.brand", "ro.product.odm.brand");
        String model = firstValid(modelFallback, Build.MODEL,
                "ro.product.model", "ro.product.vendor.model", "ro.product.odm.model");
        if (brand.isEmpty() && model.isEmpty()) {
            return null;
        }
        return new BrandModel(brand, model);
    }

    private static String firstValid(Fallback fallback, String buildValue, String... properties) {
        for (String property : properties) {
            String value = getSystemProperty(property);
            if (isValid(value)) {
                return value.trim();
            }
        }
        if (isValid(buildValue)) {
            return buildValue.trim();
        }
        if (fallback != null) {
            try {
                String value = fallback.get();
                if (isValid(value)) {
                    return value.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    static boolean isValid(String value) {
        return !TextUtils.isEmpty(value) && !TextUtils.isEmpty(value.trim())
                && !Build.UNKNOWN.equalsIgnoreCase(value.trim());
    }

    /** 读取系统属性（android.os.SystemProperties 是隐藏类，用反射），失败返回 ""。 */
    static String getSystemProperty(String key) {
        try {
            Class<?> clazz = Class.forName("android.os.SystemProperties");
            Method get = clazz.getMethod("get", String.class, String.class);
            Object value = get.invoke(null, key, "");
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
