/*
 * Stand-in for the outside servers the launcher calls (none of them can be reached from here, and
 * none is rebuilt): one small program on this machine, reached by a setting, not by a code change
 * (the JVM's hosts file stubs/hosts maps the code's host names to 127.0.0.1, and the trust store
 * written to target/stub-server/truststore.p12, or to -Dgk.trustStore=FILE, holds the certificate
 * generated at start).
 *
 * - The operator's config server (api.config-server.example): POST /api/userconfig,
 *   /api/launcherconfig and /api/appmarket answer the operator's config kept as JSON data files in
 *   stubs/data/, encrypted the way download/HttpHelper decodes it: one leading character, then the
 *   AES/ECB/PKCS5 cipher text under MainActivity.key, written in hex digits of the
 *   MainActivity.HexStr alphabet (high nibble first). Both constants are read from
 *   src/main/java/com/obsaria/gklauncher/ui/MainActivity.java at start, so they cannot drift.
 *   POST /api/activate appends the device it is given (hkey, hmac) to activations.log beside the
 *   trust store and answers a RegisterInfoBean {code, msg, IsOk}, encrypted the same way.
 *   /agreement/NAME answers stubs/data/agreement/NAME; /pic/NAME.png a solid PNG whose colour
 *   comes from NAME (size from ?w=&h=); /apk/NAME.apk a small zip for the download path (no
 *   installable package).
 * - The video-search services, each answering by filtering stubs/data/catalog.json on the query's
 *   keyword (title, pinyin initials or full pinyin prefix, actor, or one of the entry's tags), in
 *   that service's reply format: Tencent search (tv.aiseet.atianqi.com
 *   /i-tvbin/qtv_video/search/get_search_video and get_search_all_type) and rank (get_search_rank,
 *   the catalog by heat), MDD (apk.itv.video /ott/apk/channel/episode/search) and the Youku OTT
 *   gateway (ott-api.youku.com /gateway/request.do, method ott.media.video.search).
 * - For tests: POST /stand-in/key with another key makes the config replies undecryptable for the
 *   app (an empty body restores MainActivity.key).
 * - The picture host the code names for its default icons (ali-pro-pub.bystatic.com) gets the
 *   same generated PNGs, and the network-check host (www.baidu.com) a plain page at "/".
 *
 * It listens on 127.0.0.1 port 80 (http) and 443 (https), prints "STUB-SERVER READY" once both
 * listen, and exits when the process that started it ends.
 * Run from the project root: java stubs/server/StubServer.java   (JDK only, no library)
 * Options (system properties): -Dgk.root=DIR project root (default "."), -Dgk.trustStore=FILE,
 * -Dgk.hosts=FILE (default stubs/hosts), -Dgk.mainActivity=FILE (default the app's
 * MainActivity.java).
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class StubServer {

    static final String MAIN_ACTIVITY = "src/main/java/com/obsaria/gklauncher/ui/MainActivity.java";
    static final String TRUST_STORE_PASSWORD = "changeit";

    static Path root;
    static Path dataDir;
    static Path outDir;
    static Path trustStore;
    static Path hostsFile;
    static String key;
    static String hexStr;
    static volatile String replyKey;
    static final SecureRandom random = new SecureRandom();

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        root = Path.of(System.getProperty("gk.root", ".")).toAbsolutePath().normalize();
        dataDir = root.resolve("stubs/data");
        // The trust store goes where the app's JVM reads it (its javax.net.ssl.trustStore), the
        // other outputs beside it; the certificate names come from the hosts file in force.
        trustStore = Path.of(System.getProperty("gk.trustStore",
                root.resolve("target/stub-server/truststore.p12").toString())).toAbsolutePath();
        outDir = trustStore.getParent();
        hostsFile = Path.of(System.getProperty("gk.hosts", root.resolve("stubs/hosts").toString())).toAbsolutePath();
        Files.createDirectories(outDir);

        Path mainActivity = root.resolve(System.getProperty("gk.mainActivity", MAIN_ACTIVITY));
        String source = Files.readString(mainActivity);
        key = stringConstant(source, "key");
        hexStr = stringConstant(source, "HexStr");
        int keyLength = key.getBytes(StandardCharsets.UTF_8).length;
        if (keyLength != 16 && keyLength != 24 && keyLength != 32) {
            throw new IllegalStateException("MainActivity.key must be 16, 24 or 32 bytes, is " + keyLength);
        }
        if (hexStr.length() != 16 || hexStr.chars().distinct().count() != 16) {
            throw new IllegalStateException("MainActivity.HexStr must be 16 distinct characters: " + hexStr);
        }

        // Bind both ports first: if another copy already serves them, fail before touching its certificate.
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        https.setHttpsConfigurator(new HttpsConfigurator(makeCertificate(hostNames())));
        for (HttpServer server : List.of(http, https)) {
            server.createContext("/", StubServer::handle);
            server.setExecutor(Executors.newCachedThreadPool());
            server.start();
        }
        System.out.println("STUB-SERVER READY http://127.0.0.1:80 https://127.0.0.1:443 key/HexStr from " + mainActivity);
        System.out.flush();

        // Stop with the run that started this process.
        ProcessHandle.current().parent().ifPresent(parent -> parent.onExit().thenRun(() -> {
            System.out.println("STUB-SERVER parent ended, stopping");
            System.exit(0);
        }));
        Thread.currentThread().join();
    }

    /** Value of a String literal constant named NAME in a Java source. */
    static String stringConstant(String source, String name) {
        Matcher m = Pattern.compile("\\bString\\s+" + name + "\\s*=\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(source);
        if (!m.find()) {
            throw new IllegalStateException("no String constant " + name + " in MainActivity.java");
        }
        return m.group(1).replace("\\\"", "\"").replace("\\\\", "\\");
    }

    /** The host names the hosts file maps to 127.0.0.1: the certificate is made out to them. */
    static List<String> hostNames() throws IOException {
        Set<String> names = new LinkedHashSet<>();
        for (String line : Files.readAllLines(hostsFile)) {
            int hash = line.indexOf('#');
            String[] fields = (hash >= 0 ? line.substring(0, hash) : line).trim().split("\\s+");
            for (int i = 1; i < fields.length; i++) {
                names.add(fields[i]);
            }
        }
        return new ArrayList<>(names);
    }

    /**
     * Generates a key pair and certificate for the mapped names with keytool, writes the trust
     * store that the app's JVM is pointed at (and the certificate as PEM, e.g. for curl --cacert),
     * and returns the server's TLS context.
     */
    static SSLContext makeCertificate(List<String> names) throws Exception {
        String keytool = Path.of(System.getProperty("java.home"), "bin", "keytool").toString();
        Path keyStore = outDir.resolve("server.p12");
        Path cert = outDir.resolve("server.crt");
        Path trustStoreNew = outDir.resolve(trustStore.getFileName() + ".new");
        for (Path p : List.of(keyStore, cert, trustStoreNew)) {
            Files.deleteIfExists(p);
        }
        String password = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        StringBuilder san = new StringBuilder("SAN=ip:127.0.0.1");
        for (String name : names) {
            san.append(",dns:").append(name);
        }
        run(keytool, "-genkeypair", "-alias", "stand-in", "-keyalg", "RSA", "-keysize", "2048",
                "-validity", "30", "-dname", "CN=launcher stand-in server", "-ext", san.toString(),
                "-keystore", keyStore.toString(), "-storetype", "PKCS12",
                "-storepass", password, "-keypass", password);
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore.toFile())) {
            ks.load(in, password.toCharArray());
        }
        Certificate certificate = ks.getCertificate("stand-in");
        Files.writeString(cert, "-----BEGIN CERTIFICATE-----\n"
                + Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded())
                + "\n-----END CERTIFICATE-----\n");
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("stand-in", certificate);
        try (OutputStream out = Files.newOutputStream(trustStoreNew)) {
            trust.store(out, TRUST_STORE_PASSWORD.toCharArray());
        }
        Files.move(trustStoreNew, trustStore, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);

        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, random);
        return context;
    }

    static void run(String... command) throws Exception {
        Process p = new ProcessBuilder(command).redirectErrorStream(true).start();
        String output = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (p.waitFor() != 0) {
            throw new IllegalStateException(String.join(" ", command[0], command[1]) + " failed: " + output);
        }
    }

    // ------------------------------------------------------------------ dispatch

    static void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            // The request target as sent: URI would read the "//i-tvbin/..." the search page sends as an authority.
            String target = ex.getRequestURI().toString();
            int q = target.indexOf('?');
            String path = (q < 0 ? target : target.substring(0, q)).replaceAll("/{2,}", "/");
            Map<String, String> query = form(q < 0 ? null : target.substring(q + 1));
            String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            switch (path) {
                case "/api/userconfig":
                    status = sendConfig(ex, "userconfig.json");
                    break;
                case "/api/launcherconfig":
                    status = sendConfig(ex, "launcherconfig.json");
                    break;
                case "/api/appmarket":
                    status = sendConfig(ex, "appmarket.json");
                    break;
                case "/api/activate":
                    status = activate(ex, form(new String(body, StandardCharsets.UTF_8)));
                    break;
                case "/i-tvbin/qtv_video/search/get_search_video":
                    status = sendJson(ex, tencentVideoSearch(query));
                    break;
                case "/i-tvbin/qtv_video/search/get_search_all_type":
                    status = sendJson(ex, tencentAllTypeSearch(query));
                    break;
                case "/i-tvbin/qtv_video/search/get_search_rank":
                    status = sendJson(ex, tencentRank(query));
                    break;
                case "/ott/apk/channel/episode/search":
                    status = sendJson(ex, mddSearch(body));
                    break;
                case "/gateway/request.do":
                    status = sendJson(ex, youkuGateway(body));
                    break;
                case "/stand-in/key":
                    status = setReplyKey(ex, new String(body, StandardCharsets.UTF_8).trim());
                    break;
                case "/":
                    status = send(ex, 200, "text/html; charset=utf-8",
                            "<html><body>stand-in server</body></html>".getBytes(StandardCharsets.UTF_8));
                    break;
                default:
                    if (path.startsWith("/pic/") || host.equals("ali-pro-pub.bystatic.com")) {
                        status = send(ex, 200, "image/png", png(path, query));
                    } else if (path.startsWith("/apk/") && path.endsWith(".apk")) {
                        status = send(ex, 200, "application/vnd.android.package-archive", apk(path));
                    } else if (path.startsWith("/agreement/") && !path.contains("..")) {
                        status = sendFile(ex, dataDir.resolve(path.substring(1)), "text/html; charset=utf-8");
                    } else {
                        status = send(ex, 404, "text/plain", ("no such path on the stand-in: " + path).getBytes(StandardCharsets.UTF_8));
                    }
            }
        } catch (Exception e) {
            e.printStackTrace();
            status = send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            System.out.println(OffsetDateTime.now() + " " + ex.getRequestMethod() + " "
                    + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI() + " -> " + status);
            ex.close();
        }
    }

    static int send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
        return status;
    }

    static int sendJson(HttpExchange ex, Object reply) throws IOException {
        return send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
    }

    static int sendFile(HttpExchange ex, Path file, String type) throws IOException {
        if (!Files.isRegularFile(file)) {
            return send(ex, 404, "text/plain", ("no file " + dataDir.relativize(file)).getBytes(StandardCharsets.UTF_8));
        }
        return send(ex, 200, type, Files.readAllBytes(file));
    }

    /** Form or query text to a map (URL-decoded, UTF-8). */
    static Map<String, String> form(String text) {
        Map<String, String> map = new LinkedHashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length == 2 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return map;
    }

    // ------------------------------------------------------------------ config server

    /**
     * Test control, not part of the operator's protocol: POST /stand-in/key with a key makes the
     * config server encrypt its replies under that key from then on (as if the operator had
     * changed its key, so the app cannot decrypt them); an empty body goes back to MainActivity.key.
     */
    static int setReplyKey(HttpExchange ex, String newKey) throws IOException {
        int length = newKey.getBytes(StandardCharsets.UTF_8).length;
        if (!newKey.isEmpty() && length != 16 && length != 24 && length != 32) {
            return send(ex, 400, "text/plain", "an AES key has 16, 24 or 32 bytes".getBytes(StandardCharsets.UTF_8));
        }
        replyKey = newKey.isEmpty() ? null : newKey;
        return send(ex, 200, "text/plain", (replyKey == null ? "MainActivity.key" : "other key")
                .getBytes(StandardCharsets.UTF_8));
    }

    /** One leading character, then AES/ECB/PKCS5 under key, in hex digits of the HexStr alphabet. */
    static String encrypt(String json) throws Exception {
        String cipherKey = replyKey != null ? replyKey : key;
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(cipherKey.getBytes(StandardCharsets.UTF_8), "AES"));
        byte[] bytes = cipher.doFinal(json.getBytes(StandardCharsets.UTF_8));
        StringBuilder sb = new StringBuilder(bytes.length * 2 + 1);
        sb.append(hexStr.charAt(random.nextInt(16)));
        for (byte b : bytes) {
            sb.append(hexStr.charAt((b >> 4) & 0xf)).append(hexStr.charAt(b & 0xf));
        }
        return sb.toString();
    }

    static int sendEncrypted(HttpExchange ex, String json) throws Exception {
        return send(ex, 200, "text/plain; charset=utf-8", encrypt(json).getBytes(StandardCharsets.UTF_8));
    }

    static int sendConfig(HttpExchange ex, String file) throws Exception {
        // Read on each request and checked to be JSON, then sent compact.
        Object config = Json.parse(Files.readString(dataDir.resolve(file)));
        return sendEncrypted(ex, Json.write(config));
    }

    static synchronized int activate(HttpExchange ex, Map<String, String> params) throws Exception {
        Headers headers = ex.getRequestHeaders();
        String hkey = params.getOrDefault("hkey", String.valueOf(headers.getFirst("hkey")));
        String hmac = params.getOrDefault("hmac", String.valueOf(headers.getFirst("hmac")));
        Map<String, Object> reply = new LinkedHashMap<>();
        boolean known = !isBlank(hkey) || !isBlank(hmac.replace("null", "").replace(",", ""));
        if (known) {
            Files.writeString(outDir.resolve("activations.log"),
                    OffsetDateTime.now() + "\thkey=" + hkey + "\thmac=" + hmac + "\n",
                    StandardCharsets.UTF_8, StandardOpenOption.CREATE, StandardOpenOption.APPEND);
            reply.put("code", 200);
            reply.put("msg", "success");
            reply.put("IsOk", true);
        } else {
            reply.put("code", 400);
            reply.put("msg", "no device id (hkey, hmac)");
            reply.put("IsOk", false);
        }
        return sendEncrypted(ex, Json.write(reply));
    }

    static boolean isBlank(String s) {
        return s == null || s.isBlank() || s.equals("null");
    }

    // ------------------------------------------------------------------ pictures and packages

    /** A solid PNG whose colour is derived from the file name; size from ?w=&h= (default 320x180). */
    static byte[] png(String path, Map<String, String> query) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        int w = clamp(query.get("w"), 320);
        int h = clamp(query.get("h"), 180);
        float hue = (name.hashCode() & 0xffff) / 65536f;
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(hue, 0.55f, 0.80f));
        g.fillRect(0, 0, w, h);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static int clamp(String value, int fallback) {
        try {
            return Math.max(1, Math.min(1920, Integer.parseInt(value)));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    /** A small zip named after the package it stands in for; it is not an installable package. */
    static byte[] apk(String path) throws IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("stand-in.txt"));
            zip.write(("Stand-in download for " + name + "; not an installable package.\n").getBytes(StandardCharsets.UTF_8));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    // ------------------------------------------------------------------ video search

    @SuppressWarnings("unchecked")
    static List<Map<String, Object>> catalog() throws IOException {
        Map<String, Object> data = (Map<String, Object>) Json.parse(Files.readString(dataDir.resolve("catalog.json")));
        return (List<Map<String, Object>>) data.get("videos");
    }

    /** Catalog entries matching the keyword, most watched first. */
    static List<Map<String, Object>> search(String keyword) throws IOException {
        List<Map<String, Object>> found = new ArrayList<>();
        String k = keyword == null ? "" : keyword.trim();
        if (k.isEmpty()) {
            return found;
        }
        String lower = k.toLowerCase(Locale.ROOT);
        for (Map<String, Object> v : catalog()) {
            boolean match = str(v, "title").contains(k)
                    || str(v, "spell").toLowerCase(Locale.ROOT).startsWith(lower)
                    || str(v, "pinyin").toLowerCase(Locale.ROOT).startsWith(lower)
                    || str(v, "actors").contains(k);
            Object tags = v.get("tags");
            if (tags instanceof List && ((List<?>) tags).contains(k)) {
                match = true;
            }
            if (match) {
                found.add(v);
            }
        }
        found.sort((a, b) -> Long.compare(num(b, "heat"), num(a, "heat")));
        return found;
    }

    static List<Map<String, Object>> page(List<Map<String, Object>> list, int pageIndex, int size) {
        int from = Math.min(list.size(), Math.max(0, pageIndex) * Math.max(1, size));
        return list.subList(from, Math.min(list.size(), from + Math.max(1, size)));
    }

    static String str(Map<String, Object> v, String name) {
        Object o = v.get(name);
        return o == null ? "" : String.valueOf(o);
    }

    static long num(Map<String, Object> v, String name) {
        Object o = v.get(name);
        return o instanceof Number ? ((Number) o).longValue() : 0;
    }

    static int intParam(Map<String, ?> params, String name, int fallback) {
        Object o = params.get(name);
        try {
            return o instanceof Number ? ((Number) o).intValue() : Integer.parseInt(String.valueOf(o).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static boolean isSeries(Map<String, Object> v) {
        return num(v, "episodes") > 1;
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static Map<String, Object> tencentResult() {
        return obj("code", 0, "costtime", 1, "msg", "", "ret", 0);
    }

    /** Tencent get_search_video: data.list of SearchMovieItem. */
    static Object tencentVideoSearch(Map<String, String> q) throws IOException {
        List<Map<String, Object>> found = search(q.get("key"));
        int size = intParam(q, "page_size", 15);
        List<Object> list = new ArrayList<>();
        for (Map<String, Object> v : page(found, intParam(q, "page_num", 0), size)) {
            list.add(obj("actor", str(v, "actors"), "cover_id", str(v, "id"), "director", str(v, "director"),
                    "high_light_title", str(v, "title"), "istrailer", 0, "pay_status", 0,
                    "pic_url", str(v, "pic"), "publish_date", str(v, "year"), "real_title", str(v, "title"),
                    "score", str(v, "score"), "show_type", isSeries(v) ? 2 : 1, "sub_title", str(v, "subTitle"),
                    "target", "", "title", str(v, "title"), "type", isSeries(v) ? 2 : 1));
        }
        return obj("data", obj("cgi_url", "", "list", list,
                "page_count", (found.size() + size - 1) / size, "total", found.size()),
                "result", tencentResult());
    }

    /** Tencent get_search_all_type: data.search_data.vecGroupData[0].group_data of cells. */
    static Object tencentAllTypeSearch(Map<String, String> q) throws IOException {
        String keyword = q.get("key");
        List<Map<String, Object>> found = search(keyword);
        List<Object> cells = new ArrayList<>();
        for (Map<String, Object> v : page(found, intParam(q, "page_num", 0), intParam(q, "page_size", 10))) {
            List<Object> descs = List.of(
                    obj("content", str(v, "actors"), "prefix", "", "style", 0),
                    obj("content", str(v, "subTitle"), "prefix", "", "style", 0));
            cells.add(obj(
                    "action", obj("actionArgs", obj("cover_id", obj("strVal", str(v, "id"), "valueType", 3)), "actionId", 1),
                    "cell_info", obj("cell_type", 1, "descs", descs, "hz_image_url", str(v, "picH"), "id", str(v, "id"),
                            "image_url", str(v, "pic"), "img_tips", "", "outside_type", 0,
                            "sub_title", str(v, "subTitle"), "title", str(v, "title")),
                    "jump_path", ""));
        }
        Map<String, Object> group = obj("group_data", cells, "group_id", 1, "group_title", keyword == null ? "" : keyword,
                "group_type", 1, "is_all_data", true, "next_url", "");
        return obj("data", obj("search_data", obj("session", "", "vecGroupData", List.of(group)),
                "session_data", "", "session_id", ""), "result", tencentResult());
    }

    /** Tencent get_search_rank: the whole catalog by heat, req_num entries. */
    static Object tencentRank(Map<String, String> q) throws IOException {
        List<Map<String, Object>> all = new ArrayList<>(catalog());
        all.sort((a, b) -> Long.compare(num(b, "heat"), num(a, "heat")));
        List<Object> list = new ArrayList<>();
        int rank = 0;
        for (Map<String, Object> v : page(all, 0, intParam(q, "req_num", 40))) {
            rank++;
            list.add(obj("cover_id", str(v, "id"), "index", String.valueOf(rank), "pic_url", str(v, "picH"),
                    "post_url", str(v, "pic"), "rank", rank, "score", (int) num(v, "heat"),
                    "second_title", str(v, "subTitle"), "title", str(v, "title")));
        }
        return obj("data", obj("list", list, "page_count", 1, "total", all.size()), "result", tencentResult());
    }

    /** MDD episode search: POST {"data":{keyword,currentPage,pageSize,...},"signature"} -> {code,data[],msg,timestamp}. */
    @SuppressWarnings("unchecked")
    static Object mddSearch(byte[] body) throws IOException {
        Object parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
        Map<String, Object> data = parsed instanceof Map && ((Map<String, Object>) parsed).get("data") instanceof Map
                ? (Map<String, Object>) ((Map<String, Object>) parsed).get("data") : Map.of();
        if (data.get("keyword") == null) {
            return obj("code", 400, "data", List.of(), "msg", "keyword missing", "timestamp", System.currentTimeMillis());
        }
        List<Object> list = new ArrayList<>();
        List<Map<String, Object>> found = search(String.valueOf(data.get("keyword")));
        for (Map<String, Object> v : page(found, intParam(data, "currentPage", 1) - 1, intParam(data, "pageSize", 20))) {
            long episodes = Math.max(1, num(v, "episodes"));
            list.add(obj("actors", str(v, "actors"), "cname", str(v, "type"), "cornerUrl", "",
                    "description", str(v, "description"), "director", str(v, "director"),
                    "episodeCn", str(v, "title"), "episodeNo", str(v, "id"), "episodeNumStr", episodes + "集",
                    "existNum", episodes, "label", String.join(",", (List<String>) v.getOrDefault("tags", List.of())),
                    "linkUrl", str(v, "id"), "onlineDate", str(v, "year"), "picH", str(v, "picH"), "picV", str(v, "pic"),
                    "producer", "", "region", str(v, "region"), "score", str(v, "score"),
                    "showEpisodeNum", String.valueOf(episodes), "totalNum", episodes, "vip", 0, "year", num(v, "year")));
        }
        return obj("code", 0, "data", list, "msg", "success", "timestamp", System.currentTimeMillis());
    }

    /** Youku OTT gateway: POST {appKey,signType,timestamp,actionName,bizParam,version,sign}. */
    @SuppressWarnings("unchecked")
    static Object youkuGateway(byte[] body) throws IOException {
        Object parsed = Json.parse(new String(body, StandardCharsets.UTF_8));
        Map<String, Object> request = parsed instanceof Map ? (Map<String, Object>) parsed : Map.of();
        String traceId = Long.toHexString(random.nextLong());
        if (!"ott.media.video.search".equals(request.get("actionName"))) {
            return obj("code", "40004", "msg", "unknown actionName", "subCode", "", "subMsg", "",
                    "traceId", traceId, "gateWaySuccess", false, "bizSuccess", false);
        }
        Object bizParam = request.get("bizParam");
        Object biz = bizParam instanceof String ? Json.parse((String) bizParam) : bizParam;
        Map<String, Object> params = biz instanceof Map ? (Map<String, Object>) biz : Map.of();
        if (params.get("keyword") == null) {
            return obj("code", "200", "msg", "success", "subCode", "keyword_missing", "subMsg", "keyword missing",
                    "traceId", traceId, "gateWaySuccess", true, "bizSuccess", false);
        }
        String keyword = String.valueOf(params.get("keyword"));
        int limit = intParam(params, "limit", 15);
        List<Map<String, Object>> found = search(keyword);
        List<Object> data = new ArrayList<>();
        for (Map<String, Object> v : page(found, 0, limit)) {
            data.add(obj("casts", str(v, "actors"), "crews", str(v, "director"), "description", str(v, "description"),
                    "genre", str(v, "type"), "heat", num(v, "heat"), "id", str(v, "id"),
                    "labelName", "", "labelType", 0, "mark", "", "matchSlot", "title", "matchWord", keyword,
                    "picUrl", str(v, "pic"), "picUrlHorizontal", str(v, "picH"), "picUrlVertical", str(v, "pic"),
                    "programType", str(v, "type"), "reputation", Double.parseDouble(str(v, "score").isEmpty() ? "0" : str(v, "score")),
                    "score", str(v, "score"), "shaoer", 0, "showData", List.of(str(v, "year"), str(v, "type")),
                    "showId", "show_" + str(v, "id"), "showType", isSeries(v) ? 2 : 1, "subTitle", str(v, "subTitle"),
                    "tips", "", "title", str(v, "title"), "type", isSeries(v) ? "SHOW" : "MOVIE", "uri", "",
                    "year", num(v, "year")));
        }
        Map<String, Object> model = obj("curPage", 1, "data", data, "engine", "stand-in", "hasNext", found.size() > data.size(),
                "moreUri", "", "pageSize", limit, "recommend", false, "searchId", traceId, "sort", 0,
                "source", "stand-in", "success", true, "title", keyword, "total", found.size(),
                "totalPage", (found.size() + Math.max(1, limit) - 1) / Math.max(1, limit), "type", "search");
        return obj("code", "200", "msg", "success", "subCode", "", "subMsg", "", "traceId", traceId,
                "gateWaySuccess", true, "bizSuccess", true,
                "bizResp", obj("httpStatusCode", 200, "success", true, "model", model));
    }

    // ------------------------------------------------------------------ JSON (just what this server needs)

    static final class Json {
        private final String s;
        private int i;

        private Json(String s) {
            this.s = s;
        }

        static Object parse(String text) {
            Json p = new Json(text);
            Object value = p.value();
            p.space();
            if (p.i != p.s.length()) {
                throw p.error("trailing text");
            }
            return value;
        }

        private IllegalArgumentException error(String what) {
            return new IllegalArgumentException("JSON: " + what + " at " + i);
        }

        private void space() {
            while (i < s.length() && Character.isWhitespace(s.charAt(i))) {
                i++;
            }
        }

        private Object value() {
            space();
            if (i >= s.length()) {
                throw error("unexpected end");
            }
            char c = s.charAt(i);
            if (c == '{') {
                Map<String, Object> map = new LinkedHashMap<>();
                i++;
                space();
                if (s.charAt(i) == '}') {
                    i++;
                    return map;
                }
                while (true) {
                    space();
                    if (s.charAt(i) != '"') {
                        throw error("expected a name");
                    }
                    String name = string();
                    space();
                    if (s.charAt(i++) != ':') {
                        throw error("expected ':'");
                    }
                    map.put(name, value());
                    space();
                    char d = s.charAt(i++);
                    if (d == '}') {
                        return map;
                    }
                    if (d != ',') {
                        throw error("expected ',' or '}'");
                    }
                }
            }
            if (c == '[') {
                List<Object> list = new ArrayList<>();
                i++;
                space();
                if (s.charAt(i) == ']') {
                    i++;
                    return list;
                }
                while (true) {
                    list.add(value());
                    space();
                    char d = s.charAt(i++);
                    if (d == ']') {
                        return list;
                    }
                    if (d != ',') {
                        throw error("expected ',' or ']'");
                    }
                }
            }
            if (c == '"') {
                return string();
            }
            for (String word : new String[]{"true", "false", "null"}) {
                if (s.startsWith(word, i)) {
                    i += word.length();
                    return word.equals("null") ? null : Boolean.valueOf(word);
                }
            }
            int start = i;
            while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) {
                i++;
            }
            String number = s.substring(start, i);
            if (number.isEmpty()) {
                throw error("unexpected '" + c + "'");
            }
            if (number.contains(".") || number.contains("e") || number.contains("E")) {
                return Double.valueOf(number);
            }
            return Long.valueOf(number);
        }

        private String string() {
            StringBuilder sb = new StringBuilder();
            i++;
            while (true) {
                char c = s.charAt(i++);
                if (c == '"') {
                    return sb.toString();
                }
                if (c != '\\') {
                    sb.append(c);
                    continue;
                }
                char e = s.charAt(i++);
                switch (e) {
                    case 'n': sb.append('\n'); break;
                    case 't': sb.append('\t'); break;
                    case 'r': sb.append('\r'); break;
                    case 'b': sb.append('\b'); break;
                    case 'f': sb.append('\f'); break;
                    case 'u':
                        sb.append((char) Integer.parseInt(s.substring(i, i + 4), 16));
                        i += 4;
                        break;
                    default: sb.append(e);
                }
            }
        }

        static String write(Object value) {
            StringBuilder sb = new StringBuilder();
            write(sb, value);
            return sb.toString();
        }

        private static void write(StringBuilder sb, Object value) {
            if (value == null || value instanceof Boolean || value instanceof Number) {
                sb.append(value);
            } else if (value instanceof Map) {
                sb.append('{');
                boolean first = true;
                for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    quote(sb, String.valueOf(e.getKey()));
                    sb.append(':');
                    write(sb, e.getValue());
                }
                sb.append('}');
            } else if (value instanceof List) {
                sb.append('[');
                boolean first = true;
                for (Object o : (List<?>) value) {
                    if (!first) {
                        sb.append(',');
                    }
                    first = false;
                    write(sb, o);
                }
                sb.append(']');
            } else {
                quote(sb, String.valueOf(value));
            }
        }

        private static void quote(StringBuilder sb, String text) {
            sb.append('"');
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"': sb.append("\\\""); break;
                    case '\\': sb.append("\\\\"); break;
                    case '\n': sb.append("\\n"); break;
                    case '\r': sb.append("\\r"); break;
                    case '\t': sb.append("\\t"); break;
                    default:
                        if (c < 0x20) {
                            sb.append(String.format("\\u%04x", (int) c));
                        } else {
                            sb.append(c);
                        }
                }
            }
            sb.append('"');
        }
    }
}
