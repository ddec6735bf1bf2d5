/*
 * Collects a device's identity, normalizes it, and decides whether to POST it as a one-line JSON
 * report to a configured URL. Persisted state records the last successful fingerprint and the last
 * failure with its cooldown, so repeats and retries are gated. Controller.execute checks the
 * config and takes a lock-protected in-flight guard, then executeWithIdentity does the rest in
 * order: it loads state, skips identities already reported, applies the cooldown gate, enforces a
 * per-process attempt cap, saves a pessimistic failure record, posts, classifies the response and
 * saves the final state. The static helpers (normalizers, payload builder, backoff math,
 * elapsed-time model, strict response parser) hold no state, so they can be called on their own.
 */
package com.obsaria.gklauncher.report;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Pure-Java decision core for the device-side report.
 *
 * <p>This class deliberately has NO dependency on the Android SDK so it can be exercised
 * by plain unit tests (payload contract, JSON escaping, strict success parsing,
 * state-machine transitions, and fake-clock / fake-jitter backoff progressions).
 * Platform-dependent collaborators (state store, wall/uptime/boot clock, HTTP transport,
 * identity collector) are injected through the small interfaces below.
 *
 * <p>The {@link Controller}'s in-flight guard and per-process attempt counter live on a
 * plain lock, not in persisted state.
 */
public final class DeviceSideReportPolicy {

    // ---- fixed contract constants ----
    public static final int MAX_ATTEMPTS_PER_PROCESS = 3;

    public static final String FAIL_KIND_NONE = "";
    /**
     * A stored failKind of TRANSIENT selects the escalating backoff table; CLIENT_4XX selects the
     * 24h breaker and opens the cooldown gate even when failCount is zero.
     */
    public static final String FAIL_KIND_TRANSIENT = "TRANSIENT";
    public static final String FAIL_KIND_4XX = "CLIENT_4XX";

    // valid wall-time anchor: >= 2020-01-01 in UTC ms
    public static final long MIN_VALID_WALL_CLOCK_MS = 1_577_836_800_000L;

    // backoff step table, jitter adds up to +20%
    public static final long BACKOFF_STEP_1_MS = 300_000L;      // 5 min
    /**
     * Each step is chosen by the consecutive failure ordinal in computeTransientCooldownMs, and
     * the step value is the base before jitter is added.
     */
    public static final long BACKOFF_STEP_2_MS = 1_800_000L;    // 30 min
    public static final long BACKOFF_STEP_3_MS = 7_200_000L;    // 2 h
    public static final long BACKOFF_STEP_4_MS = 21_600_000L;   // 6 h

    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms; the long literal keeps the product in long arithmetic.
     */
    public static final long CIRCUIT_BREAKER_4XX_MS = 24 * 60 * 60 * 1000L;

    /**
     * Both ratios multiply a jitter fraction already clamped into [0,1), so the added jitter stays
     * strictly below 20% or 10% of the base.
     */
    public static final double TRANSIENT_JITTER_RATIO = 0.20;
    public static final double CIRCUIT_JITTER_RATIO = 0.10;

    /** Response bodies longer than this are never treated as success. */
    public static final int MAX_RESPONSE_BODY_BYTES = 4096;

    /**
     * Only static members and nested types are used, so no instance is ever created.
     */
    private DeviceSideReportPolicy() { }

    // ==================================================================
    // Normalization helpers
    // ==================================================================

    /** Strip CR/LF/tab/other control chars from a one-line text field, trim whitespace. */
    public static String normalizeText(String s) {
        // Null and empty input both map to "", so callers never see null from this helper.
        if (s == null || s.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            // Keeps every char from 0x20 upward except DEL, so CR, LF, tab and the other C0
            // controls are dropped while non-ASCII chars pass through.
            if (c >= 0x20 && c != 0x7F) {
                sb.append(c);
            }
        }
        // Trimming comes after filtering, so spaces exposed at the ends by removed controls are
        // trimmed too; for example "  ab\tc\n " becomes "abc".
        return sb.toString().trim();
    }

    /** SN normalization: strip control chars, treat literal "unknown" as empty. */
    public static String normalizeSn(String s) {
        // Because normalization runs first, " UNKNOWN\n" is also caught by the case-insensitive
        // check and yields "".
        String t = normalizeText(s);
        if (t.isEmpty() || "unknown".equalsIgnoreCase(t)) {
            return "";
        }
        return t;
    }

