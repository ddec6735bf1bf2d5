package app.jump;

import java.nio.charset.Charset;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES(CBC) decryption helper used to unscramble the credentials blob
 * returned by the account API.
 *
 * The same bytes serve as key and IV; the result is decoded as UTF-8
 * and trimmed.
 */
public final class AesDecryptor {

    public static String decrypt(byte[] data, byte[] keySeed, String transformation)
            throws IllegalBlockSizeException,
            InvalidAlgorithmParameterException,
            InvalidKeyException,
            NoSuchAlgorithmException,
            BadPaddingException,
            NoSuchPaddingException {
        Cipher cipher = Cipher.getInstance(transformation);
        SecretKeySpec key = new SecretKeySpec(keySeed, "AES");
        IvParameterSpec iv = new IvParameterSpec(keySeed);

        cipher.init(Cipher.DECRYPT_MODE, key, iv);

        byte[] decrypted = cipher.doFinal(data);

        return new String(decrypted, Charset.forName("utf-8")).trim();
    }
}
