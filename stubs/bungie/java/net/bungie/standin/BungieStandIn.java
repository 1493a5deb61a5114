// Stand-in for Bungie.net: an HTTPS server on 127.0.0.1:443 answering the www.bungie.net paths The Vault uses
// (OAuth, Destiny2 profile/vendor reads, item and loadout actions, the manifest, images) for one made-up account.
package net.bungie.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The stand-in's API. Every method but {@link #start()} talks to the running stand-in over HTTPS
 * (paths under /standin/), so it works whichever class loader or process started it.
 */
public final class BungieStandIn {
    public static final int PORT = Integer.getInteger("bungie.standin.port", 443);
    /** Where the authorize page sends the browser: the app reads everything after "code=". */
    public static final String REDIRECT_URI = "thevault://oauth";
    static final String STORE_PASSWORD = System.getProperty("bungie.standin.storepass", "standin");
    static final long ACCESS_SECONDS = 3600, REFRESH_SECONDS = 7776000;

    private BungieStandIn() {}

    // ------------------------------------------------------------------ API

    /** Starts the stand-in in this JVM unless one already answers on the port. */
    public static synchronized void start() {
        if (ping()) return;
        try {
            Server.start();
        } catch (java.net.BindException e) {
            if (!ping()) throw new IllegalStateException("port " + PORT + " is taken by something that is not the Bungie.net stand-in", e);
        } catch (Exception e) {
            throw new IllegalStateException("cannot start the Bungie.net stand-in: " + e, e);
        }
    }

