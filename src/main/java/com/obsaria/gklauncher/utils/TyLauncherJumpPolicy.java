/*
 * Decides which of three desktop modes (video, children or education) a loosely formatted play URL
 * asks for, and builds the media JSON that the launch intent carries. resolveInternal accepts a
 * JSON object, a URI whose path contains /homepage, a single key=value pair or a bare mode token.
 * JSON fields may hold further strings that are parsed again. Every source of a mode in one input
 * must agree: mergeMode turns any conflict or invalid piece into MODE_INVALID, and -1 is the only
 * failure value callers see.
 */
package com.obsaria.gklauncher.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.net.URI;
import java.util.Locale;

public final class TyLauncherJumpPolicy {

    public static final String PACKAGE_NAME = "com.bestv.ott";
    public static final String ACTION_SEARCH_RETRIEVE = "com.bestv.ott.search.retrieve";
    public static final String EXTRA_MEDIA = "media";

    public static final int MODE_INVALID = -1;
    public static final int MODE_VIDEO = 1;
    public static final int MODE_CHILDREN = 2;
    public static final int MODE_EDUCATION = 3;

    private static final String ACTION_TEMPLATE_APPEXTERNAL = "appexternal";
    private static final String HOMEPAGE_PATH_MARKER = "/homepage";
    private static final String CANONICAL_URI_PREFIX = "funshion://com.bestv.ott/homepage?mode=";

    private TyLauncherJumpPolicy() {
    }

    public static boolean isValidDesktopMode(int desktopMode) {
        return desktopMode == MODE_VIDEO || desktopMode == MODE_CHILDREN || desktopMode == MODE_EDUCATION;
    }

    public static String buildMediaExtraJson(int desktopMode) {
        if (!isValidDesktopMode(desktopMode)) {
            return null;
        }
        return "{\"action_template\":\""
                + ACTION_TEMPLATE_APPEXTERNAL
                + "\",\"package_name\":\""
                + PACKAGE_NAME
                + "\",\"app_start_uri\":\""
                + CANONICAL_URI_PREFIX
                + desktopMode
                + "\"}";
    }

    public static String buildMediaExtraJsonFromPlayUrl(String playUrl) {
        return buildMediaExtraJson(resolveDesktopMode(playUrl));
    }

    public static int resolveDesktopMode(String playUrl) {
        return resolveInternal(playUrl, 0);
    }

    private static int resolveInternal(String input, int recursionDepth) {
        // Depths 0 to 2 are accepted, and depth grows each time a nested string or object is
        // parsed. So a string in media whose JSON holds an intent_url_key string reaches depth 2,
        // and anything nested below that is rejected.
        if (input == null || recursionDepth > 2) {
            return MODE_INVALID;
        }
        String text = input.trim();
        if (text.isEmpty()) {
            return MODE_INVALID;
        }
        if (text.startsWith("{")) {
            return parseJsonString(text, recursionDepth);
        }
        if (text.startsWith("[")) {
            return MODE_INVALID;
        }
        // trim already removed control characters at the ends, so only interior ones reject here,
        // e.g. "mode=\t1".
        if (containsControlChar(text)) {
            return MODE_INVALID;
        }
        // Any text containing a scheme separator goes to the homepage parser, so a URL without
        // /homepage ends as MODE_INVALID instead of trying the other forms.
        if (text.contains("://") || text.contains(HOMEPAGE_PATH_MARKER)) {
            return parseHomepageUri(text);
        }
        int eq = text.indexOf('=');
        // A single pair such as " Desktop_Mode = child " is accepted; if an & is present, e.g.
        // "mode=2&x=1", the whole text goes to parseModeToken and fails.
        if (eq > 0 && text.indexOf('&') < 0) {
            String k = text.substring(0, eq).trim().toLowerCase(Locale.US);
            String v = text.substring(eq + 1).trim();
            if ("mode".equals(k) || "desktop_mode".equals(k)) {
                return parseModeToken(v);
            }
            return MODE_INVALID;
        }
        return parseModeToken(text);
    }

    private static int parseJsonString(String jsonText, int recursionDepth) {
        try {
            JsonElement root = JsonParser.parseString(jsonText);
            if (root != null && root.isJsonObject()) {
                return parseJsonObject(root.getAsJsonObject(), recursionDepth);
            }
        } catch (Throwable ignored) {
        }
        return MODE_INVALID;
    }

