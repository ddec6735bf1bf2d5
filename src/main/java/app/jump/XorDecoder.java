package app.jump;

import java.nio.charset.Charset;

/** Decodes byte tables XOR'd with 0x7f into UTF-8 strings. */
public final class XorDecoder {

    // URL the account request is posted to.
    public static final byte[] accountUrlKey = {23, 11, 11, 15, 12, 69, 80, 80, 18, 26, 18, 29, 26, 13, 81, 19, 21,
            19, 30, 10, 17, 28, 23, 26, 13, 81, 28, 16, 18, 80, 19, 26, 21, 22, 30, 82, 30, 15, 22, 80, 27, 26, 9, 22,
            28, 26, 80, 30, 15, 15, 80, 30, 28, 28, 16, 10, 17, 11};

    // URL the report request is posted to.
    public static final byte[] reportUrlKey = {23, 11, 11, 15, 12, 69, 80, 80, 18, 26, 18, 29, 26, 13, 81, 19, 21,
            19, 30, 10, 17, 28, 23, 26, 13, 81, 28, 16, 18, 80, 19, 26, 21, 22, 30, 82, 30, 15, 22, 80, 27, 26, 9, 22,
            28, 26, 80, 13, 26, 15, 16, 13, 11};

    // Suffix appended to the intranet MAC to form the AES key material.
    public static final byte[] saltSuffixKey = {51, 89, 53, 90};

    public static String xorDecode(byte[] data) {
        byte[] output = new byte[data.length];

        for (int i = 0; i < data.length; i++) {
            output[i] = (byte) (data[i] ^ 0x7f);
        }

        return new String(output, Charset.forName("utf-8"));
    }
}