    /** Stops listening (the app then gets connection errors); start() brings it back with the same state. */
    public static void stop() { control("stop", ""); }
    /** Fresh account, manifest version, hooks and request log; issued tokens stay valid. */
    public static void reset() { control("reset", ""); }
    /** Every access token issued so far answers AccessTokenHasExpired; refresh tokens still work. */
    public static void expireTokens() { control("expireTokens", ""); }
    /** Every access and refresh token issued so far is refused (AuthorizationRecordRevoked). */
    public static void revokeTokens() { control("revokeTokens", ""); }
    /** The next /Platform/ request whose path contains pathPart (case-insensitive) answers this ErrorStatus with this HTTP status. */
    public static void failNext(String pathPart, String errorStatus, int httpStatus) {
        control("failNext", pathPart + "\n" + errorStatus + "\n" + httpStatus);
    }
    /** While true, EquipItems answers equipStatus 1671 per item, and EquipItem/EquipLoadout refuse with DestinyCannotPerformActionAtThisLocation. */
    public static void inActivity(boolean on) { control("inActivity", String.valueOf(on)); }
    /** While true, every /Platform/ call answers HTTP 503 SystemDisabled. */
    public static void maintenance(boolean on) { control("maintenance", String.valueOf(on)); }
    /** LinkedProfiles stops listing this destiny membership id (and its profile is not found). */
    public static void removeLinkedProfile(String membershipId) { control("removeLinkedProfile", membershipId); }
    /** The manifest answers a new version and a new database path. */
    public static void bumpManifestVersion() { control("bumpManifestVersion", ""); }
    /** A fresh authorization code, as the authorize page would put in the redirect. */
    public static String newAuthorizationCode() { return control("newAuthorizationCode", ""); }
    /** A fresh token answer (JSON, as the token endpoint gives for a code). */
    public static String newTokens() { return control("newTokens", ""); }
    /** The requests received since the last reset, one "METHOD /path?query body" line each. */
    public static List<String> requests() {
        String s = control("requests", "");
        return s.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(s.split("\n")));
    }

    /** Starts the stand-in alone and keeps it running. */
    public static void main(String[] args) throws Exception {
        start();
        System.out.println("Bungie.net stand-in on https://127.0.0.1:" + PORT + " (www.bungie.net), redirect " + REDIRECT_URI + "?code=...");
        Thread.currentThread().join();
    }

    // ------------------------------------------------------------------ control client

    private static boolean ping() {
        try {
            return "bungie-standin".equals(call("GET", "ping", null));
        } catch (Exception e) {
            return false;
        }
    }

    private static String control(String op, String arg) {
        try {
            return call("POST", op, arg);
        } catch (Exception e) {
            throw new IllegalStateException("Bungie.net stand-in control '" + op + "' failed (is it started?): " + e, e);
        }
    }

    private static String call(String method, String op, String body) throws Exception {
        HttpsURLConnection c = (HttpsURLConnection) new URL("https://127.0.0.1:" + PORT + "/standin/" + op).openConnection();
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(null, new TrustManager[] {new X509TrustManager() {
            public void checkClientTrusted(X509Certificate[] chain, String type) {}
            public void checkServerTrusted(X509Certificate[] chain, String type) {}
            public X509Certificate[] getAcceptedIssuers() { return new X509Certificate[0]; }
        }}, null);
        c.setSSLSocketFactory(ctx.getSocketFactory());
        c.setHostnameVerifier((h, s) -> true);
        c.setConnectTimeout(2000);
        c.setReadTimeout(30000);
        c.setRequestMethod(method);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        if (c.getResponseCode() != 200) throw new IllegalStateException("HTTP " + c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    // ------------------------------------------------------------------ the server

    /** The running server and all its state (one per JVM that started it). */
    static final class Server {
        private static HttpsServer https;
        private static final Object LOCK = new Object();
        private static Manifest manifest;
        private static Account account;
        private static Destiny1 destiny1;
        // image path -> the kind of image the data names it (icon, banner, wide, watermark, clear)
        private static final Map<String, String> imageKinds = new HashMap<>();
        // OAuth state: code / token -> expiry (ms)
        private static final Map<String, Long> codes = new HashMap<>(), access = new HashMap<>(), refresh = new HashMap<>();
        private static final Set<String> revoked = new HashSet<>();
        // hooks
        private static final List<String[]> failures = new ArrayList<>();
        private static boolean inActivity, maintenance;
        private static final Set<String> removedProfiles = new HashSet<>();
        private static int manifestVersion = 1;
        private static final List<String> log = new ArrayList<>();
        private static final SecureRandom random = new SecureRandom();

        /** Notes the kind of each image path in the data by the key that holds it. */
        private static void indexImages(Object value, String key) throws Exception {
            if (value instanceof JSONObject) {
                for (String k : ((JSONObject) value).keySet()) indexImages(((JSONObject) value).get(k), k);
            } else if (value instanceof JSONArray) {
                for (int i = 0; i < ((JSONArray) value).length(); i++) indexImages(((JSONArray) value).get(i), key);
            } else if (value instanceof String && (((String) value).startsWith("/common/") || ((String) value).startsWith("/img/"))) {
                String kind = "icon";
                if (key.startsWith("iconWatermark") || key.equals("displayVersionWatermarkIcons") || key.equals("secondaryOverlay")) kind = "watermark";
                else if (key.equals("secondaryIcon") || key.equals("emblemBackgroundPath") || key.equals("backgroundPath") || key.equals("largeIcon")) kind = "banner";
                else if (key.equals("screenshot") || key.equals("pgcrImage") || key.equals("image") || key.equals("secondarySpecial")
                        || key.equals("backgroundImagePath")) kind = "wide";
                else if (key.equals("overlayMaskImagePath")) kind = "clear";
                imageKinds.put(((String) value).toLowerCase(Locale.ROOT), kind);
            }
        }

        /** The image for this path: a solid shape of its kind's size (icons 96x96, banners 474x96, wide 192x108), its colour picked by the path. */
        private static byte[] image(String path) throws Exception {
            // Every image path gets a PNG here, including paths no data names, which fall back to
            // "icon"; Bungie.net answers 404 for a file it does not have.
            String kind = imageKinds.getOrDefault(path, "icon");
            int colours = kind.equals("icon") ? 6 : kind.equals("banner") || kind.equals("wide") ? 3 : 1;
            return Manifest.bytes("images/" + kind + "-" + Math.floorMod(path.hashCode(), colours) + ".png");
        }

        static void start() throws Exception {
            if (manifest == null) {
                manifest = new Manifest();
                account = new Account(manifest);
                destiny1 = new Destiny1();
                for (String data : new String[] {"bungie-account.json", "bungie-definitions.json", "bungie-destiny1.json"}) {
                    indexImages(new JSONObject(Manifest.resource(data)), null);
                }
            }
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(keystore())) {
                ks.load(in, STORE_PASSWORD.toCharArray());
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, STORE_PASSWORD.toCharArray());
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            HttpsServer s = HttpsServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
            s.setHttpsConfigurator(new HttpsConfigurator(ctx));
            s.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "bungie-standin");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/", Server::handle);
            s.start();
            https = s;
        }

        /** The PKCS12 key store holding the www.bungie.net certificate; made with keytool when missing. */
        static File keystore() throws Exception {
            String p = System.getProperty("bungie.standin.keystore");
            if (p == null) {
                String trust = System.getProperty("javax.net.ssl.trustStore");
                p = trust != null && new File(trust).isFile() && trust.endsWith(".p12") ? trust : "target/bungie-standin.p12";
            }
            File f = new File(p);
            if (!f.isFile()) {
                if (f.getAbsoluteFile().getParentFile() != null) f.getAbsoluteFile().getParentFile().mkdirs();
                Process k = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias", "www.bungie.net",
                        "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname", "CN=www.bungie.net",
                        "-ext", "SAN=dns:www.bungie.net,dns:localhost,ip:127.0.0.1", "-storetype", "PKCS12",
                        "-keystore", f.getPath(), "-storepass", STORE_PASSWORD, "-keypass", STORE_PASSWORD).inheritIO().start();
                if (k.waitFor() != 0) throw new IllegalStateException("keytool failed");
            }
            return f;
        }

        static void handle(HttpExchange ex) {
            try {
                String method = ex.getRequestMethod();
                String path = ex.getRequestURI().getPath();
                String lower = path.toLowerCase(Locale.ROOT);
                String query = ex.getRequestURI().getRawQuery();
                String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                if (lower.startsWith("/standin/")) {
                    send(ex, 200, "text/plain", control(lower.substring(9), body).getBytes(StandardCharsets.UTF_8), null);
                    return;
                }
                synchronized (LOCK) {
                    log.add(method + " " + path + (query == null ? "" : "?" + query) + (body.isEmpty() ? "" : " " + body.replace('\n', ' ')));
                }
                if (lower.startsWith("/platform/app/oauth/token")) token(ex, form(body));
                else if (lower.startsWith("/en/oauth/authorize") || lower.startsWith("/oauth/authorize")) authorize(ex, form(query));
                else if (lower.startsWith("/platform/")) platform(ex, method, lower, form(query), body);
                else if (lower.startsWith("/common/destiny2_content/sqlite/")) {
                    if (!lower.equals(manifestPath(".content").toLowerCase(Locale.ROOT))) send(ex, 404, "text/plain", "Not found".getBytes(), null);
                    else send(ex, 200, "application/octet-stream", manifest.zip(), null);
                } else if (lower.startsWith("/common/destiny2_content/json/")) {
                    send(ex, 200, "application/json", manifest.json(), null);
                } else if (lower.startsWith("/common/") || lower.startsWith("/img/") || lower.endsWith(".png") || lower.endsWith(".jpg")
                        || lower.endsWith(".jpeg") || lower.endsWith(".gif")) {
                    send(ex, 200, "image/png", image(lower), null);
                } else {
                    send(ex, 404, "text/html", "<html><body>Not found (Bungie.net stand-in)</body></html>".getBytes(), null);
                }
            } catch (Throwable t) {
                t.printStackTrace();
                try {
                    sendJson(ex, 500, error("UnhandledException", "The stand-in failed: " + t));
                } catch (Exception ignored) {
                }
            } finally {
                ex.close();
            }
        }

        // --- control requests (the API above)
        static String control(String op, String arg) throws Exception {
            synchronized (LOCK) {
                switch (op) {
                    case "ping": return "bungie-standin";
                    case "stop":
                        HttpsServer s = https;
                        https = null;
                        new Thread(() -> {
                            try {
                                Thread.sleep(200);  // lets this answer go out first
                            } catch (InterruptedException ignored) {
                            }
                            if (s != null) s.stop(0);
                        }).start();
                        return "ok";
                    case "reset":
                        account = new Account(manifest);
                        destiny1 = new Destiny1();
                        failures.clear();
                        inActivity = maintenance = false;
                        removedProfiles.clear();
                        manifestVersion = 1;
                        log.clear();
                        return "ok";
                    case "expiretokens": access.replaceAll((k, v) -> 0L); return "ok";
                    case "revoketokens": revoked.addAll(access.keySet()); revoked.addAll(refresh.keySet()); return "ok";
                    case "failnext": failures.add(arg.split("\n")); return "ok";
                    case "inactivity": inActivity = Boolean.parseBoolean(arg); return "ok";
                    case "maintenance": maintenance = Boolean.parseBoolean(arg); return "ok";
                    case "removelinkedprofile": removedProfiles.add(arg.trim()); return "ok";
                    case "bumpmanifestversion": manifestVersion++; return "ok";
                    case "newauthorizationcode": return newCode();
                    case "newtokens": return tokens().toString();
                    case "requests": return String.join("\n", log);
                    default: throw new IllegalArgumentException("unknown control " + op);
                }
            }
        }

        // --- OAuth
        static String newCode() {
            String c = hex(16);
            codes.put(c, System.currentTimeMillis() + 600_000);
            return c;
        }

        static JSONObject tokens() throws Exception {
            String a = "CAT" + hex(24), r = "CRT" + hex(24);
            access.put(a, System.currentTimeMillis() + ACCESS_SECONDS * 1000);
            refresh.put(r, System.currentTimeMillis() + REFRESH_SECONDS * 1000);
            return new JSONObject().put("access_token", a).put("token_type", "Bearer").put("expires_in", ACCESS_SECONDS)
                    .put("refresh_token", r).put("refresh_expires_in", REFRESH_SECONDS)
                    .put("membership_id", account.bungieNetMembershipId());
        }

        static void authorize(HttpExchange ex, Map<String, String> q) throws Exception {
            // Bungie.net shows a sign-in and consent page first; this stub instead answers any
            // request with response_type "code" and some client_id at once, with a redirect
            // carrying a fresh code. It checks neither the client id nor a redirect address.
            if (!"code".equals(q.get("response_type")) || q.get("client_id") == null) {
                send(ex, 400, "text/html", "<html><body>Invalid OAuth request (Bungie.net stand-in)</body></html>".getBytes(), null);
                return;
            }
            String code;
            synchronized (LOCK) {
                code = newCode();
            }
            String state = q.get("state");  // the code goes last: the app takes everything after "code="
            send(ex, 302, "text/html", new byte[0], REDIRECT_URI + "?" + (state == null ? "" : "state=" + state + "&") + "code=" + code);
        }

        static void token(HttpExchange ex, Map<String, String> f) throws Exception {
            synchronized (LOCK) {
                String grant = f.getOrDefault("grant_type", "");
                long now = System.currentTimeMillis();
                String refused = null;
                // Any non-null client_id passes here, whereas Bungie.net refuses a client id it
                // has no application for.
                if (f.get("client_id") == null) refused = "ClientIdInvalid";
                else if (grant.equals("authorization_code")) {
                    Long exp = codes.remove(f.getOrDefault("code", ""));
                    if (exp == null || exp < now) refused = "AuthorizationCodeInvalid";
                } else if (grant.equals("refresh_token")) {
                    String r = f.getOrDefault("refresh_token", "");
                    Long exp = refresh.get(r);
                    if (exp == null || revoked.contains(r)) refused = "AuthorizationRecordRevoked";
                    else if (exp < now) refused = "RefreshTokenExpired";
                } else refused = "UnsupportedGrantType";
                if (refused != null) {
                    sendJson(ex, 400, new JSONObject().put("error", "invalid_grant").put("error_description", refused));
                    return;
                }
                sendJson(ex, 200, tokens());
            }
        }

        // --- /Platform/
        static void platform(HttpExchange ex, String method, String path, Map<String, String> q, String body) throws Exception {
            synchronized (LOCK) {
                if (maintenance) {
                    sendJson(ex, 503, error("SystemDisabled", null));
                    return;
                }
                for (int i = 0; i < failures.size(); i++) {
                    String[] f = failures.get(i);
                    if (path.contains(f[0].toLowerCase(Locale.ROOT))) {
                        failures.remove(i);
                        sendJson(ex, Integer.parseInt(f[2].trim()), error(f[1].trim(), null));
                        return;
                    }
                }
                // Only the presence of X-API-Key is checked, so any value passes; Bungie.net also
                // refuses a key that is not a valid registered one.
                if (ex.getRequestHeaders().getFirst("X-API-Key") == null) {
                    sendJson(ex, 401, error("ApiKeyMissingFromRequest", null));
                    return;
                }
                String[] p = path.replaceAll("^/platform/|/$", "").split("/");
                try {
                    if (path.equals("/platform/destiny2/manifest/") || path.equals("/platform/destiny2/manifest")) {
                        sendJson(ex, 200, ok(manifestInfo()));
                        return;
                    }
                    if (path.equals("/platform/settings/") || path.equals("/platform/settings")) {
                        sendJson(ex, 200, ok(account.settings()));
                        return;
                    }
                    String auth = ex.getRequestHeaders().getFirst("Authorization");
                    String token = auth != null && auth.startsWith("Bearer ") ? auth.substring(7).trim() : "";
                    Long exp = access.get(token);
                    if (exp == null || revoked.contains(token)) throw new ApiError("WebAuthRequired", 401);
                    if (exp < System.currentTimeMillis()) throw new ApiError("AccessTokenHasExpired", 401);
                    JSONObject json;
                    try {
                        json = body.isEmpty() ? new JSONObject() : new JSONObject(body);
                    } catch (Exception e) {
                        throw new ApiError("ParameterParseFailure", 400);
                    }
                    Object r = route(method, p, q, json);
                    sendJson(ex, 200, ok(r));
                } catch (ApiError e) {
                    sendJson(ex, e.http, error(e.status, e.getMessage()));
                }
            }
        }

        static Object route(String method, String[] p, Map<String, String> q, JSONObject body) throws Exception {
            // destiny2/{type}/profile/{id}[/linkedprofiles | /item/{instanceId} | /character/{cid}/vendors[/{vh}]]
            if (p.length >= 4 && p[0].equals("destiny2") && p[2].equals("profile") && method.equals("GET")) {
                if (p.length == 5 && p[4].equals("linkedprofiles")) return account.linkedProfiles(p[3], removedProfiles);
                Set<Integer> comps = components(q.get("components"));
                int type = parseInt(p[1]);
                if (p.length == 4) return account.profile(type, p[3], comps, removedProfiles);
                if (p.length == 6 && p[4].equals("item")) return account.item(type, p[3], p[5], comps, removedProfiles);
                if (p.length >= 7 && p[4].equals("character") && p[6].equals("vendors")) {
                    account.checkProfile(type, p[3], removedProfiles);
                    return p.length == 7 ? account.vendors(p[5], comps) : account.vendor(p[5], parseLong(p[7]), comps);
                }
            }
            // destiny/...: Destiny 1, for the profiles of the account
            if (p[0].equals("destiny")) {
                if (p.length >= 4 && p[2].equals("account")) account.checkProfile(parseInt(p[1]), p[3], removedProfiles);
                return destiny1.route(method, p, "true".equals(q.get("definitions")), body);
            }
            if (p.length == 4 && p[0].equals("destiny2") && p[1].equals("actions") && method.equals("POST")) {
                return account.action(p[2] + "/" + p[3], body, inActivity);
            }
            throw new ApiError("NotFound", 404);
        }

        static Set<Integer> components(String s) {
            if (s == null || s.isBlank()) throw new ApiError("ParameterParseFailure", 400, "No components were requested.");
            Set<Integer> set = new HashSet<>();
            for (String c : s.split(",")) set.add(parseInt(c.trim()));
            return set;
        }

        static String manifestPath(String ext) {
            return "/common/destiny2_content/" + (ext.equals(".json") ? "json" : "sqlite") + "/en/world_sql_content_"
                    + Manifest.md5("standin-" + manifestVersion) + ext;
        }

        static JSONObject manifestInfo() throws Exception {
            JSONObject langs = new JSONObject().put("en", manifestPath(".content"));
            return new JSONObject().put("version", "240000.25.01.07.1800-" + manifestVersion + "-standin")
                    .put("mobileAssetContentPath", "/common/destiny2_content/sqlite/asset/asset_sql_content_standin.content")
                    .put("mobileGearAssetDataBases", new JSONArray()).put("mobileWorldContentPaths", langs)
                    .put("jsonWorldContentPaths", new JSONObject().put("en", manifestPath(".json")))
                    .put("jsonWorldComponentContentPaths", new JSONObject()).put("mobileClanBannerDatabasePath", "")
                    .put("mobileGearCDN", new JSONObject()).put("iconImagePyramidInfo", new JSONArray());
        }

        // --- answers
        static JSONObject ok(Object response) throws Exception {
            return new JSONObject().put("Response", response).put("ErrorCode", 1).put("ThrottleSeconds", 0).put("ErrorStatus", "Success")
                    .put("Message", "Ok").put("MessageData", new JSONObject());
        }

        static JSONObject error(String status, String message) {
            try {
                Object[] e = ApiError.KNOWN.getOrDefault(status, new Object[] {1618, "An unexpected error has occurred (" + status + ")."});
                return new JSONObject().put("ErrorCode", e[0]).put("ThrottleSeconds", 0).put("ErrorStatus", status)
                        .put("Message", message != null ? message : e[1]).put("MessageData", new JSONObject());
            } catch (Exception x) {
                throw new IllegalStateException(x);
            }
        }

        static void sendJson(HttpExchange ex, int status, JSONObject o) throws Exception {
            send(ex, status, "application/json; charset=utf-8", Manifest.text(o).getBytes(StandardCharsets.UTF_8), null);
        }

        static void send(HttpExchange ex, int status, String type, byte[] b, String location) throws Exception {
            ex.getResponseHeaders().set("Content-Type", type);
            if (location != null) ex.getResponseHeaders().set("Location", location);
            ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
            try (OutputStream o = ex.getResponseBody()) {
                o.write(b);
            }
        }

        static Map<String, String> form(String s) {
            Map<String, String> m = new LinkedHashMap<>();
            if (s == null) return m;
            for (String kv : s.split("&")) {
                if (kv.isEmpty()) continue;
                int i = kv.indexOf('=');
                m.put(URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), StandardCharsets.UTF_8),
                        i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
            }
            return m;
        }

        static String hex(int bytes) {
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) sb.append(String.format("%02x", x));
            return sb.toString();
        }
    }

    static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            throw new ApiError("ParameterParseFailure", 400, "Unable to parse '" + s + "'.");
        }
    }

    static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (RuntimeException e) {
            throw new ApiError("ParameterParseFailure", 400, "Unable to parse '" + s + "'.");
        }
    }

    /** A refusal: Bungie's ErrorStatus (with its ErrorCode and Message) and the HTTP status it comes with. */
    static final class ApiError extends RuntimeException {
        static final Map<String, Object[]> KNOWN = new HashMap<>();
        static {
            Object[][] rows = {
                {"UnhandledException", 3, "An unexpected error has occurred."},
                {"SystemDisabled", 5, "This system is temporarily disabled for maintenance."},
                {"ParameterParseFailure", 7, "Unable to parse your parameters.  Please correct them, and try again."},
                {"InvalidParameters", 18, "The parameters you provided are invalid."},
                {"NotFound", 21, "The requested resource was not found."},
                {"WebAuthRequired", 99, "Please sign-in to continue."},
                {"DestinyAccountNotFound", 1601, "We were unable to find your Destiny account information."},
                {"DestinyUnexpectedError", 1618, "An unexpected error has occurred in the Destiny game servers."},
                {"DestinyInvalidAction", 1619, "This action cannot be performed on this item right now."},
                {"DestinyCharacterNotFound", 1620, "The character was not found."},
                {"DestinyItemNotFound", 1623, "The item requested was not found."},
                {"DestinyVendorNotFound", 1627, "The vendor you requested was not found."},
                {"DestinyItemUnequippable", 1640, "This item cannot be equipped."},
                {"DestinyItemUniqueEquipRestricted", 1641, "You can only equip one exotic weapon and one exotic armor piece at a time."},
                {"DestinyNoRoomInDestination", 1642, "There are no item slots available to transfer this item."},
                {"DestinyCannotPerformActionOnEquippedItem", 1656, "You cannot perform this action on an equipped item."},
                {"DestinyItemNotTransferrable", 1660, "This item cannot be transferred."},
                {"DestinyItemActionForbidden", 1663, "This action cannot be performed on this item."},
                {"DestinyCannotPerformActionAtThisLocation", 1671, "You cannot perform this action at your current location."},
                {"DestinySocketNotFound", 1677, "The socket was not found on this item."},
                {"DestinySocketActionNotAllowed", 1678, "The request to modify an item failed. Refresh the item and try again."},
                {"DestinyPlugItemNotAvailable", 1680, "That plug is not available for this socket."},
                {"ApiKeyMissingFromRequest", 2102, "An API key is required."},
                {"AuthorizationCodeInvalid", 2106, "The authorization code is invalid."},
                {"AccessTokenHasExpired", 2111, "Access token has expired, please request a new token."},
                {"RefreshTokenExpired", 2118, "The refresh token has expired."},
                {"AuthorizationRecordRevoked", 2124, "The authorization was revoked."},
            };
            for (Object[] r : rows) KNOWN.put((String) r[0], new Object[] {r[1], r[2]});
        }

        final String status;
        final int http;

        ApiError(String status, int http) {
            this(status, http, null);
        }

        ApiError(String status, int http, String message) {
            super(message != null ? message : (String) KNOWN.getOrDefault(status, new Object[] {0, status})[1]);
            this.status = status;
            this.http = http;
        }
    }
}
