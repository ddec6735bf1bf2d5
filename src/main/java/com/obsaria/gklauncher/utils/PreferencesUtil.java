/*
 * Thin wrappers around the application's default SharedPreferences, looked up through
 * BaseApplication on each call. Writes use apply(), so the in-memory value changes at once and the
 * disk write happens in the background. Most writers silently skip a null key, and the string
 * getters return null for one.
 */
package com.obsaria.gklauncher.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.obsaria.gklauncher.base.BaseApplication;

public class PreferencesUtil {

    public static void removeKey(String key) {
        // Null and empty keys are both ignored.
        if (TextUtils.isEmpty(key)){
            return;
        }
        getDefaultPrefs().edit().remove(key).apply();
    }

    public static boolean getBoolean2(String key, boolean defValue) {
        SharedPreferences prefs = getDefaultPrefs();
        return prefs.getBoolean(key,defValue);
    }

    public static SharedPreferences getDefaultPrefs() {
       // Needs BaseApplication to have a live instance before any call.
       return  PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance());
    }

    public static  int getInt2(String key) {
        SharedPreferences prefs = getDefaultPrefs();
        // A missing key reads as 0, which cannot be told apart from a stored 0.
        return prefs.getInt(key,0);
    }

    public static String getString2(String key) {
        // Returns null both for a null key and for a key that was never stored.
        return key == null ? null : getDefaultPrefs().getString(key,null);
    }

    public static int getIntOrDefault(String key, int defaultValue) {
        SharedPreferences prefs = getDefaultPrefs();
        return prefs.getInt(key, defaultValue);
    }

    public static String getStringOrDefault(String key, String defaultValue) {
        // A null key returns null, not defaultValue; getStringWithFallback behaves the same way.
        return key == null ? null : getDefaultPrefs().getString(key, defaultValue);
    }

   public static void putBoolean2(String key, boolean bool) {
        if (key != null) {
            SharedPreferences prefs = getDefaultPrefs();
            prefs.edit().putBoolean(key, bool).apply();
        }
    }

    public static String getStringWithFallback(String key,String defValue) {
       if (key == null ) {
            return null;
        }
        SharedPreferences prefs = getDefaultPrefs();
        return prefs.getString(key,defValue);
    }

    public static void putInt2(String key, int val) {
        if (key != null) {
            getDefaultPrefs().edit().putInt(key, val).apply();
        }
    }

    public static boolean saveSelectedTheme(int which,boolean isBootChild){
        // Child mode is switched off before the theme is stored only when isBootChild is set, and
        // the method always returns true.
        if (isBootChild){
            putBooleanPref("is_open_child_model", false);
        }
        putInt2("appTheme", which);
        return true;
    }

    public static void putBooleanPref(String key, boolean bool) {
        if (key != null) {
            getDefaultPrefs().edit().putBoolean(key, bool).apply();
        }
    }

    public static void putString2(String key, String value) {
        if (key != null) {
            getDefaultPrefs().edit().putString(key, value).apply();
        }
    }

    public static void putIntPref(String key, int val) {
        if (key != null) {
            getDefaultPrefs().edit().putInt(key, val).apply();
        }
    }

    public static void removeIfPresent(String key) {
        // Only a key holding a non-empty string is removed; a missing key or an empty string
        // leaves storage untouched. getString throws ClassCastException if the key holds another
        // type.
        if (key != null && !TextUtils.isEmpty(getString2(key))) {
            getDefaultPrefs().edit().remove(key).apply();
        }
    }

    public static void putStringPref(String key, String string) {
        if (key != null) {
            getDefaultPrefs().edit().putString(key, string).apply();
        }
    }

    public static String getStringValue(String key) {
        return key == null ? null : getDefaultPrefs().getString(key,null);
    }

    public static void removeNonEmptyKey(String key) {
        if (key != null && !TextUtils.isEmpty(getStringValue(key))) {
            getDefaultPrefs().edit().remove(key).apply();
        }
    }

}