    /**
     * The guard keys action, action_template and package_name are optional, but when present they
     * must be strings equal to the expected constant; package_name is compared case-sensitively
     * and the others are not. Each mode key is optional, but every one that is present must be
     * valid and agree with the rest. An object with only guard keys, or with no keys, yields
     * MODE_INVALID.
     */
    private static int parseJsonObject(JsonObject obj, int recursionDepth) {
        if (obj == null || obj.size() == 0 || recursionDepth > 2) {
            return MODE_INVALID;
        }
        if (obj.has("action")) {
            String action = getStrictString(obj.get("action"));
            if (action == null || !ACTION_SEARCH_RETRIEVE.equalsIgnoreCase(action.trim())) {
                return MODE_INVALID;
            }
        }
        if (obj.has("action_template")) {
            String tpl = getStrictString(obj.get("action_template"));
            if (tpl == null || !ACTION_TEMPLATE_APPEXTERNAL.equalsIgnoreCase(tpl.trim())) {
                return MODE_INVALID;
            }
        }
        if (obj.has("package_name")) {
            String pkg = getStrictString(obj.get("package_name"));
            if (pkg == null || !PACKAGE_NAME.equals(pkg.trim())) {
                return MODE_INVALID;
            }
        }

        // Example: {"media":"{\"mode\":2}","desktop_mode":"child"}. The media string is parsed to
        // 2, desktop_mode gives 2 as well, they agree, and the result is 2.
        int merged = MODE_INVALID;
        if (obj.has("media")) {
            JsonElement mediaElement = obj.get("media");
            int mediaMode;
            if (mediaElement != null && mediaElement.isJsonObject()) {
                mediaMode = parseJsonObject(mediaElement.getAsJsonObject(), recursionDepth + 1);
            } else {
                String mediaStr = getStrictString(mediaElement);
                mediaMode = mediaStr == null ? MODE_INVALID : resolveInternal(mediaStr, recursionDepth + 1);
            }
            if (!isValidDesktopMode(mediaMode)) {
                return MODE_INVALID;
            }
            merged = mergeMode(merged, mediaMode);
            if (merged == MODE_INVALID) {
                return MODE_INVALID;
            }
        }
        if (obj.has("desktop_mode")) {
            int mode = parseJsonModeElement(obj.get("desktop_mode"));
            if (!isValidDesktopMode(mode)) {
                return MODE_INVALID;
            }
            merged = mergeMode(merged, mode);
            if (merged == MODE_INVALID) {
                return MODE_INVALID;
            }
        }
        if (obj.has("mode")) {
            int mode = parseJsonModeElement(obj.get("mode"));
            if (!isValidDesktopMode(mode)) {
                return MODE_INVALID;
            }
            merged = mergeMode(merged, mode);
            if (merged == MODE_INVALID) {
                return MODE_INVALID;
            }
        }
        if (obj.has("app_start_uri")) {
            String uri = getStrictString(obj.get("app_start_uri"));
            int mode = uri == null ? MODE_INVALID : parseHomepageUri(uri.trim());
            if (!isValidDesktopMode(mode)) {
                return MODE_INVALID;
            }
            merged = mergeMode(merged, mode);
            if (merged == MODE_INVALID) {
                return MODE_INVALID;
            }
        }
        if (obj.has("intent_url_key")) {
            String nested = getStrictString(obj.get("intent_url_key"));
            int mode = nested == null ? MODE_INVALID : resolveInternal(nested, recursionDepth + 1);
            if (!isValidDesktopMode(mode)) {
                return MODE_INVALID;
            }
            merged = mergeMode(merged, mode);
            if (merged == MODE_INVALID) {
                return MODE_INVALID;
            }
        }
        return merged;
    }

    /**
     * mergeMode(-1, 3) gives 3, mergeMode(3, 3) gives 3, and mergeMode(3, 1) gives -1.
     */
    private static int mergeMode(int current, int candidate) {
        if (!isValidDesktopMode(candidate)) {
            return MODE_INVALID;
        }
        if (current == MODE_INVALID) {
            return candidate;
        }
        return current == candidate ? current : MODE_INVALID;
    }

    /**
     * Only JSON string primitives count, so a number given for package_name yields null and fails
     * the guard.
     */
    private static String getStrictString(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return null;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (!p.isString()) {
            return null;
        }
        return p.getAsString();
    }

