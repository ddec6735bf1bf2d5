/*
 * Starts the stand-in for the outside servers (stubs/server/StubServer.java, run from its source
 * by this JVM's own java) once per test JVM, as a child of this JVM, and waits until it serves
 * ports 80 and 443. The child stops when this JVM ends: it watches its parent process, and a
 * shutdown hook here ends it as well. If a stand-in already serves both ports (started by hand),
 * that one is used, provided this run's trust store trusts it. The app is pointed at it by
 * surefire's argLine, not by code: the hosts file stubs/hosts (-Djdk.net.hosts.file) and the
 * trust store the stand-in writes at start (-Djavax.net.ssl.trustStore, in the build directory's
 * stub-server/); its log is server.log beside that trust store.
 */
package com.obsaria.gklauncher;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.net.ssl.HttpsURLConnection;

public final class StubServerProcess {

    // A system property, not a static field: Robolectric loads this class once per sandbox.
    private static final String STARTED = "gk.stubServer.started";
    private static final long START_TIMEOUT_MS = 120_000;

    private StubServerProcess() {
    }

    public static synchronized void ensureStarted() {
        if (System.getProperty(STARTED) != null) {
            return;
        }
        if (listening(80) && listening(443)) {
            trusted();
            System.setProperty(STARTED, "already running");
            return;
        }
        Path root = Paths.get(System.getProperty("basedir", System.getProperty("user.dir"))).toAbsolutePath();
        // The stand-in writes its certificate into the trust store this JVM reads, and makes it
        // out to the names of the hosts file in force here.
        Path trustStore = Paths.get(System.getProperty("javax.net.ssl.trustStore",
                root.resolve("target/stub-server/truststore.p12").toString())).toAbsolutePath();
        Path hosts = Paths.get(System.getProperty("jdk.net.hosts.file",
                root.resolve("stubs/hosts").toString())).toAbsolutePath();
        Path log = trustStore.resolveSibling("server.log");
        try {
            Files.createDirectories(log.getParent());
            Process process = new ProcessBuilder(
                    Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
                    "-Djava.awt.headless=true",
                    "-Dgk.root=" + root,
                    "-Dgk.trustStore=" + trustStore,
                    "-Dgk.hosts=" + hosts,
                    root.resolve("stubs/server/StubServer.java").toString())
                    .directory(root.toFile())
                    .redirectErrorStream(true)
                    .redirectOutput(log.toFile())
                    .start();
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            long deadline = System.currentTimeMillis() + START_TIMEOUT_MS;
            while (!(new String(Files.readAllBytes(log), StandardCharsets.UTF_8).contains("STUB-SERVER READY")
                    && listening(80) && listening(443))) {
                if (!process.isAlive() || System.currentTimeMillis() > deadline) {
                    process.destroy();
                    throw new IllegalStateException("stand-in server did not start, see " + log + ":\n"
                            + new String(Files.readAllBytes(log), StandardCharsets.UTF_8));
                }
                Thread.sleep(200);
            }
            System.setProperty(STARTED, String.valueOf(process.pid()));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in server", e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException("interrupted while starting the stand-in server", e);
        }
    }

    /** A stand-in this run did not start must hold a certificate from this run's trust store. */
    private static void trusted() {
        try {
            HttpsURLConnection connection = (HttpsURLConnection) new URL("https://127.0.0.1/").openConnection();
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.getResponseCode();
            connection.disconnect();
        } catch (IOException e) {
            throw new IllegalStateException("ports 80 and 443 are held by a server whose certificate this run does"
                    + " not trust (a stand-in of another tree or run?): " + e, e);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
            return true;
        } catch (IOException e) {
            return false;
        }
    }
}
