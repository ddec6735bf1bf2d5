/*
 * Configures an OkHttp client builder so its connections can negotiate TLS 1.2. It does this by
 * installing a socket factory from a TLSv1.2 SSLContext, together with the platform's default X509
 * trust manager and an ordered list of connection specs. enableTLS12 applies this every time, with
 * a short list of GCM cipher suites. enableTLS12IfNeeded applies it only on older API levels,
 * wraps the factory in Tls12SocketFactory and also builds the client. Both print and swallow
 * failures, so the builder keeps whatever settings were applied before the exception.
 */
package com.obsaria.gklauncher.utils;

import android.content.Context;
import android.os.Build;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.OkHttpClient;
import okhttp3.TlsVersion;

/**
 * Compatible with TLS1.2
 */
public class TLSSocketFactoryCompat {

    /**
     * Manually set the TLS1.2 SSL protocol and a restricted cipher suite list on the given builder.
     */
    public static void enableTLS12(OkHttpClient.Builder builder) {
        // If getInstance, init or the trust-manager lookup throws, the stack trace is printed and
        // every step after the failing one is skipped.
        try {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            // Passing the trust manager with the factory makes OkHttp check certificates against
            // the system's default trust store.
            builder.sslSocketFactory(sslContext.getSocketFactory(), getDefaultTrustManager());

            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .cipherSuites(
                            CipherSuite.TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256,
                            CipherSuite.TLS_DHE_RSA_WITH_AES_128_GCM_SHA256)
                    .build();

            sslContext.init(null, null, new SecureRandom());
            // OkHttp tries these specs in order: the TLS 1.2 spec first, then COMPATIBLE_TLS, then
            // CLEARTEXT so plain http URLs still work.
            builder.connectionSpecs(Arrays.asList(cs, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static X509TrustManager getDefaultTrustManager() throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
        // The factory must return exactly one manager and it must be X509; any other result
        // throws, and the caller's catch aborts the setup.
        if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
            throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
        }
        return (X509TrustManager) trustManagers[0];
    }

    /**
     * On Android 4.1 up to Android 5.0 (API 16 to 21), use TLSv1.2 protocol to establish connections for all requests.
     */
    public static OkHttpClient enableTLS12IfNeeded(Context context, OkHttpClient.Builder builder) {
        try {

        // JELLY_BEAN is API 16 and LOLLIPOP_MR1 is API 22, so this runs for API 16 to 21; on any
        // other version the builder is built unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
            SSLContext sslContext = SSLContext.getInstance("TLSv1.2");
            sslContext.init(null, null, null);
            builder.sslSocketFactory(new com.obsaria.gklauncher.sdk.huasu.CompatTls12SocketFactory(sslContext.getSocketFactory()),systemDefaultTrustManager());
            ConnectionSpec cs = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS)
                    .tlsVersions(TlsVersion.TLS_1_2)
                    .build();
            builder.connectionSpecs(Arrays.asList(cs, ConnectionSpec.COMPATIBLE_TLS, ConnectionSpec.CLEARTEXT));
        }
            } catch (Exception e) {
            e.printStackTrace();
        }

        return  builder.build();
    }

    private static X509TrustManager systemDefaultTrustManager() throws Exception {
        TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagerFactory.init((KeyStore) null);

        // Unlike getDefaultTrustManager, this accepts the first X509 manager even when other
        // managers are present.
        for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                return (X509TrustManager) trustManager;
            }
        }
        throw new IllegalStateException("No X509TrustManager in default trust managers");
    }
}
