/*
 * Builds request signatures. getSignStr joins parameters into a URL-encoded key=value& string, and
 * md5Sign appends the secret and hashes the result to 32 lowercase hex characters. sha256Hex
 * instead sorts and concatenates the parameter values and hashes them with encryptSHA256. On the
 * MD5 path the caller controls parameter order, since getSignStr follows the map's own iteration
 * order; main shows the intended call sequence with a TreeMap.
 */
package com.obsaria.gklauncher.utils;

import android.util.Log;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

@SuppressWarnings("all")
public class MD5Util {
    /**
     * 构造签名String
     * @param params key为String，value为Object的参数Map
     * @return 拼接完成的签名String
     */
    public static String getSignStr(Map<String,Object> params) {
        // Keys appear in the map's iteration order, so a sorted map is needed for a stable
        // signature. The sign key and null values are skipped, and each pair keeps a trailing '&'.
        // Example: {a=1, b=x y} gives "a=1&b=x+y&", because URLEncoder turns a space into '+'.
        try{
            StringBuffer sb= new StringBuffer();
            Set<String> keysSet = params.keySet();
            for (String keys : keysSet) {
                // 只有sign参数不参与加签
                if(!keys.equals("sign") && params.get(keys) != null){
                    sb.append(keys).append("=").append(URLEncoder.encode(params.get(keys).toString(), "UTF-8")).append("&");
                }
            }
            return sb.toString();
        }catch(Exception e) {
            e.printStackTrace();
            // An encoding failure is printed and becomes null rather than a partial string.
            return null;
        }
    }

    /**
     * 构造MD5签名
     *
     * @param requestStr
     *            待签名字符串，末尾拼接secret后再签名
     * @return MD5签名后的字符串
     */
    public static String md5Sign(String requestStr,String secret) {
        try {
            // The trailing '&' left by getSignStr makes the secret read as one more pair: "a=1&"
            // with secret S becomes "a=1&secret=S" before hashing.
            requestStr = requestStr + "secret=" + secret;
            return new String(encodeHex(MessageDigest.getInstance("MD5")
                    .digest(requestStr.getBytes("UTF-8"))));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;

    }

    /**
     * Lowercase digits, so MD5 signatures come out in lowercase hex.
     */
    private static final char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    private static char[] encodeHex(byte[] data) {
        // Fixed at 32 because an MD5 digest is always 16 bytes, two hex characters each.
        int whole_char_size = 32;
        char[] chars = new char[whole_char_size];
        for (int i = 0; i < whole_char_size; i += 2) {
            byte b = data[(i / 2)];
            // The byte is sign-extended to int before the shift, and the mask keeps only the high
            // nibble. For example, (byte)0xA3 gives 0xA here and 3 on the next line, written as
            // "a3".
            chars[i] = HEX_CHARS[((b >>> 4) & 0xF)];
            chars[(i + 1)] = HEX_CHARS[(b & 0xF)];
        }
        return chars;
    }


    public static void main(String[] args) {
        // A TreeMap keeps the keys sorted, so getSignStr sees them in a fixed order.
        Map<String, Object> jsonParams = new TreeMap<>();
        jsonParams.put("appKey", "你的appkey");
        jsonParams.put("signType", "MD5");
        jsonParams.put("timestamp", System.currentTimeMillis() / 1000);
        jsonParams.put("actionName", "你请求的actionName");
        jsonParams.put("bizParam", "你请求的bizParam");
        jsonParams.put("version", "1.0");
        String signStr = MD5Util.getSignStr(jsonParams);
        String sign = MD5Util.md5Sign(signStr, "你的appSecret");
        // sign is added only after signing, and getSignStr would skip it anyway.
        jsonParams.put("sign", sign);

    }

    /**
     * sha256 加密
     */
    public static String sha256Hex(Map<String, Object> map, String ticket) {
        StringBuilder str = new StringBuilder();
        // The ticket is written into the caller's map and stays there after the call, replacing
        // any existing apiTicket entry.
        map.put("apiTicket", ticket);
        List<String> keys = new ArrayList<>();
        for (Map.Entry<String, Object> stringObjectEntry : map.entrySet()) {
            // Only values are collected, not keys; the signature entry (in any letter case) and
            // null values are left out.
            if (!"signature".equalsIgnoreCase(stringObjectEntry.getKey())) {
                if (stringObjectEntry.getValue() != null) {
                    keys.add(stringObjectEntry.getValue().toString());
                }
            }
        }
        // Values are sorted as strings and joined with no separator. For example, values "b" and
        // "a" with ticket "c" hash the string "abc".
        Collections.sort(keys);
        Iterator<String> itr = keys.iterator();

        while(itr.hasNext()) {
            String value = itr.next();
            str.append(value);
        }

        String plainT = str.toString();
        com.blankj.utilcode.util.LogUtils.i("签名前参数个数：{}", keys.size());
        return encryptSHA256(plainT);
    }

    public static String encryptSHA256(String str) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(str.getBytes(StandardCharsets.UTF_8));

            StringBuilder hexString = new StringBuilder();
            for (byte b : hash) {
                // Masking with 0xff stops negative bytes from printing as eight hex digits, and
                // single digits are padded, so 0x05 becomes "05" and the result is always 64
                // characters.
                String hex = Integer.toHexString(0xff & b);
                if (hex.length() == 1) hexString.append('0');
                hexString.append(hex);
            }
            return hexString.toString();

        } catch (NoSuchAlgorithmException e) {
            // Only a missing algorithm is caught here, and the method then returns null.
            Log.e("SHA255Util", "Error generating SHA256 hash", e);
        }
        return null;
    }

}