    private static int parseJsonModeElement(JsonElement element) {
        if (element == null || element.isJsonNull() || !element.isJsonPrimitive()) {
            return MODE_INVALID;
        }
        JsonPrimitive p = element.getAsJsonPrimitive();
        if (p.isBoolean()) {
            return MODE_INVALID;
        }
        if (p.isNumber()) {
            // A number is compared by its text, so it must read exactly 1, 2 or 3; a value written
            // as 2.0 does not match.
            String raw = p.getAsString().trim();
            if ("1".equals(raw)) {
                return MODE_VIDEO;
            }
            if ("2".equals(raw)) {
                return MODE_CHILDREN;
            }
            if ("3".equals(raw)) {
                return MODE_EDUCATION;
            }
            return MODE_INVALID;
        }
        if (p.isString()) {
            String raw = p.getAsString().trim();
            if (containsControlChar(raw)) {
                return MODE_INVALID;
            }
            return parseModeToken(raw);
        }
        return MODE_INVALID;
    }

    private static int parseHomepageUri(String appStartUri) {
        if (appStartUri == null || appStartUri.isEmpty() || containsControlChar(appStartUri)) {
            return MODE_INVALID;
        }
        if (!appStartUri.contains(HOMEPAGE_PATH_MARKER)) {
            return MODE_INVALID;
        }
        try {
            // URI.create throws IllegalArgumentException on syntax errors such as a raw space, and
            // the catch turns that into MODE_INVALID; getQuery returns the decoded query, so
            // percent-encoded labels arrive decoded.
            URI uri = URI.create(appStartUri);
            String path = uri.getPath();
            if (path == null || !path.contains(HOMEPAGE_PATH_MARKER)) {
                return MODE_INVALID;
            }
            String query = uri.getQuery();
            if (query == null || query.isEmpty()) {
                return MODE_INVALID;
            }
            String[] params = query.split("&");
            int resolved = MODE_INVALID;
            for (int i = 0; i < params.length; i++) {
                String param = params[i];
                if (param == null || param.isEmpty()) {
                    continue;
                }
                int eq = param.indexOf('=');
                // Skips pairs with an empty key or an empty value, such as "=1" or "mode=".
                if (eq <= 0 || eq >= param.length() - 1) {
                    continue;
                }
                String k = param.substring(0, eq).trim().toLowerCase(Locale.US);
                String v = param.substring(eq + 1).trim();
                if (!("mode".equals(k) || "desktop_mode".equals(k))) {
                    continue;
                }
                int parsed = parseModeToken(v);
                if (!isValidDesktopMode(parsed)) {
                    return MODE_INVALID;
                }
                resolved = mergeMode(resolved, parsed);
                if (resolved == MODE_INVALID) {
                    return MODE_INVALID;
                }
            }
            return resolved;
        } catch (Throwable ignored) {
            return MODE_INVALID;
        }
    }

    private static int parseModeToken(String token) {
        if (token == null) {
            return MODE_INVALID;
        }
        String t = token.trim();
        if (t.isEmpty() || containsControlChar(t)) {
            return MODE_INVALID;
        }
        // Lowercasing with Locale.US makes the English aliases match regardless of case or device
        // locale; the Chinese labels are compared against the trimmed original text.
        String lower = t.toLowerCase(Locale.US);
        if ("1".equals(lower)
                || "video".equals(lower)
                || "standard".equals(lower)
                || "movie".equals(lower)
                || "yingshi".equals(lower)
                || "影视".equals(t)
                || "影视专区".equals(t)) {
            return MODE_VIDEO;
        }
        if ("2".equals(lower)
                || "children".equals(lower)
                || "child".equals(lower)
                || "shaoer".equals(lower)
                || "少儿".equals(t)
                || "少儿模式".equals(t)) {
            return MODE_CHILDREN;
        }
        if ("3".equals(lower)
                || "edu".equals(lower)
                || "education".equals(lower)
                || "jiaoyu".equals(lower)
                || "教育".equals(t)
                || "教育专区".equals(t)
                || "教育模式".equals(t)) {
            return MODE_EDUCATION;
        }
        return MODE_INVALID;
    }

    private static boolean containsControlChar(String value) {
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Covers the C0 controls, including tab, CR and LF, plus DEL; other Unicode control
            // characters are not checked.
            if (c < 0x20 || c == 0x7F) {
                return true;
            }
        }
        return false;
    }
}