    /**
     * MAC normalization: invalid or placeholder addresses -> "", valid ->
     * colon-separated uppercase.
     */
    public static String normalizeMac(String raw) {
        if (raw == null || raw.isEmpty()) {
            return "";
        }
        // A whitespace-only input trims to empty and is rejected before the digit scan.
        String hex = raw.trim();
        if (hex.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder(12);
        for (int i = 0; i < hex.length(); i++) {
            char c = hex.charAt(i);
            // Separators are skipped wherever they appear, so "aa-bb:cc dd eeff" is read as twelve
            // hex digits.
            if (c == ':' || c == '-' || c == ' ') {
                continue;
            }
            if ((c >= '0' && c <= '9') || (c >= 'a' && c <= 'f')
                    || (c >= 'A' && c <= 'F')) {
                sb.append(Character.toUpperCase(c));
            } else {
                // Any char other than a separator or hex digit rejects the whole address rather
                // than being dropped.
                return "";
            }
        }
        // Exactly 12 hex digits are required; for example an 11-digit or 14-digit input returns
        // "".
        if (sb.length() != 12) {
            return "";
        }
        String s = sb.toString();
        // These listed placeholder values are compared after uppercasing, so lowercase or
        // separated spellings of them are rejected as well.
        if ("000000000000".equals(s) || "FFFFFFFFFFFF".equals(s)
                || "020000000000".equals(s)) {
            return "";
        }
        StringBuilder out = new StringBuilder(17);
        // Emits the digits in pairs joined by ':'; for example "a1b2c3d4e5f6" becomes
        // "A1:B2:C3:D4:E5:F6".
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                out.append(':');
            }
            out.append(s.charAt(i)).append(s.charAt(i + 1));
        }
        return out.toString();
    }

    /**
     * Build the payload JSON with fields in fixed order
     * (userid, ethMac, wifiMac, sn, appVersion). Every value is JSON-escaped by a
     * built-in escaper (no JSON library). Optional fields that failed normalization are
     * passed in as the empty string and still emit as {@code ""}.
     */
    public static String buildPayloadJson(Identity id) {
        // The capacity is only a sizing hint; key order and spelling are fixed here, and a null
        // field still yields "" because the escaper writes nothing between the quotes.
        StringBuilder sb = new StringBuilder(192);
        sb.append("{\"userid\":\"");
        appendJsonEscaped(sb, id.userid);
        sb.append("\",\"ethMac\":\"");
        appendJsonEscaped(sb, id.ethMac);
        sb.append("\",\"wifiMac\":\"");
        appendJsonEscaped(sb, id.wifiMac);
        sb.append("\",\"sn\":\"");
        appendJsonEscaped(sb, id.sn);
        sb.append("\",\"appVersion\":\"");
        appendJsonEscaped(sb, id.appVersion);
        sb.append("\"}");
        return sb.toString();
    }

    /**
     * Null appends nothing, so the caller's surrounding quotes produce an empty JSON string
     * instead of the text null.
     */
    private static void appendJsonEscaped(StringBuilder sb, String s) {
        if (s == null) {
            return;
        }
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                // The quote and the backslash must be escaped, or the value would end the JSON
                // string early or start a bogus escape.
                case '"':  sb.append("\\\""); break;
                case '\\': sb.append("\\\\"); break;
                case '\b': sb.append("\\b"); break;
                case '\f': sb.append("\\f"); break;
                case '\n': sb.append("\\n"); break;
                case '\r': sb.append("\\r"); break;
                case '\t': sb.append("\\t"); break;
                default:
                    if (c < 0x20) {
                        sb.append(String.format(java.util.Locale.US, "\\u%04x", (int) c));
                    } else {
                        sb.append(c);
                    }
            }
        }
    }

    // ==================================================================
    // Backoff + elapsed-time model (jitter up to +20% / +10%)
    // ==================================================================

    /**
     * Transient failure cooldown in ms for the given consecutive failure ordinal:
     * step1=5m, step2=30m, step3=2h, step>=4=6h, each plus up to 20% jitter.
     * {@code jitterFraction} is a value in [0,1) scaling the added jitter.
     */
    public static long computeTransientCooldownMs(int consecutiveFailOrdinal, double jitterFraction) {
        // The ordinal selects the base: 1 or less (zero or negative included) gives 5 min, 2 gives
        // 30 min, 3 gives 2 h, and 4 or more stays at 6 h.
        long base;
        int step = consecutiveFailOrdinal;
        if (step <= 1) {
            base = BACKOFF_STEP_1_MS;
        } else if (step == 2) {
            base = BACKOFF_STEP_2_MS;
        } else if (step == 3) {
            base = BACKOFF_STEP_3_MS;
        } else {
            base = BACKOFF_STEP_4_MS;
        }
        double j = clampJitter(jitterFraction);
        // Example: ordinal 2 with fraction 0.5 gives 1,800,000 + (long)(1,800,000 * 0.2 * 0.5) =
        // 1,980,000 ms; the cast truncates any fractional millisecond.
        return base + (long) (base * TRANSIENT_JITTER_RATIO * j);
    }

    /** Client-4xx circuit-breaker cooldown: 24h plus up to 10% jitter. */
    public static long computeCircuit4xxCooldownMs(double jitterFraction) {
        // Example: fraction 0.5 gives 86,400,000 + 4,320,000 = 90,720,000 ms; the largest clamped
        // fraction adds just under 8,640,000.
        double j = clampJitter(jitterFraction);
        return CIRCUIT_BREAKER_4XX_MS
                + (long) (CIRCUIT_BREAKER_4XX_MS * CIRCUIT_JITTER_RATIO * j);
    }

    /**
     * NaN or non-positive fractions add no jitter, and 1 or more is pinned just below 1, so a
     * misbehaving JitterSource cannot push a cooldown past the ratio.
     */
    private static double clampJitter(double j) {
        if (Double.isNaN(j) || j <= 0) {
            return 0.0;
        }
        if (j >= 1) {
            return 0.999999;
        }
        return j;
    }

    /**
     * Elapsed ms since the last recorded failure.
     *
     * <ul>
     *   <li>same boot token and uptime not moved backward -> uptime delta</li>
     *   <li>otherwise a valid wall anchor that wall time has not moved behind -> wall delta</li>
     *   <li>otherwise the current uptime as an upper bound, except that with no current
     *       boot token and a usable stored uptime the uptime delta is returned</li>
     * </ul>
     */
    public static long computeElapsedSinceFailureMs(PersistedState s, long wallNowMs,
                                                    long uptimeNowMs, String bootToken) {
        // A missing state counts as infinitely long ago, so any cooldown comparison passes.
        if (s == null) {
            return Long.MAX_VALUE;
        }
        // A negative uptime reading is clamped to 0, so the deltas below never start from a
        // negative clock.
        long currentUptime = Math.max(0L, uptimeNowMs);
        String currentBoot = safeBootToken(bootToken);
        // Uptime is trusted only within one boot: the current token must be non-empty, match the
        // stored token, and not have run behind the stored uptime.
        boolean sameBoot = !currentBoot.isEmpty()
                && currentBoot.equals(s.lastFailBootToken)
                && currentUptime >= s.lastFailUptimeMs;
        if (sameBoot) {
            // Example: stored uptime 100,000 and current 400,000 on the same boot token gives
            // 300,000 ms.
            return currentUptime - s.lastFailUptimeMs;
        }
        // Wall time is used only when the stored failure time is past the validity floor and the
        // clock has not been set back before it, so a reset clock cannot produce a negative or
        // huge delta.
        if (s.lastFailWallMs >= MIN_VALID_WALL_CLOCK_MS && wallNowMs >= s.lastFailWallMs) {
            return wallNowMs - s.lastFailWallMs;
        }
        // With a different non-empty boot token, no stored uptime, or uptime behind the stored
        // value, the time since this boot is returned; it can only be shorter than the real
        // elapsed time, so the cooldown is never cut short.
        if (!currentBoot.isEmpty() || s.lastFailUptimeMs <= 0L
                || currentUptime < s.lastFailUptimeMs) {
            return currentUptime;
        }
        // Reached only when no boot token is available and a positive stored uptime is not ahead;
        // e.g. stored 50,000 and current 80,000 gives 30,000 ms.
        return currentUptime - s.lastFailUptimeMs;
    }

    /**
     * Null becomes "" and whitespace is trimmed, so a blank token counts as "no token" both when
     * stored and when compared.
     */
    private static String safeBootToken(String bootToken) {
        return bootToken == null ? "" : bootToken.trim();
    }

    /**
     * Success requires HTTP 200 and a strictly parsed JSON object whose {@code "ok"}
     * member is boolean true.
     */
    public static boolean isSuccessResponse(int statusCode, String body) {
        // Non-200 codes (including the -1 network marker), null, empty and oversized bodies are
        // rejected before any parsing work.
        if (statusCode != 200 || body == null || body.isEmpty()
                || body.length() > MAX_RESPONSE_BODY_BYTES) {
            return false;
        }
        try {
            // Every parse failure surfaces as IllegalArgumentException, caught below; a top-level
            // array, string, number or literal is also rejected.
            Object root = new StrictJsonParser(body).parseDocument();
            if (!(root instanceof Map)) {
                return false;
            }
            // Member order is kept by LinkedHashMap and a duplicate key overwrites, so
            // {"ok":false,"ok":true} reads as true.
            Object okValue = ((Map<?, ?>) root).get("ok");
            // EXACT boolean true -- never 1, "true", or any non-boolean truthy value.
            return Boolean.TRUE.equals(okValue);
        } catch (IllegalArgumentException ignore) {
            return false;
        }
    }

    /**
     * True for any 4xx that is NOT the transient set {408,429} (client error that will
     * not self-heal -> 24h circuit breaker).
     */
    public static boolean isClient4xxCircuitBreaker(int statusCode) {
        // Example: 400, 403 and 404 open the breaker; 408, 429, 5xx and -1 do not and take the
        // transient path.
        return statusCode >= 400 && statusCode < 500
                && statusCode != 408 && statusCode != 429;
    }

    // ==================================================================
    // Strict bounded JSON parser -- independent of any org.json API shape
    // ==================================================================

    /**
     * Small strict JSON parser sufficient for the backend success body
     * (depth &lt;= 16, UTF-16 code units). Rejects NaN/Infinity, leading zeros,
     * unescaped control characters, malformed unicode escapes, and trailing data.
     */
    private static final class StrictJsonParser {
        /**
         * Each object or array passes depth + 1 to its members, and parseValue throws once that
         * depth exceeds this limit, which bounds recursion on hostile bodies.
         */
        private static final int MAX_DEPTH = 16;
        private final String src;
        private final int len;
        /**
         * Shared cursor: every parse method starts at pos and leaves it just past what it
         * consumed, so the callers can check the next char.
         */
        private int pos;

        StrictJsonParser(String s) {
            this.src = s;
            this.len = s.length();
        }

        Object parseDocument() {
            skipWs();
            Object v = parseValue(0);
            skipWs();
            // Anything but whitespace after the first value fails, e.g. "{} x" or two concatenated
            // objects.
            if (pos != len) {
                throw new IllegalArgumentException("trailing characters");
            }
            return v;
        }

        private Object parseValue(int depth) {
            if (depth > MAX_DEPTH) {
                throw new IllegalArgumentException("depth exceeded");
            }
            skipWs();
            // An empty or whitespace-only document, or a missing value after ':' or ',', fails
            // here.
            if (pos >= len) {
                throw new IllegalArgumentException("unexpected EOF");
            }
            char c = src.charAt(pos);
            // The first char alone picks the value kind; anything not listed, such as '+', '.',
            // "NaN" or "Infinity", falls to the default branch.
            switch (c) {
                case '{': return parseObject(depth + 1);
                case '[': return parseArray(depth + 1);
                case '"': return parseString();
                // Literals must match exactly and in lowercase, so "tru" fails in expectLiteral
                // and "True" fails as an unexpected char.
                case 't': expectLiteral("true"); return Boolean.TRUE;
                case 'f': expectLiteral("false"); return Boolean.FALSE;
                // JSON null becomes Java null, so a key given null is present in the map with a
                // null value and compares unequal to Boolean.TRUE.
                case 'n': expectLiteral("null"); return null;
                default:
                    if (c == '-' || (c >= '0' && c <= '9')) {
                        return parseNumber();
                    }
                    throw new IllegalArgumentException("unexpected char");
            }
        }

        private Map<String, Object> parseObject(int depth) {
            // Only called when the current char is '{', so advancing without a check is sound.
            pos++; // consume '{'
            Map<String, Object> map = new LinkedHashMap<>();
            skipWs();
            if (pos < len && src.charAt(pos) == '}') {
                pos++;
                return map;
            }
            while (true) {
                skipWs();
                // Keys must be quoted strings; this also rejects a trailing comma such as {"a":1,}
                // because the loop expects '"' after each comma.
                if (pos >= len || src.charAt(pos) != '"') {
                    throw new IllegalArgumentException("expected string key");
                }
                String key = parseString();
                skipWs();
                if (pos >= len || src.charAt(pos) != ':') {
                    throw new IllegalArgumentException("expected colon");
                }
                pos++;
                // The object's own depth is passed on, and nested containers add one in
                // parseValue.
                Object value = parseValue(depth);
                map.put(key, value);
                skipWs();
                if (pos >= len) {
                    throw new IllegalArgumentException("unterminated object");
                }
                char c = src.charAt(pos);
                if (c == '}') {
                    pos++;
                    return map;
                }
                if (c == ',') {
                    pos++;
                    continue;
                }
                throw new IllegalArgumentException("expected comma or }");
            }
        }

        private List<Object> parseArray(int depth) {
            pos++; // consume '['
            List<Object> list = new ArrayList<>();
            skipWs();
            if (pos < len && src.charAt(pos) == ']') {
                pos++;
                return list;
            }
            while (true) {
                // A trailing comma like [1,] fails because parseValue then sees ']' as an
                // unexpected char.
                list.add(parseValue(depth));
                skipWs();
                if (pos >= len) {
                    throw new IllegalArgumentException("unterminated array");
                }
                char c = src.charAt(pos);
                if (c == ']') {
                    pos++;
                    return list;
                }
                if (c == ',') {
                    pos++;
                    continue;
                }
                throw new IllegalArgumentException("expected comma or ]");
            }
        }

        private String parseString() {
            pos++; // consume opening '"'
            StringBuilder sb = new StringBuilder();
            while (true) {
                if (pos >= len) {
                    throw new IllegalArgumentException("unterminated string");
                }
                // pos advances past each char as it is read, so after the closing quote it already
                // points at the next token.
                char c = src.charAt(pos++);
                if (c == '"') {
                    return sb.toString();
                }
                // Raw chars below 0x20 inside a string are rejected; they must arrive as escapes.
                if (c < 0x20) {
                    throw new IllegalArgumentException("unescaped control char");
                }
                if (c == '\\') {
                    if (pos >= len) {
                        throw new IllegalArgumentException("unterminated escape");
                    }
                    char esc = src.charAt(pos++);
                    switch (esc) {
                        case '"':  sb.append('"');  break;
                        case '\\': sb.append('\\'); break;
                        case '/':  sb.append('/');  break;
                        case 'b':  sb.append('\b'); break;
                        case 'f':  sb.append('\f'); break;
                        case 'n':  sb.append('\n'); break;
                        case 'r':  sb.append('\r'); break;
                        case 't':  sb.append('\t'); break;
                        case 'u': {
                            if (pos + 4 > len) {
                                throw new IllegalArgumentException("bad unicode escape");
                            }
                            int cp = 0;
                            for (int i = 0; i < 4; i++) {
                                int hex = Character.digit(src.charAt(pos++), 16);
                                if (hex < 0) {
                                    throw new IllegalArgumentException("bad hex in unicode escape");
                                }
                                cp = (cp << 4) | hex;
                            }
                            // One escape yields one UTF-16 code unit, so a character outside the
                            // BMP arrives as two consecutive escapes.
                            sb.append((char) cp);
                            break;
                        }
                        default:
                            throw new IllegalArgumentException("invalid escape");
                    }
                } else {
                    sb.append(c);
                }
            }
        }

        /**
         * The number's text is returned as a substring without conversion, so "ok":1 maps to the
         * String "1" and never equals Boolean.TRUE.
         */
        private String parseNumber() {
            int start = pos;
            if (src.charAt(pos) == '-') {
                pos++;
            }
            if (pos >= len) {
                throw new IllegalArgumentException("bad number");
            }
            // A leading 0 ends the integer part, so "01" parses as 0 and the following '1' then
            // fails as trailing or unexpected.
            if (src.charAt(pos) == '0') {
                pos++;
            } else if (src.charAt(pos) >= '1' && src.charAt(pos) <= '9') {
                while (pos < len && src.charAt(pos) >= '0' && src.charAt(pos) <= '9') {
                    pos++;
                }
            } else {
                // A bare '-' followed by a non-digit, e.g. "-a", ends up here.
                throw new IllegalArgumentException("bad number");
            }
            if (pos < len && src.charAt(pos) == '.') {
                pos++;
                int fracStart = pos;
                while (pos < len && src.charAt(pos) >= '0' && src.charAt(pos) <= '9') {
                    pos++;
                }
                // At least one digit must follow the dot, so "1." is rejected.
                if (pos == fracStart) {
                    throw new IllegalArgumentException("bad fraction");
                }
            }
            if (pos < len && (src.charAt(pos) == 'e' || src.charAt(pos) == 'E')) {
                pos++;
                if (pos < len && (src.charAt(pos) == '+' || src.charAt(pos) == '-')) {
                    pos++;
                }
                int expStart = pos;
                while (pos < len && src.charAt(pos) >= '0' && src.charAt(pos) <= '9') {
                    pos++;
                }
                // An exponent needs at least one digit after its optional sign, so "1e" and "1e+"
                // are rejected.
                if (pos == expStart) {
                    throw new IllegalArgumentException("bad exponent");
                }
            }
            return src.substring(start, pos);
        }

        private void expectLiteral(String lit) {
            // The length check comes first, so a truncated body is rejected before regionMatches
            // runs; the match is exact and case-sensitive.
            if (pos + lit.length() > len || !src.regionMatches(pos, lit, 0, lit.length())) {
                throw new IllegalArgumentException("bad literal");
            }
            pos += lit.length();
        }

        private void skipWs() {
            while (pos < len) {
                char c = src.charAt(pos);
                // Only the four JSON whitespace chars are skipped; other spacing chars stop the
                // scan and then fail as unexpected.
                if (c == ' ' || c == '\t' || c == '\r' || c == '\n') {
                    pos++;
                } else {
                    break;
                }
            }
        }
    }

    // ==================================================================
    // Injected collaborators (pure interfaces)
    // ==================================================================

    /** Persisted device-side state. */
    public interface StateStore {
        /** Load committed state; a null result is treated as empty state. */
        PersistedState load();

        /** Persist the given state. */
        boolean save(PersistedState state);
    }

    /** Clock abstraction for fake-clock testing. */
    public interface Clock {
        /**
         * Read once before the cooldown gate and again after the post; the two readings stamp the
         * pre-send and the final failure records.
         */
        long wallTimeMs();

        long uptimeMs();

        /**
         * Compared against the stored token to decide whether uptime deltas are meaningful; null
         * or blank is treated as unavailable.
         */
        String bootToken();
    }

    /** Jitter source (fraction in [0,1)). */
    public interface JitterSource {
        /**
         * The value is passed through clampJitter, so out-of-range results only affect how much
         * jitter is added.
         */
        double nextFraction();
    }

    /** Identity collector. */
    public interface IdentityProvider {
        /**
         * May return null or throw; execute treats both as no identity, which ends as
         * SKIP_EMPTY_USERID.
         */
        Identity collect();
    }

    /** HTTP POST function: (url, optional token, JSON body) -> (statusCode, body). */
    public interface Transport {
        /** A null result or a throw is treated as a network error. */
        HttpResult post(String url, String optionalToken, String payloadJson);
    }

    // ==================================================================
    // Value types
    // ==================================================================

    public static final class HttpResult {
        /**
         * -1 fails both the success and the 4xx checks, so network errors always take the
         * transient path.
         */
        public final int statusCode;          // -1 == network error / timeout
        public final String responseBody;
        public final String errorReason;

        private HttpResult(int statusCode, String responseBody, String errorReason) {
            this.statusCode = statusCode;
            // Nulls become "", so the controller and isSuccessResponse never have to deal with
            // null strings here.
            this.responseBody = responseBody == null ? "" : responseBody;
            this.errorReason = errorReason == null ? "" : errorReason;
        }

        public static HttpResult response(int statusCode, String body) {
            return new HttpResult(statusCode, body, "");
        }

        /**
         * The reason is recorded only here; the controller builds it from the exception's simple
         * class name or "null_result".
         */
        public static HttpResult networkError(String reason) {
            return new HttpResult(-1, "", reason);
        }
    }

    /** Committed state mirror. */
    public static final class PersistedState {
        /**
         * Stands in for a store that returns null: no success fingerprint, no failure, zero
         * cooldown.
         */
        public static final PersistedState EMPTY =
                new PersistedState("", 0L, "", 0, FAIL_KIND_NONE, 0L, 0L, "", 0L);

        public final String lastSuccessFp;
        public final long lastSuccessTs;
        public final String failFp;
        public final int failCount;
        public final String failKind;        // FAIL_KIND_* or empty
        public final long lastFailWallMs;    // 0 == unset
        public final long lastFailUptimeMs;
        public final String lastFailBootToken;
        public final long cooldownMs;

        public PersistedState(String lastSuccessFp, long lastSuccessTs, String failFp,
                              int failCount, String failKind, long lastFailWallMs,
                              long lastFailUptimeMs, String lastFailBootToken,
                              long cooldownMs) {
            this.lastSuccessFp = lastSuccessFp == null ? "" : lastSuccessFp;
            this.lastSuccessTs = lastSuccessTs;
            this.failFp = failFp == null ? "" : failFp;
            // Counts, stored uptime and cooldown are clamped at 0 and null strings become "", so
            // loaded state can be compared without null checks.
            this.failCount = Math.max(0, failCount);
            this.failKind = failKind == null ? "" : failKind;
            // The wall time is stored unclamped; computeElapsedSinceFailureMs ignores values below
            // MIN_VALID_WALL_CLOCK_MS.
            this.lastFailWallMs = lastFailWallMs;
            this.lastFailUptimeMs = Math.max(0L, lastFailUptimeMs);
            this.lastFailBootToken = lastFailBootToken == null ? "" : lastFailBootToken;
            this.cooldownMs = Math.max(0L, cooldownMs);
        }
    }

    /** Reported-field collection result. Valued fields are already normalized. */
    public static final class Identity {
        public final String userid;
        public final String ethMac;
        public final String wifiMac;
        public final String sn;
        public final String appVersion;
        public final String fingerprint;

        /**
         * Only reached through of(), so every field is already normalized and non-null.
         */
        private Identity(String userid, String ethMac, String wifiMac, String sn, String appVersion) {
            this.userid = userid;
            this.ethMac = ethMac;
            this.wifiMac = wifiMac;
            this.sn = sn;
            this.appVersion = appVersion;
            // appVersion is left out, so a version change alone keeps the same fingerprint and is
            // not resent; e.g. user "u1" with only an SN of "SN1" gives "u1|||SN1".
            this.fingerprint = userid + "|" + ethMac + "|" + wifiMac + "|" + sn;
        }

        /** Normalize each raw field immediately (SN filter + MAC validator). */
        public static Identity of(String userid, String ethMac, String wifiMac, String sn,
                                  String appVersion) {
            // Each raw field gets its own normalizer, so a rejected MAC or an "unknown" SN becomes
            // "" instead of failing the whole identity.
            return new Identity(
                    normalizeText(userid),
                    normalizeMac(ethMac),
                    normalizeMac(wifiMac),
                    normalizeSn(sn),
                    normalizeText(appVersion));
        }

        public boolean hasUserId() {
            return !userid.isEmpty();
        }

        /**
         * One usable identifier is enough; for example an identity with only a Wi-Fi MAC
         * qualifies.
         */
        public boolean hasDeviceIdentifier() {
            return !ethMac.isEmpty() || !wifiMac.isEmpty() || !sn.isEmpty();
        }

        public boolean isValid() {
            return hasUserId() && hasDeviceIdentifier();
        }
    }

    /**
     * Pure decision-core configuration. Fields are stripped of control characters and
     * trimmed; the URL is validated separately and NOTHING is silently corrected.
     */
    public static final class Config {
        public final boolean enabled;
        public final String url;
        public final String token; // optional; may be empty

        public Config(boolean enabled, String url, String token) {
            this.enabled = enabled;
            // Null url or token becomes "", and surrounding whitespace and control chars are
            // removed before validation.
            this.url = normalizeText(url);
            this.token = normalizeText(token);
        }

        /** http/https URL with a non-empty host part and no whitespace or control chars. */
        public boolean isUrlValid() {
            // The scheme is checked case-insensitively on a lowercased copy, while the host checks
            // read the original string.
            if (url.isEmpty()) {
                return false;
            }
            String u = url.toLowerCase(Locale.US);
            int hostStart;
            if (u.startsWith("http://")) {
                hostStart = 7;
            } else if (u.startsWith("https://")) {
                hostStart = 8;
            } else {
                return false;
            }
            if (url.length() <= hostStart) {
                return false;
            }
            char next = url.charAt(hostStart);
            if (next == '/' || next == '?' || next == '#' || next == ':') {
                return false;
            }
            for (int i = 0; i < url.length(); i++) {
                char c = url.charAt(i);
                // Control chars and edge whitespace were already stripped, so this mainly rejects
                // spaces inside the URL.
                if (c <= 0x20 || c == 0x7F) {
                    return false;
                }
            }
            return true;
        }
    }

    // ==================================================================
    // Result model
    // ==================================================================

    public enum Outcome {
        /**
         * SUCCESS and the two FAILED outcomes are only produced after a POST; every skip path
         * yields SKIPPED.
         */
        SUCCESS,
        SKIPPED,
        FAILED_TRANSIENT,
        FAILED_CIRCUIT_4XX
    }

    public enum DecisionReason {
        /**
         * SEND marks a result that went through a POST, paired with SUCCESS or a FAILED outcome;
         * every other reason names the gate that stopped the attempt.
         */
        SEND,
        SKIP_DISABLED,
        SKIP_INVALID_URL,
        SKIP_EMPTY_USERID,
        SKIP_EMPTY_IDENTITY,
        SKIP_ALREADY_REPORTED,
        SKIP_IN_FLIGHT,
        SKIP_PROCESS_CAP,
        SKIP_COOLDOWN_TRANSIENT,
        SKIP_COOLDOWN_4XX
    }

    public static final class ExecutionResult {
        public final Outcome outcome;
        public final DecisionReason reason;
        public final int httpStatus;
        public final long appliedCooldownMs;
        public final String fingerprint;

        public ExecutionResult(Outcome outcome, DecisionReason reason, int httpStatus,
                               long appliedCooldownMs, String fingerprint) {
            this.outcome = outcome;
            this.reason = reason;
            this.httpStatus = httpStatus;
            this.appliedCooldownMs = appliedCooldownMs;
            this.fingerprint = fingerprint == null ? "" : fingerprint;
        }

        /**
         * Skips carry HTTP status 0 and no cooldown, which tells them apart from posted results.
         */
        public static ExecutionResult skipped(DecisionReason reason, String fingerprint) {
            return new ExecutionResult(Outcome.SKIPPED, reason, 0, 0L, fingerprint);
        }
    }

    // ==================================================================
    // Controller
    // ==================================================================

    /**
     * Decides whether a device-side report may be sent and performs it. The in-flight guard
     * + per-process attempt counter live on {@code lock}.
     * {@code inFlight} is released in a {@code finally} after the attempt completes.
     */
    public static final class Controller {
        private final StateStore store;
        private final Clock clock;
        private final JitterSource jitterSource;
        /**
         * At least 1, so a zero or negative argument still allows one attempt per Controller.
         */
        private final int maxAttempts;

        /**
         * inFlight and processAttempts are read and written only while holding this lock; they are
         * not persisted, so a new Controller starts over at zero.
         */
        private final Object lock = new Object();
        private boolean inFlight;
        private int processAttempts;

        public Controller(StateStore store, Clock clock, JitterSource jitterSource, int maxAttempts) {
            if (store == null || clock == null || jitterSource == null) {
                throw new IllegalArgumentException("store, clock, and jitterSource must not be null");
            }
            this.store = store;
            this.clock = clock;
            this.jitterSource = jitterSource;
            this.maxAttempts = Math.max(1, maxAttempts);
        }

        public Controller(StateStore store, Clock clock, JitterSource jitterSource) {
            this(store, clock, jitterSource, MAX_ATTEMPTS_PER_PROCESS);
        }

        /**
         * Cheap advisory check of the in-flight guard and per-process cap;
         * {@link #execute} still enforces both under the lock. Does not read or write
         * persisted report state.
         */
        public boolean canAttemptFastCheck() {
            // This reflects the moment of the call only; another thread can change either value
            // before execute runs.
            synchronized (lock) {
                return !inFlight && processAttempts < maxAttempts;
            }
        }

        /** Snapshot of the per-process post-attempt count for tests/diagnostics. */
        public int getProcessAttempts() {
            synchronized (lock) {
                return processAttempts;
            }
        }

        /**
         * Run one report attempt. A throwing identity provider is treated as an empty
         * identity and a throwing transport as a network error; any other throw propagates
         * after {@code inFlight} is released.
         */
        public ExecutionResult execute(Config config, IdentityProvider identityProvider,
                                       Transport transport) {
            // These checks run before the lock, so skips for config or missing collaborators never
            // set inFlight or use up an attempt.
            if (config == null || !config.enabled) {
                return ExecutionResult.skipped(DecisionReason.SKIP_DISABLED, "");
            }
            if (!config.isUrlValid()) {
                return ExecutionResult.skipped(DecisionReason.SKIP_INVALID_URL, "");
            }
            if (identityProvider == null || transport == null) {
                // A missing provider or transport is reported as SKIP_EMPTY_IDENTITY, not as a
                // separate reason.
                return ExecutionResult.skipped(DecisionReason.SKIP_EMPTY_IDENTITY, "");
            }

            // ---- in-flight guard (plain lock) ----
            synchronized (lock) {
                // Check-and-set under one lock: a second concurrent execute on this Controller
                // gets SKIP_IN_FLIGHT until the first releases the flag.
                if (inFlight) {
                    return ExecutionResult.skipped(DecisionReason.SKIP_IN_FLIGHT, "");
                }
                if (processAttempts >= maxAttempts) {
                    return ExecutionResult.skipped(DecisionReason.SKIP_PROCESS_CAP, "");
                }
                // From here on inFlight must be cleared; the finally below does that on every
                // path.
                inFlight = true;
            }

            // Collect the identity outside the lock; a failing collector yields no identity.
            Identity identity = null;
            // Catching Throwable includes Errors, so any collector failure becomes a null identity
            // and is reported as a skip, not thrown.
            try {
                identity = identityProvider.collect();
            } catch (Throwable ignore) {
                identity = null;
            }
            try {
                return executeWithIdentity(config, identity, transport);
            } finally {
                // RELEASE GUARD: runs on every normal return AND on any throw.
                synchronized (lock) {
                    inFlight = false;
                }
            }
        }

        private ExecutionResult executeWithIdentity(Config config, Identity identity,
                                                    Transport transport) {
            // Hard precondition: never POST an anonymous identity (missing or empty userid).
            if (identity == null || !identity.hasUserId()) {
                // A null identity and an empty userid end here with an empty fingerprint, before
                // any state is read.
                return ExecutionResult.skipped(DecisionReason.SKIP_EMPTY_USERID, "");
            }
            // Payloads without any device identifier are skipped, not POSTed.
            if (!identity.hasDeviceIdentifier()) {
                return ExecutionResult.skipped(DecisionReason.SKIP_EMPTY_IDENTITY,
                        identity.fingerprint);
            }

            PersistedState state = store.load();
            // The store's null contract maps to EMPTY, so later comparisons need no null checks.
            if (state == null) {
                state = PersistedState.EMPTY;
            }

            // Same identity already reported successfully -> no resend.
            if (identity.fingerprint.equals(state.lastSuccessFp)) {
                return ExecutionResult.skipped(DecisionReason.SKIP_ALREADY_REPORTED,
                        identity.fingerprint);
            }

            // These readings stamp the pre-send record and feed the elapsed-time check; the
            // post-call readings replace them in the final record.
            long wallNow = clock.wallTimeMs();
            long uptimeNow = clock.uptimeMs();
            String bootToken = safeBootToken(clock.bootToken());

            // ---- cooldown gate (only meaningful for the SAME failed identity) ----
            boolean sameFailedIdentity = identity.fingerprint.equals(state.failFp);
            // The gate applies only to the identity that failed last; a changed fingerprint skips
            // any earlier cooldown entirely.
            if (sameFailedIdentity && (state.failCount > 0 || FAIL_KIND_4XX.equals(state.failKind))) {
                boolean breaker4xx = FAIL_KIND_4XX.equals(state.failKind);
                // A stored cooldown wins; if it is 0, the unjittered default is used, e.g.
                // failCount 2 gives 1,800,000 ms.
                long cooldown = state.cooldownMs > 0 ? state.cooldownMs
                        : (breaker4xx ? CIRCUIT_BREAKER_4XX_MS
                        : computeTransientCooldownMs(Math.max(1, state.failCount), 0.0));
                long elapsed = computeElapsedSinceFailureMs(state, wallNow, uptimeNow, bootToken);
                // Example: a stored cooldown of 1,980,000 and 1,000,000 ms elapsed gives
                // SKIP_COOLDOWN_TRANSIENT with no attempt used.
                if (elapsed < cooldown) {
                    return ExecutionResult.skipped(breaker4xx
                            ? DecisionReason.SKIP_COOLDOWN_4XX
                            : DecisionReason.SKIP_COOLDOWN_TRANSIENT, identity.fingerprint);
                }
            }

            // ---- per-process cap ----
            synchronized (lock) {
                // Checked again because other executes may have used attempts since the check
                // above; skips earlier in this method do not count.
                if (processAttempts >= maxAttempts) {
                    return ExecutionResult.skipped(DecisionReason.SKIP_PROCESS_CAP,
                            identity.fingerprint);
                }
                // Counting before the post means transient and 4xx failures use up the per-process
                // budget as well as successes.
                processAttempts++; // increment BEFORE post
            }

            // ---- synchronous transient-failure save BEFORE post ----
            int nextFailCount = sameFailedIdentity
                    ? Math.min(state.failCount + 1, 1000) : 1;
            // Jitter is drawn once and reused for the final transient record, so pre-send and
            // post-send cooldowns match.
            long transientCooldown = computeTransientCooldownMs(
                    nextFailCount, jitterSource.nextFraction());
            // The failure is recorded before posting, so if the process dies during the post the
            // next run still sees a failure and its cooldown.
            PersistedState preSend = new PersistedState(
                    state.lastSuccessFp, state.lastSuccessTs,
                    identity.fingerprint, nextFailCount, FAIL_KIND_TRANSIENT,
                    wallNow, uptimeNow, bootToken, transientCooldown);
            store.save(preSend);

            // ---- POST ----
            String payloadJson = buildPayloadJson(identity);
            HttpResult result;
            try {
                // A null result and any thrown Throwable both become a -1 network error, so the
                // failure classification below always has a result.
                result = transport.post(config.url, config.token, payloadJson);
                if (result == null) {
                    result = HttpResult.networkError("null_result");
                }
            } catch (Throwable t) {
                result = HttpResult.networkError(t.getClass().getSimpleName());
            }

            // Fresh readings after the call, so the cooldown runs from the end of the attempt
            // rather than its start.
            long wallAfter = clock.wallTimeMs();
            long uptimeAfter = clock.uptimeMs();
            String bootAfter = safeBootToken(clock.bootToken());

            if (isSuccessResponse(result.statusCode, result.responseBody)) {
                // success -> clear transient fields, record lastSuccessFp (no resend)
                PersistedState success = new PersistedState(
                        identity.fingerprint, wallAfter, "", 0, FAIL_KIND_NONE,
                        0L, 0L, "", 0L);
                store.save(success);
                return new ExecutionResult(Outcome.SUCCESS, DecisionReason.SEND,
                        result.statusCode, 0L, identity.fingerprint);
            }
            if (isClient4xxCircuitBreaker(result.statusCode)) {
                // client-4xx -> 24h circuit breaker, keyed to the SAME identity fingerprint.
                long cooldown = computeCircuit4xxCooldownMs(jitterSource.nextFraction());
                PersistedState breaker = new PersistedState(
                        state.lastSuccessFp, state.lastSuccessTs,
                        identity.fingerprint, nextFailCount, FAIL_KIND_4XX,
                        wallAfter, uptimeAfter, bootAfter, cooldown);
                store.save(breaker);
                return new ExecutionResult(Outcome.FAILED_CIRCUIT_4XX, DecisionReason.SEND,
                        result.statusCode, cooldown, identity.fingerprint);
            }
            // transient (5xx / network) -> persist the escalated transient cooldown.
            PersistedState transientSave = new PersistedState(
                    state.lastSuccessFp, state.lastSuccessTs,
                    identity.fingerprint, nextFailCount, FAIL_KIND_TRANSIENT,
                    wallAfter, uptimeAfter, bootAfter, transientCooldown);
            store.save(transientSave);
            return new ExecutionResult(Outcome.FAILED_TRANSIENT, DecisionReason.SEND,
                    result.statusCode, transientCooldown, identity.fingerprint);
        }
    }
}
