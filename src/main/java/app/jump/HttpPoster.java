/*
 * Sends one JSON POST over HttpURLConnection and returns the response body as text. The body is
 * written as UTF-8, only status 200 is accepted, the reply is read line by line, and a finally
 * block disconnects on every exit path. Failures, including timeouts and non-200 statuses, leave
 * as IOException.
 */
package app.jump;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/** Minimal HTTP POST client used by the account/report API calls. */
public final class HttpPoster {

    /** Posts a JSON body to a URL and returns the response body as a string. */
    public static String post(String urlSpec, String jsonBody) throws IOException {
        // Starts null so the finally block disconnects only when openConnection succeeded.
        HttpURLConnection connection = null;

        try {
            URL url = new URL(urlSpec);
            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            connection.setRequestProperty("Accept", "application/json");
            // Allows 15000 ms each for connecting and reading; expiry raises
            // SocketTimeoutException, an IOException.
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setDoOutput(true);

            byte[] bodyBytes = jsonBody.getBytes(Charset.forName("utf-8"));

            OutputStream out = connection.getOutputStream();

            try {
                out.write(bodyBytes);
                out.flush();
            } finally {
                try { out.close(); } catch (Exception e) {}
            }

            int status = connection.getResponseCode();

            // Any other status, for example 204 or 500, throws "HTTP 204" or "HTTP 500" before the
            // body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }

            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), Charset.forName("utf-8")));
            StringBuilder sb = new StringBuilder();
            String line;

            try {
                while ((line = reader.readLine()) != null) {
                    // readLine drops line terminators and none are re-added, so a body "a\nb"
                    // comes back as "ab".
                    sb.append(line);
                }
            } finally {
                try { reader.close(); } catch (Exception e) {}
            }

            return sb.toString();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
