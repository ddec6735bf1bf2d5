/*
 * Wraps another SSLSocketFactory so that every socket it creates gets TLSv1.2, TLSv1.1 and TLSv1
 * enabled wherever the socket supports them. Each createSocket overload forwards to the delegate
 * and passes the result through enableTls12. That method calls mergeProtocols with the socket's
 * supported and currently enabled protocol lists and writes the merged list back. Cipher suites
 * come from the delegate unchanged.
 */
package com.obsaria.gklauncher.sdk.huasu;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * SSLSocketFactory 适配：强制开启 TLS1.2。
 */
public final class CompatTls12SocketFactory extends SSLSocketFactory {
    /**
     * Order matters: a merged list always starts with these entries in this order, so TLSv1.2
     * comes first whenever the socket supports it.
     */
    private static final String[] PREFERRED_PROTOCOLS = new String[]{
            "TLSv1.2",
            "TLSv1.1",
            "TLSv1"
    };

    private final SSLSocketFactory delegate;

    /**
     * A null delegate is rejected here, so every forwarding method can use it without its own
     * check.
     */
    public CompatTls12SocketFactory(SSLSocketFactory delegate) {
        if (delegate == null) {
            throw new IllegalArgumentException("delegate must not be null");
        }
        this.delegate = delegate;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTls12(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTls12(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTls12(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTls12(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Puts the supported preferred protocols first, then adds the already enabled ones after them;
     * LinkedHashSet drops duplicates and keeps first-seen order. Example: supported {TLSv1,
     * TLSv1.1, TLSv1.2, TLSv1.3} and enabled {TLSv1.3, TLSv1.2} give TLSv1.2, TLSv1.1, TLSv1,
     * TLSv1.3.
     */
    static String[] mergeProtocols(String[] supportedProtocols, String[] enabledProtocols) {
        Set<String> supported = new LinkedHashSet<>();
        if (supportedProtocols != null) {
            supported.addAll(Arrays.asList(supportedProtocols));
        }

        LinkedHashSet<String> merged = new LinkedHashSet<>();
        for (String preferred : PREFERRED_PROTOCOLS) {
            if (supported.contains(preferred)) {
                merged.add(preferred);
            }
        }

        if (enabledProtocols != null) {
            for (String protocol : enabledProtocols) {
                if (protocol == null || protocol.isEmpty()) {
                    continue;
                }
                // When the supported list is null or empty, enabled entries are kept without
                // filtering; otherwise unsupported ones are dropped.
                if (supported.isEmpty() || supported.contains(protocol)) {
                    merged.add(protocol);
                }
            }
        }

        // If nothing was merged, the enabled list is handed back as it came, or an empty array for
        // null; enableTls12 does not apply an empty result.
        if (merged.isEmpty()) {
            return enabledProtocols == null ? new String[0] : enabledProtocols;
        }

        List<String> rsp = new ArrayList<>(merged);
        return rsp.toArray(new String[rsp.size()]);
    }

    private static Socket enableTls12(Socket socket) {
        // Sockets that are not SSLSocket instances are returned untouched.
        if (!(socket instanceof SSLSocket)) {
            return socket;
        }
        SSLSocket sslSocket = (SSLSocket) socket;
        // Any failure while reading or setting protocols is swallowed, so the socket keeps
        // whatever protocols the delegate gave it.
        try {
            String[] mergedProtocols = mergeProtocols(
                    sslSocket.getSupportedProtocols(),
                    sslSocket.getEnabledProtocols());
            if (mergedProtocols.length > 0) {
                sslSocket.setEnabledProtocols(mergedProtocols);
            }
        } catch (Exception ignored) {
            // ignore
        }
        return socket;
    }
}
