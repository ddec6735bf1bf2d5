/*
 * Finds the device serial number (SN) shown in the device info and sent with the device report:
 * Build.getSerial() where the app may read it, then the old Build.SERIAL field, then the serial
 * number properties of the system, and only then the caller's fallback, which is asked lazily.
 * Empty and "unknown" values do not count; "" is returned when nothing is found.
 */
package com.obsaria.gklauncher.utils;

import android.os.Build;

public class DeviceSnResolver {

    /** 由调用方提供的后备取值，只在前面的来源都没有结果时才调用。 */
    public interface Fallback {
        String get();
    }

    @SuppressWarnings({"deprecation", "MissingPermission"})
    public static String resolve(Fallback fallback) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                String serial = Build.getSerial();
                if (DeviceBrandModelResolver.isValid(serial)) {
                    return serial.trim();
                }
            } catch (Exception e) {
                // No READ_PHONE_STATE (or not a privileged app): try the other sources.
            }
        }
        if (DeviceBrandModelResolver.isValid(Build.SERIAL)) {
            return Build.SERIAL.trim();
        }
        for (String property : new String[]{"ro.serialno", "ro.boot.serialno"}) {
            String value = DeviceBrandModelResolver.getSystemProperty(property);
            if (DeviceBrandModelResolver.isValid(value)) {
                return value.trim();
            }
        }
        if (fallback != null) {
            try {
                String value = fallback.get();
                if (DeviceBrandModelResolver.isValid(value)) {
                    return value.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "";
    }
}
