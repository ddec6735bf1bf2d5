/*
 * Base64 decoding for the RSA helpers (keys and cipher text); line breaks and other characters
 * outside the alphabet are skipped.
 */
package com.obsaria.gklauncher.utils;

import android.util.Base64;

public class DataUtils {

    public static byte[] decodeBase64(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
