/*
 * Fetches a device's account credentials and reports its MAC addresses to a remote API.
 * requestAccount builds a JSON body stamped with the current time and posts it with
 * HttpPoster.post to a URL decoded from an XorDecoder table. It then passes the reply to
 * parseResponse, which checks for code "00000", Base64-decodes the data field and hands the bytes
 * to decryptCredentials. reportDevice uses the same post path but only checks the code. Errors
 * leave as ApiException: -1 for transport or unexpected failures in the two public calls, -2 for a
 * non-success code, and -3 for parse or decrypt failures.
 */
package app.jump;

import android.util.Base64;

import java.io.IOException;
import java.nio.charset.Charset;

import javax.crypto.IllegalBlockSizeException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds and posts the account and report requests, and decrypts the
 * AES-encrypted credentials returned for the account request.
 *
 * Request bodies:
 *   - account: appId/appVersion/appVersionCode/channel/mac/timestamp
 *   - report: appVersion/appVersionCode/channel/mac/wifiMac/timestamp
 */
public final class AccountClient {

    /**
     * Either field may be the empty string when the decrypted JSON lacks it, but
     * decryptCredentials never returns one with both empty.
     */
    public static final class Credentials {
        public final String account;
        public final String password;

        public Credentials(String account, String password) {
            this.account = account;
            this.password = password;
        }
    }

    /** Fetches and decrypts credentials for an intranet MAC. */
    public static Credentials requestAccount(String versionName, int versionCode,
                                             String channel, String intranetMac)
            throws ApiException {
        // ApiException extends Exception, so it must be caught and rethrown before the generic
        // handler. Otherwise the -2 and -3 codes from parseResponse would be replaced by -1.
        try {
            JSONObject body = buildAccountRequest(versionName, versionCode, channel, intranetMac,
                    System.currentTimeMillis());

            JumpLog.debug("account request: " + body.toString());

            String responseText = HttpPoster.post(
                    XorDecoder.xorDecode(XorDecoder.accountUrlKey), body.toString());

            // The same intranetMac sent as the mac field also feeds the decryption key.
            return parseResponse(responseText, intranetMac);
        } catch (IOException e) {
            throw new ApiException(-1, e.getMessage());
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(-1, e.getMessage());
        }
    }

    /** Reports the device's MAC addresses; fails unless the server answers with code "00000". */
    public static void reportDevice(String versionName, int versionCode,
                                    String channel, String intranetMac, String wlanMac)
            throws ApiException {
        try {
            JSONObject body = buildReportRequest(versionName, versionCode, channel,
                    intranetMac, wlanMac, System.currentTimeMillis());

            JumpLog.debug("report request: " + body.toString());
            String responseText = HttpPoster.post(
                    XorDecoder.xorDecode(XorDecoder.reportUrlKey), body.toString());

            JSONObject json = new JSONObject(responseText);
            // optString yields an empty string when code is absent, so a missing code counts as
            // failure. A body that is not JSON throws one line above and becomes -1.
            String code = json.optString("code");

            if (!"00000".equals(code)) {
                throw new ApiException(ApiException.CODE_API_NON_SUCCESS,
                        "report code=" + code);
            }
        } catch (IOException e) {
            throw new ApiException(-1, e.getMessage());
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(-1, e.getMessage());
        }
    }

    public static Credentials parseResponse(String responseText, String intranetMac)
            throws ApiException {
        try {
            JSONObject json = new JSONObject(responseText);
            String code = json.optString("code");
            String dataBase64 = json.optString("data");

            // Android's org.json optString returns "null" for a JSON null value, so that literal
            // is treated like an empty field. For example, {"code":"00000","data":null} throws -2
            // here instead of failing in Base64 decoding.
            if (!"00000".equals(code) || dataBase64.isEmpty() || "null".equals(dataBase64)) {
                throw new ApiException(ApiException.CODE_API_NON_SUCCESS, "code=" + code);
            }

            // Malformed Base64 makes decode throw IllegalArgumentException, which the generic
            // catch reports as CODE_API_PARSE_FAILED.
            byte[] encrypted = Base64.decode(dataBase64, Base64.NO_WRAP);
            return decryptCredentials(encrypted, intranetMac);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(ApiException.CODE_API_PARSE_FAILED, "parse failed: " + e.getMessage());
        }
    }

    public static Credentials decryptCredentials(byte[] encrypted, String intranetMac)
            throws ApiException {
        try {
            // AesDecryptor uses these bytes as both the AES key and the CBC IV, so their UTF-8
            // length must be exactly 16, the only size valid for both. Any other length makes
            // cipher init throw and ends as "decrypt failed".
            String keySource = intranetMac
                    + XorDecoder.xorDecode(XorDecoder.saltSuffixKey);
            byte[] keySeed = keySource.getBytes(Charset.forName("utf-8"));

            // Falls back to PKCS5 padding when the data does not fit the block size.
            String plain;

            // getBytes never returns null, so the else branch is reached only when encrypted is
            // null.
            if (encrypted != null && keySeed != null) {
                try {
                    // NoPadding throws IllegalBlockSizeException when the data length is not a
                    // multiple of 16 bytes, which triggers the PKCS5 retry. Any other failure,
                    // such as a bad key length or bad padding, leaves plain null.
                    try {
                        plain = AesDecryptor.decrypt(encrypted, keySeed, "AES/CBC/NoPadding");
                    } catch (IllegalBlockSizeException e) {
                        plain = AesDecryptor.decrypt(encrypted, keySeed, "AES/CBC/PKCS5Padding");
                    }
                } catch (Exception e) {
                    plain = null;
                }
            } else {
                plain = null;
            }

            if (plain == null) {
                throw new ApiException(ApiException.CODE_API_PARSE_FAILED, "decrypt failed");
            }

            // Decrypted text that is not a JSON object throws JSONException here, reported as
            // CODE_API_PARSE_FAILED.
            JSONObject json = new JSONObject(plain);
            String account = json.optString("account");
            String password = json.optString("password");

            // Only the case with both fields empty is rejected; an account with no password is
            // accepted.
            if (account.isEmpty() && password.isEmpty()) {
                throw new ApiException(ApiException.CODE_API_PARSE_FAILED, "empty account");
            }

            return new Credentials(account, password);
        } catch (ApiException e) {
            throw e;
        } catch (Exception e) {
            throw new ApiException(ApiException.CODE_API_PARSE_FAILED, "parse failed: " + e.getMessage());
        }
    }

    /**
     * The timestamp is a parameter, so equal inputs give an equal body; appId is fixed at 1.
     */
    public static JSONObject buildAccountRequest(String versionName, int versionCode,
                                                 String channel, String intranetMac,
                                                 long timestamp) throws JSONException {
        JSONObject json = new JSONObject();

        json.put("appId", 1);
        json.put("appVersion", versionName);
        json.put("appVersionCode", versionCode);
        json.put("channel", channel);
        json.put("mac", intranetMac);
        json.put("timestamp", timestamp);

        return json;
    }

    /**
     * Unlike the account body, this one has no appId and adds wifiMac.
     */
    public static JSONObject buildReportRequest(String versionName, int versionCode,
                                                String channel, String intranetMac,
                                                String wlanMac, long timestamp)
            throws JSONException {
        JSONObject json = new JSONObject();

        json.put("appVersion", versionName);
        json.put("appVersionCode", versionCode);
        json.put("channel", channel);
        json.put("mac", intranetMac);
        json.put("wifiMac", wlanMac);
        json.put("timestamp", timestamp);

        return json;
    }
}
