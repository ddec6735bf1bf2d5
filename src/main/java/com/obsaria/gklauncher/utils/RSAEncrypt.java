/*
 * Decrypts data in two ways. decryptRsa base64-decodes RSA ciphertext, decrypts it in 128-byte
 * blocks with a PKCS#8 private key from parsePrivateKey, and returns UTF-8 text. decode runs AES
 * in ECB mode over bytes that hexToByteArr builds using a caller-supplied digit table. Errors give
 * null on the RSA path and the trimmed input from decode.
 */
package com.obsaria.gklauncher.utils;

import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 解码
 */
public class RSAEncrypt {
    public static final Charset CHARSET = StandardCharsets.UTF_8;

    public static String decryptRsa(String encryptStr, String privateKey) {
        try {
            byte[] targetArray = DataUtils.decodeBase64(encryptStr);
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, parsePrivateKey(privateKey));
            int target_off = 0;
            int target_length = targetArray.length;
            // 128 bytes is the ciphertext block of a 1024-bit key, so the input is cut at that
            // size. For example, 256 bytes decrypt as blocks at offsets 0 and 128, and the
            // plaintext pieces are appended in order.
            int blocksize = 128;
            int loopCount = 0;
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            while (target_length - target_off > 0) {
                byte[] pbytes;
                if (target_length - target_off > blocksize) {
                    pbytes = cipher.doFinal(targetArray, target_off, blocksize);
                } else {
                    pbytes = cipher.doFinal(targetArray, target_off, target_length - target_off);
                }

                baos.write(pbytes, 0, pbytes.length);
                        ++loopCount;
                        // The offset comes from the block count, not from the returned length,
                        // because decrypted pieces are shorter than their input blocks.
                        target_off = loopCount * blocksize;
            }
            byte[] resultBytes = baos.toByteArray();
            baos.close();

            return new String(resultBytes,CHARSET);
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    public static PrivateKey parsePrivateKey(String privatekey) {
        try {
            // Expects base64 of a PKCS#8-encoded key; on failure it logs and returns null.
            PKCS8EncodedKeySpec pkcs8KeySpec = new PKCS8EncodedKeySpec(DataUtils.decodeBase64(privatekey));
            KeyFactory keyFactory = KeyFactory.getInstance("RSA");
            return keyFactory.generatePrivate(pkcs8KeySpec);
        } catch (Exception e) {
            logException(e);
        }
        return null;
    }

    public static void logException(Exception e) {
        e.printStackTrace();
        com.blankj.utilcode.util.LogUtils.a(e.getMessage());
    }

    /**
     * 解码
     * @param encryptedText 加密的数据
     * @param cryptKey      KEY
     * @param frameworkId   十六进制解码所用的字符表
     *                      */
    public static String decode(String cryptKey, String encryptedText,String frameworkId) {
        try {
            if (TextUtils.isEmpty(encryptedText)) {
                return encryptedText;
            }
            encryptedText = encryptedText.trim();
            // The UTF-8 bytes of cryptKey are the raw AES key, so the key must encode to 16, 24 or
            // 32 bytes.
            SecretKeySpec key = new SecretKeySpec(cryptKey.getBytes(StandardCharsets.UTF_8), "AES");
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, key);
            byte[] decrypted = cipher.doFinal(hexToByteArr(encryptedText,frameworkId));
            // Uses the platform default charset, unlike decryptRsa, which fixes UTF-8.
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached on failure, returning the trimmed ciphertext instead of null.
        return encryptedText;
    }

    /**
     * 按给定字符表将十六进制字符串转为字节数组
     *
     * @param hexStr 十六进制字符串
     * @return bytes
     */
    private static byte[] hexToByteArr(String hexStr, String frameworkId) {
        char[] cArr = hexStr.toCharArray();
        byte[] bArr = new byte[(cArr.length / 2)];
        int index = 0;
        for (int i = 0; i < cArr.length; i++) {
            if (i < cArr.length - 1) {
                // A character's position in frameworkId is its nibble value. With the table
                // "0123456789abcdef", "a3" gives (10<<4)|3 = 0xA3. Each byte consumes two
                // characters, and a trailing odd character is skipped because the array holds
                // length/2 bytes.
                int high = frameworkId.indexOf(cArr[i]) << 4;
                i++;
                bArr[index] = (byte) (frameworkId.indexOf(cArr[i]) | high);
            }
            index++;
        }
        return bArr;
    }
}
