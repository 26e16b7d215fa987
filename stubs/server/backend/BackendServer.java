// Stands in for the app's backend, which cannot be had: a small HTTP server written from the
// app's own calls (ApiServices, the HttpURLConnection tasks and the Ktor call). It serves the
// catalogue in catalogue.json and keeps users, OTPs, tokens, library links, purchases, saved
// articles, follows, likes, bookmarks, clippings and favourites in memory; every answer is
// computed from the request and that state. The app reaches it through the system property
// maglibrary.backend (app.config.Backend), which swaps scheme and host and keeps each path.
//
// Run: java backend.BackendServer [port]   (0 or none = any free port; prints the URL)
//
// Routes for the app's BookmarkWebService (not in the first commit; its routes are this
// server's): under /userlibrary/prod/ getBookmarks, addBookmark, deleteBookmark, addClip
// (multipart), deleteClippings, getFavourites, addFavourite, getFollowing, getPurchasedMagazines,
// getSubscribedMagazines, submitOrderIds, getMagGold, fetchMagGold, updateInterests; parameters
// as form fields or JSON body named as in the app's UserId model (uid, mid, iss_id, pi, id, cid,
// ...). Library sign-in of PasswordLoginTask: /services/v8/userLogin.
package backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static backend.Catalogue.s;
import static backend.Catalogue.strings;

/**
 * Serves the app's HTTP calls from one in-memory state, built from the catalogue that
 * Catalogue.load supplies. Each exchange is parsed into a Req, with query, body, multipart and
 * JSON values merged into one map. route then looks the path up, first in an exact-match table
 * that the constructor fills and then in a few path patterns. The handler it finds returns null, a
 * Blob, a String or a map or list, and exchange turns that value into a 404, a file, an HTML or
 * JSON text, or Gson output. Handlers run one at a time under the server's lock, so the users,
 * tokens, purchases and other fields are read and changed by one request at a time. They find the
 * caller through a bearer token or an id field, and decode ids with plain.
 */
public class BackendServer {

    /**
     * Each route key is one of these prefixes joined to a call name, so MS + "getStores" becomes
     * "/magservices/prod/getStores". route matches that against the request path after repeated
     * slashes are collapsed.
     */
    static final String MS = "/magservices/prod/", ML = "/maglists/prod/", V8 = "/services/v8/",
            CL = "/services/mobile/v4/cl/", NL = "/services/mobile/v4/nl/", SA = "/searchap/prod/search/",
            MSG = "/magsearch/prod/mag/", UM = "/usrmeta/prod/", UL = "/userlibrary/prod/", LB = "/lambservices/";
    /**
     * Page size for magazine and library lists: 45 matching magazines give pages(45, 20) = 3
     * pages, and page 2 holds the last 5.
     */
    static final int PAGE = 20;
    /**
     * Seconds in 365 days (31,536,000). link adds this to the current time, so a library link
     * expires a year after it was last made.
     */
    static final long YEAR = 365L * 24 * 3600;
    /**
     * One day in seconds. The V8 sync call replaces a session whose issue time is older than this
     * and answers with status "Refresh".
     */
    static final long TOKEN_LIFE = 24L * 3600;

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    /**
     * A handler's return value picks the answer in exchange: null gives 404, a Blob is sent as
     * bytes, a String is sent as HTML or JSON text, and anything else is serialised by Gson.
     */
    interface Handler {
        Object handle(Req r) throws Exception;
    }

    /** A request with query, form, multipart and JSON-body parameters merged into one map. */
    static final class Req {
        /**
         * token starts as "" rather than null, so byToken's map lookup simply misses when no
         * Authorization header came. base is the scheme and host that handlers prefix to the
         * absolute URLs they hand out.
         */
        String method, path, base, token = "";
        /**
         * Query values are put first and body values after them, so a key sent in both places
         * keeps the body's value.
         */
        final Map<String, String> p = new HashMap<>();
        /**
         * Holds only the multipart parts that carry a filename, as raw bytes keyed by the part's
         * name.
         */
        final Map<String, byte[]> files = new HashMap<>();
        /**
         * Stays an empty object unless the body parsed as a JSON object, so jsonSet and the gold
         * check can read it on form requests too.
         */
        JsonObject json = new JsonObject();

        /**
         * A missing parameter reads as "", so handlers can compare and call isEmpty without null
         * checks.
         */
        String p(String k) {
            String v = p.get(k);
            return v == null ? "" : v;
        }

        /**
         * Parses through double, so "2" and "2.0" both give 2. "" or "abc" give def, and a huge
         * value such as "1e10" is clamped by the cast to Integer.MAX_VALUE.
         */
        int i(String k, int def) {
            try {
                return (int) Double.parseDouble(p(k));
            } catch (NumberFormatException e) {
                return def;
            }
        }
    }

    /** A file answer: bytes and content type, with Content-Length and HEAD support. */
    static final class Blob {
        /**
         * Kept as given. exchange sends these bytes with this content type, and send appends a
         * charset only to text and JSON types.
         */
        final byte[] bytes;
        final String type;

        Blob(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    /**
     * One account, held only in memory and lost on restart. Every sign-in route and every per-user
     * route reads or changes one of these.
     */
    static final class User {
        final String userId, uuid;
        /**
         * Defaults apply until a sign-in call overrides them through account or its route. type
         * holds "guest", "card:<libid>:<card>" for a library-card holder, or "".
         */
        String email = "", mobile = "", dialCode = "", name = "", password = "", cc = "US", sid = "4",
                ageRating = "18", udid = "", type = "", refreshToken = "";
        /**
         * True only for accounts made by the guest route. account clears it on any later email or
         * password sign-in.
         */
        boolean guest;
        /**
         * Maps a library id to its expiry in epoch seconds. Insertion order makes the first
         * library linked the one reported as libid and libraryId.
         */
        final Map<String, Long> libs = new LinkedHashMap<>();
        /**
         * Insertion-ordered sets, so repeated adds of a magazine id or category are ignored and
         * the lists come back in the order they were first added.
         */
        final Set<String> favourites = new LinkedHashSet<>(), interests = new LinkedHashSet<>();
        /**
         * Each entry is already in the JSON shape the app reads, so the list routes return these
         * lists as they are.
         */
        final List<Map<String, Object>> bookmarks = new ArrayList<>(), clippings = new ArrayList<>(),
                saved = new ArrayList<>();
        /**
         * Maps a followed keyword to the epoch second, as text, when it was followed.
         */
        final Map<String, String> following = new LinkedHashMap<>();
        /**
         * Epoch seconds of the last change to favourites, bookmarks and clippings. They stay 0
         * until the first change and are reported as fav_lud, bk_lud and clip_lud.
         */
        long favLud, bkLud, clipLud;

        User(String userId) {
            this.userId = userId;
            // A name-based UUID of "user-" plus the id, so user 5001 always gets the same uuid,
            // even after a restart.
            this.uuid = UUID.nameUUIDFromBytes(("user-" + userId).getBytes(StandardCharsets.UTF_8)).toString();
        }
    }

    /**
     * Ties a bearer token to its user. issued, in epoch seconds, is compared with TOKEN_LIFE by
     * the sync call.
     */
    static final class Session {
        final User user;
        final long issued;

        Session(User user, long issued) {
            this.user = user;
            this.issued = issued;
        }
    }

    final Catalogue cat;
    /**
     * Exact-path table, filled once by routes() and bookmarkRoutes(). A later put for the same
     * path would replace the earlier handler.
     */
    final Map<String, Handler> routes = new LinkedHashMap<>();
    /**
     * Iteration takes the list's own lock, as every loop in this class does, while add and remove
     * lock themselves.
     */
    final List<User> users = Collections.synchronizedList(new ArrayList<>());
    final Map<String, Session> tokens = new ConcurrentHashMap<>();
    /**
     * Maps a lowercased contact to its code. checkOtp removes an entry once it matches, so each
     * code works once.
     */
    final Map<String, String> otps = new ConcurrentHashMap<>();
    /**
     * Each entry holds the buyer's uid, a kind ("gold", "issue", "sub" or "family") and the
     * request fields that purchase copied for that kind.
     */
    final List<Map<String, String>> purchases = Collections.synchronizedList(new ArrayList<>());
    /**
     * Follow edges made in the app, as "from>to". unfollows holds edges removed in the app, so
     * that follows() can also hide matching edges from the catalogue.
     */
    final Set<String> communityFollows = ConcurrentHashMap.newKeySet();
    final Set<String> unfollows = ConcurrentHashMap.newKeySet();
    /**
     * Maps a post id to the users who liked it in the app. Counts add these to the catalogue's
     * likedBy list.
     */
    final Map<String, Set<String>> likes = new ConcurrentHashMap<>();
    final Set<String> deletedPosts = ConcurrentHashMap.newKeySet();
    final Map<String, String> fbFriends = new ConcurrentHashMap<>();
    final List<Map<String, String>> feedback = Collections.synchronizedList(new ArrayList<>());
    /**
     * Maps a campaign id to the number of track calls received for it.
     */
    final Map<String, Integer> adViews = new ConcurrentHashMap<>();
    /**
     * Maps a clipping id to its uploaded image, which is served at /app/clip/.../<cid>.jpg until
     * the clipping is deleted.
     */
    final Map<String, byte[]> clipImages = new ConcurrentHashMap<>();
    /**
     * Caches generated PDFs by request path, so repeated requests for a page or resource get
     * identical bytes.
     */
    final Map<String, Object> pages = new ConcurrentHashMap<>();
    /**
     * Shared counter for user ids, bookmark ids and clipping ids. The first user is 5001, and no
     * two of these ids are ever equal.
     */
    final AtomicInteger ids = new AtomicInteger(5000);
    final Random random = new Random();
    HttpServer server;

    /**
     * routes() runs here, before startServer sets the server field. parse reads that field only
     * when a request has no Host header.
     */
    BackendServer(Catalogue cat) {
        this.cat = cat;
        routes();
    }

    public static void main(String[] args) throws Exception {
        // A missing argument means port 0, so the system picks a free port and the printed URL
        // shows which one.
        int port = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("http://127.0.0.1:" + port);
    }

    /** Starts a server on the port (0 = any free port) and returns the port it is bound to. */
    public static int start(int port) throws IOException {
        // Returns the port actually bound, which differs from the argument when that argument is
        // 0.
        return startServer(port).server.getAddress().getPort();
    }

    static BackendServer startServer(int port) throws IOException {
        BackendServer b = new BackendServer(Catalogue.load());
        // Binds to loopback only, so only this machine can connect. A backlog of 0 leaves the
        // queue length to the system default.
        b.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        b.server.createContext("/", b::exchange);
        // A cached pool lets several exchanges parse and send at the same time, while route stays
        // serialised by the lock in exchange.
        b.server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        b.server.start();
        return b;
    }

    /** The OTP last sent to an email address or mobile number (what the user reads in the mail). */
    public static String otpFor(String contact) {
        // Looks the contact up lowercased, as sendOtp stored it. LAST_OTPS keeps a code after
        // checkOtp removes its copy from otps, and being static it is shared by every server in
        // the JVM.
        return LAST_OTPS.get(contact.toLowerCase(Locale.ROOT));
    }

    static final Map<String, String> LAST_OTPS = new ConcurrentHashMap<>();

    /** The live-notification settings a device last sent, by its device id (the "os" field). */
    public static Map<String, String> notificationSettingsFor(String device) {
        // Returns the settings map that the notification route stored whole, or null for a device
        // that never sent any.
        return NOTIFICATION_SETTINGS.get(device);
    }

    static final Map<String, Map<String, String>> NOTIFICATION_SETTINGS = new ConcurrentHashMap<>();

    // ---------------------------------------------------------------- HTTP plumbing

    void exchange(HttpExchange ex) throws IOException {
        try {
            Req r = parse(ex);
            Object out;
            // One request at a time touches the state; parsing and sending run in parallel.
            synchronized (this) {
                out = route(r);
            }
            // A null answer means that neither the table nor any pattern matched, or that a
            // matched pattern found nothing.
            if (out == null) {
                send(ex, 404, "text/plain", ("Not found: " + r.path).getBytes(StandardCharsets.UTF_8));
            } else if (out instanceof Blob) {
                send(ex, 200, ((Blob) out).type, ((Blob) out).bytes);
            } else if (out instanceof String) {
                // Text beginning with "<", such as the library hours page, goes out as HTML. Any
                // other string is assumed to be JSON already.
                send(ex, 200, ((String) out).startsWith("<") ? "text/html" : "application/json",
                        ((String) out).getBytes(StandardCharsets.UTF_8));
            } else {
                // Maps and lists go through Gson, and because m builds LinkedHashMaps the fields
                // appear in the order they were written.
                send(ex, 200, "application/json", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            // Any failure in a handler, such as a bad date or number in the data, becomes a 500
            // whose body is the exception text.
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        // A charset is appended only for text and JSON types, so a PDF, JPEG or ZIP keeps its bare
        // type.
        ex.getResponseHeaders().set("Content-Type", type.startsWith("text/") || type.endsWith("json") ? type + "; charset=utf-8" : type);
        boolean head = ex.getRequestMethod().equalsIgnoreCase("HEAD");
        if (head) {
            // Length -1 below means that no body follows, so Content-Length is set by hand for
            // HEAD to report the size GET would send.
            ex.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
            ex.sendResponseHeaders(code, -1);
        } else {
            // The HttpServer treats length 0 as a chunked body, so an empty body is announced as
            // -1 (no body) instead.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        }
        // Closing ends the exchange, which the HttpServer requires before the connection can be
        // reused.
        ex.close();
    }

    Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        r.method = ex.getRequestMethod();
        // Collapses runs of slashes, so "//magservices/prod//getStores" still matches a table key.
        r.path = ex.getRequestURI().getRawPath().replaceAll("/{2,}", "/");
        // URLDecoder would turn "+" into a space, but in a path "+" is literal, so it is escaped
        // first: "/a+b" decodes to "/a+b" and "/a%20b" to "/a b".
        r.path = URLDecoder.decode(r.path.replace("+", "%2B"), "UTF-8");
        String host = ex.getRequestHeaders().getFirst("Host");
        // Built from the Host header, so absolute URLs point back at the address the client used.
        // Without that header it falls back to loopback and the bound port.
        r.base = "http://" + (host != null ? host : "127.0.0.1:" + server.getAddress().getPort());
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        // A "Bearer " prefix is stripped; any other Authorization value is used whole as the
        // token.
        if (auth != null) r.token = auth.startsWith("Bearer ") ? auth.substring(7) : auth;
        // The query is parsed before the body, so body fields of the same name overwrite query
        // ones.
        form(r, ex.getRequestURI().getRawQuery());
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            body = in.readAllBytes();
        }
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type.toLowerCase(Locale.ROOT);
        String text = new String(body, StandardCharsets.UTF_8);
        if (type.contains("multipart/form-data")) {
            multipart(r, body, type);
        } else if (type.contains("json") || text.trim().startsWith("{")) {
            if (!text.trim().isEmpty()) {
                // A malformed body throws here and becomes a 500. A JSON array or other non-object
                // value is parsed but ignored.
                JsonElement e = JsonParser.parseString(text);
                if (e.isJsonObject()) {
                    r.json = e.getAsJsonObject();
                    for (Map.Entry<String, JsonElement> en : r.json.entrySet()) {
                        // Only strings, numbers and booleans become parameters, so
                        // {"page":2,"cat":["1"]} gives p("page") = "2" while cat stays only in
                        // json for jsonSet.
                        if (en.getValue().isJsonPrimitive()) r.p.put(en.getKey(), en.getValue().getAsString());
                    }
                }
            }
        } else {
            form(r, text);
        }
        return r;
    }

    static void form(Req r, String q) throws IOException {
        // A missing or empty query is skipped, so p keeps only what the body adds.
        if (q == null || q.isEmpty()) return;
        for (String kv : q.split("&")) {
            // Empty pieces such as the middle of "a=1&&b=2" are skipped, and a duplicate key keeps
            // its last value.
            if (kv.isEmpty()) continue;
            int eq = kv.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? kv : kv.substring(0, eq), "UTF-8");
            // A piece without "=" becomes a key with value "", so "flag&x=1" sets flag to "".
            String v = eq < 0 ? "" : URLDecoder.decode(kv.substring(eq + 1), "UTF-8");
            r.p.put(k, v);
        }
    }

    static void multipart(Req r, byte[] body, String type) {
        // Takes everything after "boundary=", strips quotes and adds the "--" that starts each
        // delimiter line. The type was lowercased in parse, so the boundary is matched in that
        // form.
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "");
        // ISO-8859-1 maps each byte to one char and back, so binary file data survives the split
        // and getBytes without change.
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            // The preamble and the closing "--" piece have no blank line between headers and body,
            // so they are skipped.
            if (split < 0) continue;
            String head = part.substring(0, split);
            String value = part.substring(split + 4);
            // Drops the CRLF that comes before the next delimiter, which belongs to the delimiter
            // and not to the value.
            if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
            Matcher m = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!m.find()) continue;
            if (head.contains("filename=")) {
                r.files.put(m.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                // Ordinary fields are turned back from the byte-preserving form into UTF-8 text,
                // so non-ASCII titles arrive intact.
                r.p.put(m.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    Object route(Req r) throws Exception {
        // Exact table matches win. The patterns below are tried only after a table miss, in order,
        // and the first one that matches decides the answer.
        Handler h = routes.get(r.path);
        if (h != null) return h.handle(r);
        Matcher m;
        // The \3 back-reference requires the file name to equal the article directory, so
        // "/articles/7/70/a1/a1.json" matches and ".../a1/b1.json" does not. Only the article id
        // is used for the lookup.
        if ((m = Pattern.compile("/articles/([^/]+)/([^/]+)/([^/]+)/\\3\\.json").matcher(r.path)).matches()) {
            return articleDetail(m.group(3), r);
        }
        // Path parts are magazine id, issue id and page number. issuePage checks that they belong
        // together and that the page is in range.
        if ((m = Pattern.compile("/files/(\\d+)/(\\d+)/(\\d+)\\.pdf").matcher(r.path)).matches()) {
            // Made once per page so that HEAD and GET give the same length.
            Object page = pages.get(r.path);
            if (page == null) {
                page = issuePage(m.group(1), m.group(2), Integer.parseInt(m.group(3)));
                if (page != null) pages.put(r.path, page);
            }
            return page;
        }
        if ((m = Pattern.compile("/files/res/([^/]+)\\.pdf").matcher(r.path)).matches()) {
            JsonObject res = resource(m.group(1));
            String resid = m.group(1);
            // A resource PDF is built on the first request and cached by path. An id not found in
            // any library gives null and so a 404.
            return res == null ? null : pages.computeIfAbsent(r.path, k -> new Blob(Catalogue.pagePdf(s(res, "title"), "Library resource " + resid), "application/pdf"));
        }
        if ((m = Pattern.compile("/files/ads/([^/]+)\\.zip").matcher(r.path)).matches()) {
            // The creative sits in a folder named by the campaign's title, where the reader looks for it.
            JsonObject ad = cat.find("ads", "campid", m.group(1));
            // Built fresh on each request. An unknown campaign still gets a zip, with index.html
            // at its top level rather than in a title folder.
            return new Blob(Catalogue.zip((ad == null ? "" : s(ad, "title") + "/") + "index.html", "<html><body>Campaign " + m.group(1) + "</body></html>"), "application/zip");
        }
        if ((m = Pattern.compile("/library/([^/]+)/hours\\.html").matcher(r.path)).matches()) {
            JsonObject lib = cat.library(m.group(1));
            // Returns HTML text, which exchange sends as text/html because it begins with "<".
            return lib == null ? null : "<html><body><h1>" + s(lib, "libname") + "</h1><p>Open 9-17, Monday to Saturday.</p></body></html>";
        }
        if ((m = Pattern.compile("/app/clip/([^/]+)/([^/]+)/([^/]+)\\.jpg").matcher(r.path)).matches()) {
            // Only the clipping id in the last part is used. The magazine and issue parts of the
            // path are not checked.
            byte[] img = clipImages.get(m.group(3));
            return img == null ? null : new Blob(img, "image/jpeg");
        }
        if ((m = Pattern.compile("/covers/(\\d+)\\.jpg").matcher(r.path)).matches()) {
            // The same generated image serves every known issue id and every known magazine id;
            // any other number gives 404.
            return cat.issue(m.group(1)) == null && cat.magazine(m.group(1)) == null ? null : new Blob(Catalogue.cover(), "image/jpeg");
        }
        if ((m = Pattern.compile("/banners/(\\d+)\\.jpg").matcher(r.path)).matches()) {
            return cat.find("banners", "ban_id", m.group(1)) == null ? null : new Blob(Catalogue.cover(), "image/jpeg");
        }
        // Any "<src>/news/<id>.json" path reaches newsDetail, which answers only when the item's
        // src_id equals the first part.
        if ((m = Pattern.compile("/([^/]+)/news/([^/]+)\\.json").matcher(r.path)).matches()) {
            return newsDetail(m.group(1), m.group(2));
        }
        return null;
    }

    // ---------------------------------------------------------------- helpers

    static Map<String, Object> m(Object... kv) {
        // Arguments alternate key, value, so an even count is needed: m("a", 1, "b", "x") gives
        // {"a":1,"b":"x"} in that order.
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    /** A catalogue date (yyyy-MM-dd) as epoch seconds, the form the app's issue models hold. */
    static long epoch(String date) {
        // Midnight UTC of the given day: "2020-01-15" gives 1579046400. Any other format throws,
        // which exchange turns into a 500.
        return java.time.LocalDate.parse(date).atStartOfDay(java.time.ZoneOffset.UTC).toEpochSecond();
    }

    static long now() {
        // Whole epoch seconds, the unit used by sessions, expiries, purchase limits and
        // last-update stamps.
        return System.currentTimeMillis() / 1000L;
    }

    /** The AES key the app and its backend share for encrypted ids (the app's utils.Values). */
    static final String KEY = System.getProperty("backend.key", "EvrorexKey2016!!");

    static javax.crypto.Cipher aes(int mode) throws java.security.GeneralSecurityException {
        // The key's UTF-8 bytes are copied into 16 bytes, so a longer key is cut to its first 16
        // bytes and a shorter one is padded with zero bytes.
        byte[] k = new byte[16];
        byte[] given = KEY.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(given, 0, k, 0, Math.min(16, given.length));
        // A new cipher is made for each call, so concurrent callers never share cipher state.
        javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(mode, new javax.crypto.spec.SecretKeySpec(k, "AES"));
        return c;
    }

    /** An id or email as the app's CryptoHelper.decrypt reads it. */
    static String encrypt(String v) {
        try {
            // Returns Base64 of the ciphertext. With ECB and PKCS5 padding, a value of up to 15
            // bytes fills one 16-byte block and so yields 24 Base64 characters.
            return Base64.getEncoder().encodeToString(aes(javax.crypto.Cipher.ENCRYPT_MODE).doFinal(v.getBytes(StandardCharsets.UTF_8)));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A value as the app's StringHelper.decode(value, key) reads it: UTF-8, XOR key, Base64. */
    static String encode(String v, String key) {
        byte[] b = v.getBytes(StandardCharsets.UTF_8), k = key.getBytes(StandardCharsets.UTF_8);
        // XORs each byte with the key, repeated: encode("AB", "A") turns 0x41 0x42 into 0x00 0x03,
        // which gives "AAM=". With an empty key the loop does not run, so the result is plain
        // Base64 of the text.
        for (int i = 0; k.length > 0 && i < b.length; i++) b[i] ^= k[i % k.length];
        return Base64.getEncoder().encodeToString(b);
    }

    /**
     * Values the app sends plain, AES-encrypted (CryptoHelper.encrypt) or base64-encoded
     * (StringHelper.encode): plain text is kept, the others are decoded when they decode to text.
     */
    static String plain(String v) {
        if (v == null) return "";
        v = v.trim();
        // Values that already look plain are returned as they are: anything with "@", digits or
        // phone characters such as "+91 98", and 36-character lowercase UUIDs.
        if (v.isEmpty() || v.contains("@") || v.matches("[0-9+\\- ]+") || v.matches("[0-9a-f\\-]{36}")) return v;
        try {
            // AES decryption is tried first. Its result is accepted only when every character is
            // printable ASCII, and it is passed through plain again, so a value wrapped twice is
            // unwrapped twice.
            String t = new String(aes(javax.crypto.Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(v)), StandardCharsets.UTF_8);
            if (t.chars().allMatch(c -> c >= 32 && c < 127)) return plain(t);
        } catch (java.security.GeneralSecurityException | IllegalArgumentException ignored) {
        }
        // Then the three Base64 alphabets are tried in turn: "NTAwMQ==" fails the AES step,
        // because six bytes are not a whole block, and decodes here to "5001".
        for (Base64.Decoder d : Arrays.asList(Base64.getDecoder(), Base64.getUrlDecoder(), Base64.getMimeDecoder())) {
            try {
                String t = new String(d.decode(v), StandardCharsets.UTF_8).trim();
                if (!t.isEmpty() && t.chars().allMatch(c -> c >= 32 && c < 127)) return t;
            } catch (IllegalArgumentException ignored) {
            }
        }
        // A value that neither decodes nor decrypts to printable text is returned trimmed but
        // otherwise as sent.
        return v;
    }

    static <T> List<T> page(List<T> all, int page, int size) {
        // A negative page counts as page 0. With 45 items and size 20, page 2 gives items 40 to 44
        // and page 3 gives an empty list.
        int from = Math.max(0, page) * size;
        // Returns a copy rather than a subList view, so callers and Gson never see changes made to
        // the source list.
        return from >= all.size() ? new ArrayList<>() : new ArrayList<>(all.subList(from, Math.min(all.size(), from + size)));
    }

    static int pages(int n, int size) {
        // Rounds up: pages(45, 20) = 3, pages(40, 20) = 2 and pages(0, 20) = 0.
        return (n + size - 1) / size;
    }

    static boolean contains(String hay, String q) {
        // Case-insensitive substring test that uses the root locale, so results do not change with
        // the machine's language.
        return hay.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT));
    }

    static Set<String> csv(String v) {
        Set<String> out = new LinkedHashSet<>();
        // Quotes and "mag_lang=" prefixes are removed before splitting, so "'en','hi'" and
        // "mag_lang=en,mag_lang=hi" both give {en, hi}. Blank items are dropped.
        for (String x : v.replace("'", "").replace("mag_lang=", "").split(",")) {
            if (!x.trim().isEmpty()) out.add(x.trim());
        }
        return out;
    }

    String newToken(User u) {
        // Each call adds a session and leaves older ones in place, so a user can hold several
        // valid tokens at once.
        String t = "tkn-" + UUID.randomUUID();
        tokens.put(t, new Session(u, now()));
        return t;
    }

    User byToken(Req r) {
        Session s = tokens.get(r.token);
        return s == null ? null : s.user;
    }

    User byId(String id) {
        // The id may arrive encrypted or Base64-encoded, so it is decoded with plain and then
        // compared with both the numeric userId and the uuid.
        id = plain(id);
        synchronized (users) {
            for (User u : users) {
                // An empty id never matches, so a missing parameter cannot pick the first account
                // in the list.
                if (!id.isEmpty() && (u.userId.equals(id) || u.uuid.equals(id))) return u;
            }
        }
        return null;
    }

    /** The caller: by its token, else by any of the id parameters named. */
    User user(Req r, String... keys) {
        User u = byToken(r);
        // The token wins. Otherwise each named parameter is tried in the order given until one
        // decodes to a known user.
        for (int i = 0; u == null && i < keys.length; i++) u = byId(r.p(keys[i]));
        return u;
    }

    User byContact(String email, String mobile) {
        // The email is compared case-insensitively and the mobile exactly. When both are given,
        // the first user in the list matching either is returned.
        String e = plain(email).toLowerCase(Locale.ROOT), mo = plain(mobile);
        synchronized (users) {
            for (User u : users) {
                if (!e.isEmpty() && u.email.equalsIgnoreCase(e)) return u;
                if (!mo.isEmpty() && u.mobile.equals(mo)) return u;
            }
        }
        return null;
    }

    User newUser() {
        // The id comes from the shared counter, so bookmarks and clippings made earlier push the
        // next user id higher.
        User u = new User(String.valueOf(ids.incrementAndGet()));
        users.add(u);
        return u;
    }

    String sendOtp(String contact) {
        // A four-digit code padded with zeros: 42 becomes "0042". Each new send to the same
        // contact replaces the previous code.
        String otp = String.format("%04d", random.nextInt(10000));
        otps.put(contact.toLowerCase(Locale.ROOT), otp);
        LAST_OTPS.put(contact.toLowerCase(Locale.ROOT), otp);
        // The code is printed to standard output as well as stored, because no mail or SMS is ever
        // sent.
        System.out.println("[backend] OTP for " + contact + ": " + otp);
        return otp;
    }

    boolean checkOtp(String contact, String otp) {
        String want = otps.get(contact.toLowerCase(Locale.ROOT));
        // Only the given code is trimmed. A wrong code leaves the stored one in place, so the user
        // can try again.
        if (want != null && want.equals(otp.trim())) {
            otps.remove(contact.toLowerCase(Locale.ROOT));
            return true;
        }
        return false;
    }

    /** email or mobile of an auth map (type=email|mobile). */
    static String contact(Req r) {
        String email = plain(r.p("email"));
        // The email is used unless it is empty or type is "mobile". Otherwise the decoded mobile
        // number is used.
        return !email.isEmpty() && !r.p("type").equalsIgnoreCase("mobile") ? email : plain(r.p("mobile"));
    }

    static boolean isEmail(String c) {
        // Anything containing "@" counts as an email. Every other contact, including "", is
        // handled as a mobile number.
        return c.contains("@");
    }

    // ---------------------------------------------------------------- shapes

    Map<String, Object> magHit(JsonObject mag) {
        JsonObject latest = cat.latestIssue(mag);
        // The list item carries the newest issue's id and name, and sends the same image path
        // under both imgPath and new_imgPath.
        return m("objectID", s(mag, "objectID"), "magName", s(mag, "magName"), "imgPath", s(mag, "imgPath"),
                "new_imgPath", s(mag, "imgPath"), "isGold", s(mag, "isGold"), "ageRat", s(mag, "ageRat"),
                "issueId", s(latest, "editionId"), "editionName", s(latest, "editionName"));
    }

    Map<String, Object> magList(List<JsonObject> mags, int page, int size) {
        Map<String, String> cats = new LinkedHashMap<>(), langs = new LinkedHashMap<>(), cols = new LinkedHashMap<>();
        // The facet lists come from every filtered magazine, not only those on the page, so the
        // app's filter chips stay the same from page to page.
        for (JsonObject mag : mags) {
            for (String c : strings(mag, "cat")) cats.put(c, s(cat.find("categories", "id", c), "name"));
            langs.put(s(mag, "lang"), langName(s(mag, "lang")));
            for (String c : strings(mag, "collections")) cols.put(c, s(cat.find("collections", "code", c), "name"));
        }
        List<Object> hits = new ArrayList<>();
        // Only the requested page becomes hits, while nbHits and nbPages count them all: 45
        // magazines at page 0 give 20 hits, nbHits 45 and nbPages 3.
        for (JsonObject mag : page(mags, page, size)) hits.add(magHit(mag));
        List<Object> fc = new ArrayList<>(), fl = new ArrayList<>(), fcol = new ArrayList<>();
        cats.forEach((k, v) -> fc.add(m("code", k, "name", v)));
        langs.forEach((k, v) -> fl.add(m("code", k, "name", v)));
        cols.forEach((k, v) -> fcol.add(m("belongsTo", "", "code", k, "name", v)));
        return m("hits", hits, "page", page, "nbPages", pages(mags.size(), size), "nbHits", mags.size(),
                "hitsPerPage", size, "fact", m("cat", fc, "lang", fl, "collections", fcol));
    }

    String langName(String code) {
        JsonObject l = cat.find("languages", "lang_code", code);
        // A language code not in the catalogue is shown as the code itself.
        return l == null ? code : s(l, "lang");
    }

    /** Filters magazines by the maglists keys (storeID, categoryID, lang, collections, libID, query). */
    List<JsonObject> filterMags(Req r) {
        String store = r.p("storeID"), category = r.p("categoryID"), query = r.p("query"), lib = r.p("libID");
        // The category can come as categoryID or as cat; categoryID wins when both are set.
        if (category.isEmpty()) category = r.p("cat");
        Set<String> langs = csv(r.p("lang"));
        // "All" in the language list means no language filter.
        langs.removeIf(l -> l.equalsIgnoreCase("All"));
        Set<String> cols = csv(r.p("collections"));
        JsonObject library = lib.isEmpty() ? null : cat.library(lib);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject mag : cat.list("magazines")) {
            String mid = s(mag, "objectID");
            if (!store.isEmpty() && !strings(mag, "stores").contains(store)) continue;
            if (library != null && !strings(library, "magazines").contains(mid)) continue;
            // An unknown libID excludes every magazine, so the list comes back empty rather than
            // unfiltered.
            if (!lib.isEmpty() && library == null) continue;
            // Languages may be sent as codes or as names, so a magazine passes when either its
            // code or its name is listed.
            if (!langs.isEmpty() && !langs.contains(s(mag, "lang")) && !langs.contains(langName(s(mag, "lang")))) continue;
            if (!query.isEmpty() && !contains(s(mag, "magName"), query)) continue;
            if (!cols.isEmpty() && Collections.disjoint(cols, collectionKeys(mag))) continue;
            // Category "F" keeps only magazines in some collection, and a numeric category keeps
            // its members. "NA" and "BS" do not filter; they sort below.
            if (category.equals("F") && strings(mag, "collections").isEmpty()) continue;
            if (category.matches("\\d+") && !strings(mag, "cat").contains(category)) continue;
            out.add(mag);
        }
        if (category.equals("NA")) {
            // "NA" sorts newest latest issue first. The yyyy-MM-dd strings order the same way as
            // the dates.
            out.sort(Comparator.comparing((JsonObject g) -> s(cat.latestIssue(g), "editionPublished")).reversed());
        } else if (category.equals("BS")) {
            // "BS" sorts by popularity, highest first. List.sort is stable, so magazines with
            // equal counts keep catalogue order.
            out.sort(Comparator.comparingInt((JsonObject g) -> -popularity(s(g, "objectID"))));
        }
        return out;
    }

    /** A magazine's collections by code and by name: the app sends collection chips by name. */
    Set<String> collectionKeys(JsonObject mag) {
        Set<String> out = new HashSet<>();
        for (String c : strings(mag, "collections")) {
            out.add(c);
            // Adds each collection's name beside its code, so a chip sent by name matches just as
            // one sent by code does.
            out.add(s(cat.find("collections", "code", c), "name"));
        }
        return out;
    }

    int popularity(String mid) {
        int n = 0;
        synchronized (purchases) {
            // Counts each purchase that names this magazine. Gold purchases store no mid, so only
            // issue and subscription buys add to it.
            for (Map<String, String> p : purchases) if (mid.equals(p.get("mid"))) n++;
        }
        synchronized (users) {
            // Adds one for each user whose favourites include the magazine, so two buys plus three
            // favourites give 5.
            for (User u : users) if (u.favourites.contains(mid)) n++;
        }
        return n;
    }

    Map<String, Object> articleItem(JsonObject a) {
        // cat.issue returns the magazine and the issue as a pair: index 0 is the magazine and
        // index 1 is the issue.
        JsonObject[] mi = cat.issue(s(a, "issueid"));
        String mid = s(a, "magid"), iid = s(a, "issueid"), artid = s(a, "artid");
        // The url points at the article pattern in route, with the article id repeated as
        // directory and file name.
        return m("artid", artid, "title", s(a, "title"), "short_desc", s(a, "short_desc"), "thumb", "",
                "magname", s(mi[0], "magName"), "magid", mid, "issueid", iid, "issuename", s(mi[1], "editionName"),
                "url", "/articles/" + mid + "/" + iid + "/" + artid + "/" + artid + ".json", "time_read", s(a, "time_read"),
                "item_type", "1", "pgno", s(a, "pgno"), "format", "1", "date", s(mi[1], "editionPublished"),
                "language", s(mi[0], "lang"), "agerate", s(mi[0], "ageRat"), "magcat", s(mi[0], "pcat"),
                "totalPages", s(a, "totalPages").isEmpty() ? "1" : s(a, "totalPages"), "base_img", "covers/" + iid + ".jpg");
    }

    Map<String, Object> articleList(List<JsonObject> arts, int page, int size) {
        List<Object> list = new ArrayList<>();
        for (JsonObject a : page(arts, page, size)) list.add(articleItem(a));
        // next is "1" while items remain after this page: 25 articles at size 10 give "1" for
        // pages 0 and 1 and "0" for page 2, since 30 < 25 is false.
        return m("Articles", list, "next", (page + 1) * size < arts.size() ? "1" : "0");
    }

    List<JsonObject> articlesWhere(java.util.function.Predicate<JsonObject> keep) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : cat.list("articles")) {
            if (keep.test(a)) out.add(a);
        }
        return out;
    }

    static boolean ageOk(JsonObject mag, String ageRating) {
        try {
            // An empty rating lets everything through. Otherwise a magazine rated 16 fails against
            // rating 12 and passes against 18.
            return ageRating.isEmpty() || Integer.parseInt(s(mag, "ageRat")) <= Integer.parseInt(ageRating);
        } catch (NumberFormatException e) {
            // A non-numeric rating on either side lets the magazine through.
            return true;
        }
    }

    Map<String, Object> currentIssue(JsonObject mag, JsonObject issue, String base) {
        String mid = s(mag, "objectID"), iid = s(issue, "editionId");
        return m("editionId", iid, "magazineId", mid, "magazineName", s(mag, "magName"), "editionName", s(issue, "editionName"),
                "editionImage", "covers/" + iid + ".jpg", "editionPrice", s(issue, "editionPrice"),
                "editionPriceIdentifier", s(issue, "editionPriceIdentifier"), "editionPublished", epoch(s(issue, "editionPublished")),
                "editionDescription", s(issue, "editionDescription"), "isSpecialIssue", s(issue, "isSpecialIssue"),
                "ismagfly", 0, "advPages", new ArrayList<>(),
                "formats", Collections.singletonList(m("preview", "1", "issthree", "1", "isSei", "0", "bucketname", "files",
                        "path", encode(base + "/files/" + mid + "/" + iid, iid), "numberPages", s(issue, "numberPages"),
                        "formatType", "1", "isRhtLft", "0")));
    }

    Map<String, Object> userNew(User u, String token) {
        // Ids and email are Base64-encoded with no XOR (empty key). libraryId is the first linked
        // library, or "" when none.
        return m("status", "1", "userId", encode(u.userId, ""), "uuid", encode(u.uuid, ""), "email", encode(u.email, ""), "libraryId",
                encode(u.libs.isEmpty() ? "" : u.libs.keySet().iterator().next(), ""), "token", token, "is_publisher", "0",
                "isConsert", "0", "consertDet", "[]", "ageRating", u.ageRating, "ageBlocked", "0",
                "type", u.type, "reason", "", "name", u.name);
    }

    static Map<String, Object> userError(String status, String reason) {
        // userId carries the encoded status code as well, next to the readable reason.
        return m("status", status, "userId", encode(status, ""), "reason", reason);
    }

    List<Object> libUsers(User u) {
        List<Object> out = new ArrayList<>();
        for (Map.Entry<String, Long> e : u.libs.entrySet()) {
            JsonObject lib = cat.library(e.getKey());
            // Links to libraries that are not in the catalogue are left out of the list.
            if (lib == null) continue;
            out.add(m("libId", s(lib, "libid"), "libName", s(lib, "libname"), "libraryType", s(lib, "libraryType"),
                    "logo1", s(lib, "logo1"), "logo3", s(lib, "logo3"), "logo_banner2", s(lib, "logo_banner2"),
                    "ageRate", s(lib, "ageRate"), "discoverAvail", s(lib, "discoverAvail"), "expiry", String.valueOf(e.getValue())));
        }
        return out;
    }

    Map<String, Object> authOk(User u, String token, String message) {
        Map<String, Object> out = m("status", "Success", "message", message, "uid", u.userId, "uuid", u.uuid, "fname", u.name, "email", u.email,
                "libid", u.libs.isEmpty() ? "" : u.libs.keySet().iterator().next(), "userlibdet", libUsers(u),
                "isPassword", u.password.isEmpty() ? "0" : "1",
                "fav_lud", String.valueOf(u.favLud), "bk_lud", String.valueOf(u.bkLud), "clip_lud", String.valueOf(u.clipLud));
        // jwtoken is added only when a token was issued, so callers that keep the caller's own
        // session pass null.
        if (token != null) out.put("jwtoken", token);
        // libname is the name of the first library linked, matching the libid field above.
        if (!u.libs.isEmpty()) out.put("libname", s(cat.library(u.libs.keySet().iterator().next()), "libname"));
        return out;
    }

    static Map<String, Object> authFail(String message) {
        return m("status", "Failure", "message", message);
    }

    void link(User u, String libid) {
        // Linking again overwrites the expiry, so each new link or zone visit extends access to a
        // full year from now.
        u.libs.put(libid, now() + YEAR);
    }

    JsonObject resource(String resid) {
        for (JsonObject lib : cat.list("libraries")) {
            for (JsonElement e : lib.getAsJsonArray("resources")) {
                // Searches every library's resources and returns the first with this id, whichever
                // library it belongs to.
                if (s(e.getAsJsonObject(), "resid").equals(resid)) return e.getAsJsonObject();
            }
        }
        return null;
    }

    JsonObject zoneAt(String lat, String lng) {
        try {
            double la = Double.parseDouble(lat), lo = Double.parseDouble(lng);
            for (JsonObject lib : cat.list("libraries")) {
                JsonObject z = lib.getAsJsonObject("zone");
                // Haversine distance on a sphere of radius 6371 km: a difference of 0.01 degrees
                // in latitude alone comes to about 1.11 km.
                double dLat = Math.toRadians(la - z.get("lat").getAsDouble()), dLng = Math.toRadians(lo - z.get("lng").getAsDouble());
                double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(la))
                        * Math.cos(Math.toRadians(z.get("lat").getAsDouble())) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
                double km = 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
                // The first library whose zone radius contains the point wins, so overlapping
                // zones resolve in catalogue order.
                if (km <= z.get("radius_km").getAsDouble()) return lib;
            }
        } catch (NumberFormatException | NullPointerException ignored) {
        }
        return null;
    }

    boolean owns(User u, String mid, String issueId) {
        if (u == null) return false;
        synchronized (purchases) {
            for (Map<String, String> p : purchases) {
                // A purchase counts when its uid equals either the user's numeric id or the uuid.
                if (!u.userId.equals(p.get("uid")) && !u.uuid.equals(p.get("uid"))) continue;
                // Gold covers every magazine and issue. Family purchases never match any of these
                // branches.
                if ("gold".equals(p.get("kind"))) return true;
                // A subscription counts only for its magazine and only until its end time, in
                // epoch seconds, has passed.
                if ("sub".equals(p.get("kind")) && mid.equals(p.get("mid")) && Long.parseLong(p.get("until")) > now()) return true;
                if ("issue".equals(p.get("kind")) && issueId.equals(p.get("issue_id"))) return true;
            }
        }
        return false;
    }

    boolean libraryGrants(User u, String libid, String mid) {
        if (u == null) return false;
        for (Map.Entry<String, Long> e : u.libs.entrySet()) {
            // An empty libid checks every linked library; otherwise only that one is checked.
            if (!libid.isEmpty() && !e.getKey().equals(libid)) continue;
            JsonObject lib = cat.library(e.getKey());
            // A link counts only while it is unexpired and only for magazines in that library's
            // catalogue list.
            if (lib != null && e.getValue() > now() && strings(lib, "magazines").contains(mid)) return true;
        }
        return false;
    }

    void purchase(Req r, String kind, String uidKey, String... keys) {
        Map<String, String> p = new LinkedHashMap<>();
        User u = user(r, uidKey, "uuid");
        // The buyer's numeric id is stored when the user is found. Otherwise the decoded raw
        // parameter is stored, which owns can still match against a uuid.
        p.put("uid", u != null ? u.userId : plain(r.p(uidKey)));
        p.put("kind", kind);
        // Every named key is stored, with "" when it was not sent, so later lookups such as
        // p.get("mid") find a string.
        for (String k : keys) p.put(k, r.p(k));
        purchases.add(p);
    }

    /** The editions of the newspaper that the magazine is an edition of, the asked one marked current. */
    List<Object> editions(String mid) {
        List<Object> out = new ArrayList<>();
        for (JsonObject mag : cat.list("magazines")) {
            if (!mag.has("editions")) continue;
            List<Object> group = new ArrayList<>();
            boolean member = false;
            // Walks every newspaper group. A group is added whole only when one of its editions is
            // the asked magazine.
            for (JsonElement e : mag.getAsJsonArray("editions")) {
                String id = s(e.getAsJsonObject(), "mid");
                member |= id.equals(mid);
                // Only the asked id is marked current: in a group of three that holds mid 12, all
                // three come back and only 12 has currentEdt "1".
                group.add(m("mid", id, "edtName", s(e.getAsJsonObject(), "edtName"), "currentEdt", id.equals(mid) ? "1" : "0"));
            }
            if (member) out.addAll(group);
        }
        return out;
    }

    // ---------------------------------------------------------------- routes

    void routes() {
        // store catalogue
        routes.put(MS + "getStores", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject st : cat.list("stores")) out.add(m("store_id", s(st, "store_id"), "store_name", s(st, "store_name"), "country_code", s(st, "country_code")));
            return out;
        });
        routes.put("/getStoreId", r -> {
            // The store is chosen by the catalogue's defaultStore value, whatever the request
            // sends.
            JsonObject st = cat.find("stores", "store_id", s(cat.data, "defaultStore"));
            return Collections.singletonList(m("store_id", s(st, "store_id"), "country_code", s(st, "country_code")));
        });
        routes.put("/webservices/getCountries.php", r -> {
            Map<String, Object> news = new LinkedHashMap<>();
            // Gathers the stores flagged for news as store_id to country code, returned as a
            // one-element list.
            for (JsonObject st : cat.list("stores")) if (st.get("news").getAsBoolean()) news.put(s(st, "store_id"), s(st, "country_code"));
            return m("stores", Collections.singletonList(news));
        });
        routes.put(MS + "getCategories", r -> {
            JsonObject lib = r.p("libID").isEmpty() ? null : cat.library(r.p("libID"));
            Set<String> used = new HashSet<>();
            for (JsonObject mag : cat.list("magazines")) {
                // With a known libID only that library's magazines count towards the categories in
                // use; otherwise all magazines do.
                if (lib == null || strings(lib, "magazines").contains(s(mag, "objectID"))) used.addAll(strings(mag, "cat"));
            }
            List<Object> out = new ArrayList<>();
            for (JsonObject c : cat.list("categories")) {
                if (!used.contains(s(c, "id"))) continue;
                // A category's popularity: how many of the catalogue's magazines it holds.
                int count = 0;
                // The count covers all catalogue magazines, even when a library narrowed the
                // category list above.
                for (JsonObject mag : cat.list("magazines")) if (strings(mag, "cat").contains(s(c, "id"))) count++;
                out.add(m("category_id", s(c, "id"), "name", s(c, "name"), "cat_icon", s(c, "cat_icon"), "is_fav", String.valueOf(count)));
            }
            return out;
        });
        routes.put(MS + "getLanguage", r -> cat.data.get("languages"));
        routes.put(ML + "getMagazinesBasedOnCategory", r -> magList(filterMags(r), r.i("page", 0), PAGE));
        routes.put(CL + "getLibraryMagazines", r -> magList(filterMags(r), r.i("page", 0), PAGE));
        routes.put(ML + "getMagazinesForSearch", r -> {
            List<JsonObject> mags = filterMags(r);
            // Without a category, search drops magazines in category "154".
            if (r.p("categoryID").isEmpty()) mags.removeIf(g -> strings(g, "cat").contains("154"));
            return magList(mags, r.i("page", 0), PAGE);
        });
        routes.put(ML + "getCollections", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject c : cat.list("collections")) out.add(m("code", s(c, "code"), "name", s(c, "name")));
            return m("collections", out);
        });
        routes.put(CL + "getMagazineForCategories", r -> {
            List<String> mids = new ArrayList<>();
            for (JsonObject mag : cat.list("magazines")) {
                if (strings(mag, "cat").contains(r.p("cid")) && (r.p("sid").isEmpty() || strings(mag, "stores").contains(r.p("sid")))) {
                    mids.add(s(mag, "objectID"));
                }
            }
            // mid is a comma-joined list, such as "12,15,20". An empty sid means every store.
            return m("mid", String.join(",", mids), "cid", r.p("cid"), "cat_desc", s(cat.find("categories", "id", r.p("cid")), "name"));
        });
        Handler related = r -> {
            JsonObject mag = cat.magazine(r.p("mid"));
            List<JsonObject> out = new ArrayList<>();
            if (mag != null) {
                for (JsonObject g : cat.list("magazines")) {
                    // A related magazine shares a category with the asked one, passes the age
                    // check and is in the store if one is given. The identity check leaves out the
                    // magazine itself.
                    if (g != mag && !Collections.disjoint(strings(g, "cat"), strings(mag, "cat")) && ageOk(g, r.p("age_rating"))
                            && (r.p("sid").isEmpty() || strings(g, "stores").contains(r.p("sid")))) out.add(g);
                }
            }
            // Always the first page, limited to PAGE magazines.
            return magList(out, 0, PAGE);
        };
        routes.put(ML + "getRelatedMagazinesBasedOnCategory", related);
        routes.put(ML + "getMagazineRelated", related);
        routes.put(ML + "getRelatedMagazines", r -> {
            List<Object> out = new ArrayList<>();
            // Pulls the news id from the URL up to the next dot or slash, so ".../news/n12.json"
            // gives "n12".
            Matcher mm = Pattern.compile("news/([^/.]+)").matcher(r.p("url"));
            JsonObject item = mm.find() ? cat.find("news", "artid", mm.group(1)) : null;
            if (item != null) {
                for (JsonObject g : cat.list("magazines")) {
                    if (strings(g, "cat").contains(s(item, "cat"))) out.add(magHit(g));
                }
            }
            return out;
        });
        Handler banners = r -> {
            List<Object> out = new ArrayList<>();
            // The section defaults to "1".
            String section = r.p("section").isEmpty() ? "1" : r.p("section");
            boolean vodafone = r.path.endsWith("getVodafoneBanners");
            for (JsonObject b : cat.list("banners")) {
                // The path ending in the flagged name lists banners by their boolean flag alone.
                // The other two paths filter by section and, when sid is given, by store.
                if (vodafone ? !b.get("vodafone").getAsBoolean()
                        : !s(b, "section").equals(section) || (!r.p("sid").isEmpty() && !strings(b, "stores").contains(r.p("sid")))) continue;
                // Image paths are made absolute with the caller's base, and the banner's
                // reader_section is sent under "section".
                out.add(m("ban_id", s(b, "ban_id"), "type", s(b, "type"), "image", r.base + "/" + s(b, "image"), "age_rating", s(b, "age_rating"),
                        "device", s(b, "device"), "end_date", s(b, "end_date"), "item_type", s(b, "item_type"), "name", s(b, "name"),
                        "start_date", s(b, "start_date"), "unit_id", s(b, "unit_id"), "section", s(b, "reader_section")));
            }
            return out;
        };
        routes.put(CL + "getBanners", banners);
        routes.put(CL + "getVodafoneBanners", banners);
        routes.put(CL + "getBannersNewsPaper", banners);
        routes.put(MS + "getBanners", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject b : cat.list("banners")) {
                // This older shape lists only section "1" banners, wrapped in a "banners" object
                // with its own field names.
                if (!s(b, "section").equals("1") || (!r.p("sid").isEmpty() && !strings(b, "stores").contains(r.p("sid")))) continue;
                out.add(m("bannerID", s(b, "bannerID"), "type", s(b, "type"), "imagePath3", r.base + "/" + s(b, "imagePath3"), "age_rating", s(b, "age_rating"),
                        "device", s(b, "device"), "end_date", s(b, "end_date"), "item_type", s(b, "item_type"), "bannerName", s(b, "bannerName"),
                        "start_date", s(b, "start_date"), "unit_id", s(b, "unit_id")));
            }
            return m("banners", out);
        });
        routes.put(CL + "getPopularKeywords", r -> cat.data.get("popularKeywords"));
        routes.put(CL + "getAppConfigAndroid", r -> cat.data.get("appConfig"));
        routes.put(MS + "getMagMetaData", r -> {
            JsonObject mag = cat.magazine(r.p("mid"));
            if (mag == null) return m("magId", r.p("mid"), "status", "0");
            List<String> cats = new ArrayList<>();
            for (String c : strings(mag, "cat")) {
                JsonObject category = cat.find("categories", "id", c);
                if (category != null) cats.add(s(category, "name"));
            }
            JsonObject lang = cat.find("languages", "lang_code", s(mag, "lang"));
            // special turns true when any issue is special. first ends as the earliest regular
            // issue date, found by comparing yyyy-MM-dd strings.
            boolean special = false;
            String first = "";
            for (JsonElement e : mag.getAsJsonArray("issues")) {
                special |= s(e.getAsJsonObject(), "isSpecialIssue").equals("1");
                String published = s(e.getAsJsonObject(), "editionPublished");
                if (!s(e.getAsJsonObject(), "isSpecialIssue").equals("1") && (first.isEmpty() || published.compareTo(first) < 0)) first = published;
            }
            // scat is the second category when there is one, and isSubAvailable is "1" whenever
            // the catalogue defines prices.
            return m("magId", s(mag, "objectID"), "status", "1", "mag_Name", s(mag, "magName"), "and_lst_mag_img", s(mag, "imgPath"),
                    "mag_gold", s(mag, "isGold"), "age_rate", s(mag, "ageRat"), "langCode", s(mag, "lang"), "pcat", s(mag, "pcat"),
                    "mag_description", s(mag, "magName") + ": " + String.join(", ", cats) + ".", "publisherName", "Publisher " + s(mag, "pubId"),
                    "isSpecialIssueAvailable", special ? "1" : "0", "isAdsupported", s(mag, "isAdsupported"), "originCode", s(mag, "originCode"),
                    "pubId", s(mag, "pubId"), "geoBlock", "", "isArticleAvailable", articlesWhere(a -> s(a, "magid").equals(s(mag, "objectID"))).isEmpty() ? "0" : "1",
                    "scat", strings(mag, "cat").size() > 1 ? strings(mag, "cat").get(1) : "", "magLanguage", lang == null ? s(mag, "lang") : s(lang, "lang"),
                    "isSubAvailable", cat.data.has("prices") ? "1" : "0", "mag_cdn_ver", "1", "pageFrequency", "0",
                    "and_first_issue_date", first.isEmpty() ? "" : String.valueOf(epoch(first)), "otherEditions", editions(s(mag, "objectID")));
        });

        // issues and articles
        routes.put(MS + "getIssueDetails", r -> {
            JsonObject[] mi = cat.issue(r.p("issid"));
            // An unknown issue still returns status 200, with an error map rather than a 404.
            return mi == null ? m("error", "Issue not found") : currentIssue(mi[0], mi[1], r.base);
        });
        routes.put(MS + "getMagIssues", r -> {
            JsonObject mag = cat.magazine(r.p("mid"));
            List<Object> out = new ArrayList<>();
            if (mag != null) {
                List<JsonObject> issues = new ArrayList<>();
                for (JsonElement e : mag.getAsJsonArray("issues")) issues.add(e.getAsJsonObject());
                // Newest first: comparing yyyy-MM-dd strings orders the issues by date.
                issues.sort(Comparator.comparing((JsonObject i) -> s(i, "editionPublished")).reversed());
                for (JsonObject i : issues) {
                    // Asking isSpecialIssue=1 returns only special issues; any other value returns
                    // only regular ones.
                    if (r.p("isSpecialIssue").equals("1") != s(i, "isSpecialIssue").equals("1")) continue;
                    out.add(m("editionName", s(i, "editionName"), "editionImage", "covers/" + s(i, "editionId") + ".jpg",
                            "editionId", s(i, "editionId"), "editionDescription", s(i, "editionDescription"),
                            "editionPrice", s(i, "editionPrice"), "editionPriceIdentifier", s(i, "editionPriceIdentifier"),
                            "editionPriceIdentifierNewsstand", s(i, "editionPriceIdentifier"),
                            "editionPublished", epoch(s(i, "editionPublished")), "formatType", "1", "numberPages", s(i, "numberPages")));
                }
            }
            return m("edtDetails", out);
        });
        // Every article of the issue, up to 100, on one page.
        routes.put("/maglists/prod/v1/getEasyReadByIssue", r -> articleList(articlesWhere(a -> s(a, "issueid").equals(r.p("issid"))), 0, 100));
        routes.put("/getIssueArticles", r -> articleList(articlesWhere(a -> s(a, "magid").equals(r.p("mid"))), r.i("page", 0), 10));
        routes.put("/getArticles", r -> articleList(articlesWhere(a -> {
            JsonObject mag = cat.magazine(s(a, "magid"));
            // An empty cat means any category. The age check uses the article's magazine rating.
            return (r.p("cat").isEmpty() || strings(mag, "cat").contains(r.p("cat"))) && ageOk(mag, r.p("age_rating"));
        }), r.i("page", 0), 10));
        routes.put("/getArticlesForYou", r -> {
            // Category ids arrive comma-separated; an empty list means every category.
            Set<String> cids = csv(r.p("cids"));
            return articleList(articlesWhere(a -> {
                JsonObject mag = cat.magazine(s(a, "magid"));
                return (cids.isEmpty() || !Collections.disjoint(cids, strings(mag, "cat"))) && ageOk(mag, r.p("age_rating"));
            }), r.i("page", 0), 10);
        });
        routes.put(ML + "getRecomonddedReads", r -> {
            User u = byId(r.p("uid"));
            Set<String> interests = u == null ? Collections.emptySet() : u.interests;
            Set<String> favs = u == null ? Collections.emptySet() : u.favourites;
            List<JsonObject> arts = articlesWhere(a -> {
                JsonObject mag = cat.magazine(s(a, "magid"));
                // A user with no interests and no favourites, or no user at all, gets every
                // article. Otherwise an article passes by a favourite magazine or a shared
                // category.
                return (interests.isEmpty() && favs.isEmpty()) || favs.contains(s(a, "magid")) || !Collections.disjoint(interests, strings(mag, "cat"));
            });
            return articleList(arts, 0, 10);
        });

        // sign-in and account (services host)
        routes.put("/guestAuth", r -> {
            User u = null;
            synchronized (users) {
                // The loop does not stop at a match, so when two guest accounts share a udid the
                // last one in the list is reused.
                for (User x : users) if (x.guest && x.udid.equals(r.p("udid"))) u = x;
            }
            if (u == null) {
                u = newUser();
                u.guest = true;
                u.udid = r.p("udid");
                u.type = "guest";
            }
            if (!r.p("cc").isEmpty()) u.cc = r.p("cc");
            // A new token is issued on every call, even when an existing guest account is reused.
            return userNew(u, newToken(u));
        });
        routes.put("/getLoginAuth", r -> {
            String email = plain(r.p("email"));
            if (email.isEmpty()) return m("status", "-1", "reason", "Please enter your email address");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return m("status", "-2", "reason", "Please enter a valid email address");
            sendOtp(email);
            return m("status", "1", "reason", "We have sent a code to " + email);
        });
        routes.put(NL + "checkEmailExistsOrNot", r -> {
            User u = byContact(r.p("email"), "");
            // "1" only for an account that has a password, since accounts made through codes alone
            // have none.
            return m("isUsrAvail", u != null && !u.password.isEmpty() ? "1" : "0");
        });
        routes.put("/getUserVerify", r -> {
            String email = plain(r.p("email"));
            // The code is checked before any account is touched, so a wrong code creates nothing.
            if (!checkOtp(email, r.p("otp"))) return userError("-3", "The code is not valid");
            User u = byContact(email, "");
            if (u == null) {
                u = newUser();
                u.email = email.toLowerCase(Locale.ROOT);
            }
            // account clears the guest flag and copies cc, udid and name when they are sent.
            account(u, r);
            return userNew(u, newToken(u));
        });
        routes.put("/createAccount", r -> {
            String email = plain(r.p("email"));
            if (email.isEmpty() || r.p("password").isEmpty()) return userError("-1", "Email and password are required");
            // Any existing account with this email blocks creation, including one made through a
            // code with no password.
            if (byContact(email, "") != null) return userError("-2", "An account with this email already exists");
            User u = newUser();
            u.email = email.toLowerCase(Locale.ROOT);
            u.password = r.p("password");
            u.name = r.p("name");
            account(u, r);
            return userNew(u, newToken(u));
        });
        routes.put("/signInWithPassword", r -> {
            User u = byContact(r.p("email"), "");
            if (u == null) return userError("-1", "No account with this email");
            // An account without a password can never sign in here, whatever password is sent.
            if (u.password.isEmpty() || !u.password.equals(r.p("password"))) return userError("-2", "Wrong password");
            account(u, r);
            return userNew(u, newToken(u));
        });
        routes.put("/submitEmailPreferences", r -> m("status", "1"));
        routes.put("/accentureUserValidityCheck", r -> {
            User u = byId(r.p("uid"));
            // A missing or "0" refresh token, or an unknown user, ends the session.
            if (u == null || r.p("refresh_token").isEmpty() || r.p("refresh_token").equals("0")) {
                return m("refresh_token", "0", "expires", "0", "failuretitle", "Session ended", "failuremessage", "Please sign in again.");
            }
            u.refreshToken = r.p("refresh_token");
            // Stores the refresh token sent and answers with an expiry 30 days from now, in epoch
            // seconds.
            return m("refresh_token", u.refreshToken, "expires", String.valueOf(now() + 30L * 24 * 3600), "failuretitle", "", "failuremessage", "");
        });
        routes.put("/unlinkusr", r -> {
            User u = byId(r.p("uuid"));
            if (u == null) return m("status", "0");
            // The account type is cleared only when owns finds no matching purchase; otherwise it
            // is kept.
            if (!owns(u, "", "")) u.type = "";
            return m("status", "1");
        });
        routes.put("/getUserLib", r -> {
            User u = byId(r.p("uid"));
            return u == null ? new ArrayList<>() : libUsers(u);
        });

        // library v8 service
        routes.put(V8 + "sendMobEmailOTP", r -> {
            String c = contact(r);
            // When type is "email" the contact must contain "@". A mobile contact is not checked
            // beyond being non-empty.
            if (c.isEmpty() || (r.p("type").equalsIgnoreCase("email") && !isEmail(c))) return authFail("Please enter a valid email address or mobile number");
            sendOtp(c);
            User u = isEmail(c) ? byContact(c, "") : byContact("", c);
            // isPassword "1" tells the app to ask for a password. forgotPass=1 forces "0" so the
            // code path is used.
            boolean password = u != null && !u.password.isEmpty() && !r.p("forgotPass").equals("1");
            return m("status", "Success", "message", "A code has been sent to " + c, "isPassword", password ? "1" : "0");
        });
        routes.put(V8 + "userLogin", r -> {
            String c = contact(r);
            User u = isEmail(c) ? byContact(c, "") : byContact("", c);
            String password = r.p("password");
            if (!password.isEmpty()) {
                // A password sign-in needs an existing account, so new accounts come only from the
                // code path below.
                if (u == null || !password.equals(u.password)) return authFail("Wrong email, mobile number or password");
            } else if (!checkOtp(c, r.p("otp"))) {
                return authFail("The code is not valid");
            }
            if (u == null) {
                u = newUser();
                if (isEmail(c)) u.email = c.toLowerCase(Locale.ROOT);
                else u.mobile = c;
            }
            // The device id is overwritten on every sign-in.
            u.udid = r.p("udid");
            return authOk(u, newToken(u), "Signed in");
        });
        routes.put(V8 + "linkFirebaseMob", r -> {
            String c = contact(r);
            if (!checkOtp(c, r.p("otp"))) return authFail("The code is not valid");
            User other = isEmail(c) ? byContact(c, "") : byContact("", c);
            User u = byToken(r);
            // Without a session the contact's owner is signed in, or a new account is made. With a
            // session, a contact owned by someone else is refused.
            if (u == null) u = other != null ? other : newUser();
            else if (other != null && other != u) return authFail(c + " is linked to another account");
            if (isEmail(c)) u.email = c.toLowerCase(Locale.ROOT);
            else {
                u.mobile = c;
                u.dialCode = r.p("mob_con_code");
            }
            // A token is returned only when the call came without a session; a signed-in caller
            // keeps the token it has.
            return authOk(u, byToken(r) == null ? newToken(u) : null, "Linked");
        });
        routes.put(V8 + "managePassword", r -> {
            User u = byToken(r);
            if (u == null) return authFail("Please sign in again");
            // passtype "0" reads the current password back. Any other value sets it, even to "".
            if (r.p("passtype").equals("0")) return m("status", "Success", "message", "", "password", u.password);
            u.password = r.p("password");
            return m("status", "Success", "message", "Password saved", "password", u.password);
        });
        routes.put(V8 + "validateCoupon", r -> {
            JsonObject lib = null;
            // Without a break, the last library whose coupons include the code wins. The code is
            // trimmed first.
            for (JsonObject l : cat.list("libraries")) if (strings(l, "coupons").contains(r.p("coupon").trim())) lib = l;
            if (lib == null) return authFail("This access code is not valid");
            User u = user(r, "uid");
            if (u == null) {
                String c = contact(r);
                // Falls back to the contact's account and then to a new account, so a valid coupon
                // always signs someone in.
                u = c.isEmpty() ? null : isEmail(c) ? byContact(c, "") : byContact("", c);
                if (u == null) u = newUser();
            }
            link(u, s(lib, "libid"));
            Map<String, Object> out = authOk(u, newToken(u), "Welcome to " + s(lib, "libname"));
            out.put("libid", s(lib, "libid"));
            return out;
        });
        routes.put(V8 + "checkEdzterSync", r -> {
            Session s = tokens.get(r.token);
            // An empty token fails before the lookup result is used, and an unknown token asks the
            // app to log out.
            if (r.token.isEmpty()) return authFail("No session");
            if (s == null) return m("status", "Logout", "message", "Please sign in again");
            User u = s.user;
            u.udid = r.p("udid");
            // A zone sign-in syncs with the device's location: the zone there links its library.
            JsonObject zone = zoneAt(r.p("lat"), r.p("long"));
            if (zone != null) link(u, s(zone, "libid"));
            Map<String, Object> out = authOk(u, null, "");
            // A session older than TOKEN_LIFE is dropped and replaced with a new token, and the
            // status becomes "Refresh" instead of "Success".
            if (now() - s.issued > TOKEN_LIFE) {
                tokens.remove(r.token);
                out = authOk(u, newToken(u), "");
                out.put("status", "Refresh");
            }
            // The email is sent AES-encrypted here, unlike the plain email that authOk put in.
            out.put("email", encrypt(u.email));
            return out;
        });
        routes.put(V8 + "updateUserDetails", r -> {
            User u = user(r, "uid");
            if (u == null) return m("status", "Failure", "message", "Please sign in again");
            // Joins the name parts and trims, so "Ann" with an empty last name saves "Ann".
            u.name = (r.p("fname") + " " + r.p("lname")).trim();
            return m("status", "Success", "message", "Name saved");
        });
        routes.put(ML + "getLibraries", r -> {
            String q = r.p("query").trim();
            List<Object> hits = new ArrayList<>();
            for (JsonObject l : cat.list("libraries")) {
                // Matches the query against name, location, province and zip joined together, so a
                // query of a postcode or a town finds the library.
                if (q.isEmpty() || contains(s(l, "libname") + " " + s(l, "location") + " " + s(l, "province") + " " + s(l, "zip"), q)) {
                    hits.add(m("libid", s(l, "libid"), "libname", s(l, "libname"), "doorno", s(l, "doorno"), "location", s(l, "location"),
                            "province", s(l, "province"), "zip", s(l, "zip"), "sid", s(l, "sid"), "country", s(l, "country")));
                }
            }
            int page = r.i("page", 0);
            return m("hits", page(hits, page, PAGE), "nbHits", hits.size(), "page", page, "nbPages", pages(hits.size(), PAGE), "hitsPerPage", PAGE);
        });
        routes.put(V8 + "validateLibraryCard", r -> {
            // The app sends the library id as "email" and the card number as "otp".
            String libid = r.p("email").trim(), card = r.p("otp").trim();
            for (JsonObject l : cat.list("libraries")) {
                if (!s(l, "libid").equals(libid)) continue;
                for (JsonElement e : l.getAsJsonArray("cards")) {
                    JsonObject c = e.getAsJsonObject();
                    if (!s(c, "card").equals(card)) continue;
                    User u = byToken(r);
                    // A signed-in, non-guest user links the card's library to their own account.
                    // Otherwise the card holder's account, found by its type, is used, or created
                    // once with the library's age rating.
                    if (u == null || u.guest) {
                        u = null;
                        synchronized (users) {
                            for (User x : users) if (("card:" + s(l, "libid") + ":" + card).equals(x.type)) u = x;
                        }
                        if (u == null) {
                            u = newUser();
                            u.type = "card:" + s(l, "libid") + ":" + card;
                            u.ageRating = s(l, "ageRate");
                        }
                    }
                    link(u, s(l, "libid"));
                    // enddate is the link's expiry in epoch seconds, set by link just above.
                    return m("status", "1", "message", "Welcome to " + s(l, "libname"), "uid", u.userId, "uuid", u.uuid,
                            "jwtoken", newToken(u), "libid", s(l, "libid"), "enddate", String.valueOf(u.libs.get(s(l, "libid"))),
                            "fname", u.name, "lname", "", "agerate", u.ageRating, "email", u.email, "mobile", u.mobile);
                }
            }
            return m("status", "0", "message", "The card number is not valid for this library", "uid", "", "uuid", "", "jwtoken", "", "libid", "",
                    "enddate", "", "fname", "", "lname", "", "agerate", "", "email", "", "mobile", "");
        });
        routes.put(V8 + "checkSrz", r -> {
            JsonObject lib = zoneAt(r.p("lat"), r.p("long"));
            // libname "0" marks the failure for the app.
            if (lib == null) return m("status", "Failure", "message", "You are not in a Smart Reading Zone", "libname", "0");
            User u = byToken(r);
            // Being in a zone links its library only when the call carries a known session.
            if (u != null) link(u, s(lib, "libid"));
            return m("status", "Success", "message", "", "libname", s(lib, "libname"), "libid", s(lib, "libid"),
                    "passcode", s(lib.getAsJsonObject("zone"), "passcode"));
        });
        routes.put(V8 + "getIsEvrorexLibUserPurchased", r -> {
            User u = user(r, "uid");
            String mid = r.p("mid"), iss = r.p("issueid");
            if (u == null) return m("status", "Failure", "message", "Please sign in again", "result", "0");
            // Passes on either a library that grants the magazine or a purchase of it or of the
            // issue.
            boolean ok = libraryGrants(u, r.p("libid"), mid) || owns(u, mid, iss);
            return ok ? m("status", "Success", "message", "", "result", "1", "fp", "", "pw", "")
                    : m("status", "Failure", "message", "This magazine is not part of your library", "result", "0");
        });
        routes.put(V8 + "libDetails", r -> {
            JsonObject l = cat.library(r.p("libid"));
            // An unknown library answers with guest login and sip both off.
            return l == null ? m("isGuestLogin", "0", "sip", "0")
                    : m("libid", s(l, "libid"), "libname", s(l, "libname"), "isGuestLogin", s(l, "isGuestLogin"), "sip", s(l, "sip"));
        });
        routes.put(V8 + "getResourceList", r -> {
            JsonObject l = cat.library(r.p("libid"));
            if (l == null) return m("name", "", "resources", new ArrayList<>());
            List<Object> out = new ArrayList<>();
            for (JsonElement e : l.getAsJsonArray("resources")) {
                JsonObject x = e.getAsJsonObject();
                out.add(m("resid", s(x, "resid"), "libraryid", s(x, "libraryid"), "filetype", s(x, "filetype"), "title", s(x, "title"),
                        "categoryname", s(x, "categoryname"), "thumbnail", s(x, "thumbnail")));
            }
            return m("name", s(l, "libname"), "resources", out);
        });
        routes.put(V8 + "getResDetail", r -> {
            JsonObject x = resource(r.p("resid"));
            // A resource is returned only with the libid of the library that owns it.
            if (x == null || !s(x, "libraryid").equals(r.p("libid"))) return m("status", "Failure", "resources", "");
            // PDF resources point at this server's generated file; others get the base joined to
            // the stored link.
            return m("status", "Success", "resources", s(x, "filetype").equals("pdf")
                    ? r.base + "/files/res/" + s(x, "resid") + ".pdf" : r.base + s(x, "link"));
        });

        // purchases and prices
        routes.put("/getSubscriptionPrice", r -> {
            JsonObject mag = cat.magazine(r.p("mid"));
            JsonObject pr = cat.data.getAsJsonObject("prices");
            // An unknown magazine gets empty product ids and no prices.
            if (mag == null) return m("oneyearident", "", "sixmonthident", "", "threemonthident", "", "onemonthident", "");
            String mid = s(mag, "objectID");
            Map<String, Object> out = new LinkedHashMap<>();
            for (String plan : new String[]{"oneyear", "sixmonth", "threemonth", "onemonth"}) {
                // Product ids follow "sub_<mid>_<plan>", so magazine 12 gets "sub_12_oneyear" and
                // so on for each of the four plans.
                out.put(plan + "ident", "sub_" + mid + "_" + plan);
                out.put(plan + "sub", s(pr, plan));
                out.put(plan + "type", "subs");
            }
            out.put("numOfIss", Collections.singletonList(pr.get("issues")));
            return out;
        });
        routes.put("/insertGoldPurchase", r -> {
            purchase(r, "gold", "uid", "sku", "plan", "price", "currency", "purchase_data");
            return m("flag", "1");
        });
        // The testing path shares the same handler object, so both record a real gold purchase.
        routes.put("/insertGoldPurchaseTesting", routes.get("/insertGoldPurchase"));
        routes.put("/insertSingleIssuePurchaseGoogle", r -> {
            JsonObject[] mi = cat.issue(r.p("issue_id"));
            if (mi == null) return m("flag", "0");
            // The magazine id is taken from the catalogue and overwrites any mid sent, so owns and
            // the bought list can find the purchase by magazine.
            r.p.put("mid", s(mi[0], "objectID"));
            purchase(r, "issue", "uid", "issue_id", "mid", "price", "currency", "purchase_data");
            return m("flag", "1");
        });
        routes.put("/insertPurchaseNew_new", r -> {
            if (cat.magazine(r.p("mid")) == null) return m("flag", "0");
            Map<String, Long> months = new HashMap<>();
            months.put("6", 12L);
            months.put("5", 6L);
            months.put("4", 3L);
            months.put("2", 1L);
            // Period codes map to months ("6" 12, "5" 6, "4" 3, "2" 1), and any other code counts
            // as one month. Months are 31 days, so "5" gives now plus 16,070,400 seconds.
            r.p.put("until", String.valueOf(now() + months.getOrDefault(r.p("period"), 1L) * 31 * 24 * 3600));
            purchase(r, "sub", "uid", "mid", "period", "until", "price", "currency", "purchase_data", "coupon");
            return m("flag", "1");
        });
        routes.put("/upgradeAccount", r -> {
            if (byId(r.p("uid")) == null) return m("flag", "0");
            // Recorded as kind "family", which owns and the bought list both ignore.
            purchase(r, "family", "uid", "sku", "price", "currency", "price_usd", "purchase_data");
            return m("flag", "1");
        });
        Handler purchased = r -> {
            // IssueActivityNew sends the user's id in the "sid" field (its argument order).
            User u = user(r, "uid", "sid");
            if (u == null) {
                synchronized (users) {
                    // The udid fallback keeps the last account with that device id.
                    for (User x : users) if (!r.p("udid").isEmpty() && x.udid.equals(r.p("udid"))) u = x;
                }
            }
            boolean ok = owns(u, r.p("mid"), r.p("edition_id"))
                    || (r.path.endsWith("LibraryPost") && libraryGrants(u, r.p("libId"), r.p("mid")));
            return m("result", ok ? "1" : "0", "msg", ok ? "" : "Not purchased", "fp", "", "pw", "", "status", ok ? "Success" : "Failure", "message", "");
        };
        routes.put("/getIsUserPurchasedDevPost", purchased);
        routes.put("/getIsUserPurchasedLibraryPost", purchased);

        // news
        routes.put(CL + "getLiveCategories", r -> cat.data.get("newsCategories"));
        // News lists come five per page; an empty lang matches every language, compared without
        // regard to case.
        routes.put("/getTopNews", r -> newsList(n -> newsLang(n, r.p("lang")), r.i("page", 0)));
        routes.put("/getCategoryArticlesbyPage", r -> newsList(n -> newsLang(n, r.p("lang")) && s(n, "cat").equals(r.p("cat")), r.i("page", 0)));
        routes.put("/getLanguages", r -> cat.data.get("newsLanguages"));
        routes.put("/getSourceFeeds", r -> {
            JsonObject src = cat.find("newsSources", "feedId", r.p("feedId"));
            return m("category", src == null ? new ArrayList<>() : src.get("category"));
        });
        // Filters by source feed and category together, both matched exactly.
        routes.put("/getLiveSource", r -> newsList(n -> s(n, "src_id").equals(r.p("feedId")) && s(n, "cat").equals(r.p("catId")), r.i("page", 0)));
        routes.put("/deleteFollowing", r -> {
            User u = byId(r.p("uuid"));
            if (u == null || r.p("keyword").isEmpty()) return m("status", "0");
            // status "1" adds the keyword or refreshes its date; any other value removes it.
            if (r.p("status").equals("1")) u.following.put(r.p("keyword"), String.valueOf(now()));
            else u.following.remove(r.p("keyword"));
            return m("status", "1");
        });

        routes.put("/sendNotificationSettings", r -> {
            if (r.p("os").isEmpty()) return m("status", "0");
            Map<String, String> settings = new LinkedHashMap<>();
            // Copies these 13 fields, with "" for any not sent, and replaces whatever the device
            // sent before.
            for (String k : new String[]{"reg_id", "timezone", "os", "visitor_country", "visitor_lang", "dt", "st_time",
                    "sel", "tim", "lmt", "bn", "uuid", "uid"}) {
                settings.put(k, r.p(k));
            }
            NOTIFICATION_SETTINGS.put(r.p("os"), settings);
            return m("status", "1");
        });

        // search
        routes.put(SA + "getAllArticles", r -> {
            String q = r.p("query");
            // Category and language filters come from JSON arrays only. Form values under these
            // names are ignored.
            Set<String> cats = jsonSet(r, "cat"), langs = jsonSet(r, "lang");
            List<Object> hits = new ArrayList<>();
            for (JsonObject a : cat.list("articles")) {
                JsonObject[] mi = cat.issue(s(a, "issueid"));
                // The query matches title, short description, body or magazine name, without
                // regard to case.
                if (!q.isEmpty() && !contains(s(a, "title") + " " + s(a, "short_desc") + " " + s(a, "body") + " " + s(mi[0], "magName"), q)) continue;
                if (!cats.isEmpty() && Collections.disjoint(cats, strings(mi[0], "cat"))) continue;
                if (!langs.isEmpty() && !langs.contains(s(mi[0], "lang"))) continue;
                if (!ageOk(mi[0], r.p("age_rating"))) continue;
                hits.add(m("magid", s(a, "magid"), "issueid", s(a, "issueid"), "issuename", s(mi[1], "editionName"), "objectID", s(a, "artid"),
                        "title", s(a, "title"), "pageno", s(a, "pgno"), "shortdesc", s(a, "short_desc"), "image", "", "cat", s(mi[0], "pcat"),
                        "date", s(mi[1], "editionPublished"), "magname", s(mi[0], "magName"), "lang", s(mi[0], "lang"),
                        "time_read", s(a, "time_read"), "total_pages", s(mi[1], "numberPages"), "agerate", s(mi[0], "ageRat"), "magcat", s(mi[0], "pcat")));
            }
            // Defaults to 50 hits per page, starting at page 0.
            int size = r.i("hitsPerPage", 50), page = r.i("page", 0);
            return m("hits", page(hits, page, size), "nbHits", hits.size(), "nbPages", pages(hits.size(), size), "page", page);
        });
        routes.put(SA + "getAllMagazines", r -> {
            String q = r.p("query");
            Set<String> cats = jsonSet(r, "cat"), langs = jsonSet(r, "lang");
            // Only a JSON boolean true turns on the gold-only filter.
            boolean goldOnly = r.json.has("gold") && r.json.get("gold").getAsBoolean();
            List<Object> hits = new ArrayList<>();
            for (JsonObject g : cat.list("magazines")) {
                if (!q.isEmpty() && !contains(s(g, "magName"), q)) continue;
                if (!cats.isEmpty() && Collections.disjoint(cats, strings(g, "cat"))) continue;
                if (!langs.isEmpty() && !langs.contains(s(g, "lang"))) continue;
                if (goldOnly && !s(g, "isGold").equals("1")) continue;
                if (!ageOk(g, r.p("age_rating"))) continue;
                hits.add(m("magName", s(g, "magName"), "imgPath", s(g, "imgPath"), "objectID", s(g, "objectID"), "isGold", Integer.parseInt(s(g, "isGold"))));
            }
            int size = r.i("hitsPerPage", 50), page = r.i("page", 0);
            return m("hits", page(hits, page, size), "nbHits", hits.size(), "nbPages", pages(hits.size(), size), "page", page);
        });
        routes.put(MSG + "getDiscoverPages", r -> {
            long t0 = System.nanoTime();
            String q = r.p("q");
            JsonObject lib = r.p("libID").isEmpty() ? null : cat.library(r.p("libID"));
            Map<String, List<Object>> pagesByIssue = new LinkedHashMap<>();
            for (JsonObject a : cat.list("articles")) {
                JsonObject mag = cat.magazine(s(a, "magid"));
                // An empty query gives no hits at all. A page matches on its title or body.
                if (q.isEmpty() || !contains(s(a, "title") + " " + s(a, "body"), q)) continue;
                if (lib != null && !strings(lib, "magazines").contains(s(a, "magid"))) continue;
                if (!ageOk(mag, r.p("age_rating"))) continue;
                pagesByIssue.computeIfAbsent(s(a, "issueid"), k -> new ArrayList<>())
                        .add(m("page", s(a, "pgno"), "_highLight", highlight(s(a, "title") + " " + s(a, "body").replaceAll("<[^>]+>", " "), q)));
            }
            List<Object> hits = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : pagesByIssue.entrySet()) {
                JsonObject[] mi = cat.issue(e.getKey());
                String mid = s(mi[0], "objectID");
                // Issues appear in the order their first matching article has in the catalogue.
                // _score is the number of matching pages in the issue.
                hits.add(m("_score", e.getValue().size(), "fIn", 1,
                        "issue", m("img", "/covers/" + e.getKey() + ".jpg", "iss_date", epoch(s(mi[1], "editionPublished")), "iss_id", e.getKey(),
                                "iss_name", s(mi[1], "editionName"), "issTlPg", s(mi[1], "numberPages"), "magId", mid),
                        "magDetails", m("img", s(mi[0], "imgPath"), "magId", mid, "magName", s(mi[0], "magName"),
                                "slug", s(mi[0], "magName").toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]+", "-")),
                        "pages", e.getValue()));
            }
            // Uses l for page size and p for page; took is the handler's own time in milliseconds.
            int size = r.i("l", 50), page = r.i("p", 0);
            return m("hits", page(hits, page, size), "nbPages", pages(hits.size(), size), "page", page, "query", q,
                    "took", (System.nanoTime() - t0) / 1000000, "total", hits.size());
        });

        // community
        routes.put("/getPosts", r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject p : cat.list("posts")) {
                String author = member(s(p, "usrid"));
                // Posts by a card holder who has not signed in yet, or deleted in the app, are
                // skipped. post_uid keeps only that member's posts.
                if (author.isEmpty() || deletedPosts.contains(s(p, "postid")) || (!r.p("post_uid").isEmpty() && !author.equals(r.p("post_uid")))) continue;
                out.add(post(p, r.p("uid")));
            }
            // The app's page is 1-based, so page 1 gives posts 0 to 29.
            return m("post", page(out, r.i("page", 1) - 1, 30));
        });
        routes.put("/getPostDetails", r -> {
            JsonObject p = cat.find("posts", "postid", r.p("postid"));
            // A missing, deleted or unnamed post comes back as one item with status "0".
            if (p == null || deletedPosts.contains(r.p("postid")) || member(s(p, "usrid")).isEmpty()) return m("post", Collections.singletonList(m("status", "0")));
            return m("post", Collections.singletonList(post(p, r.p("uid"))));
        });
        routes.put("/communityUserProfile", r -> {
            JsonObject prof = cat.find("profiles", "usrid", r.p("uid"));
            User u = prof == null ? byId(r.p("uid")) : null;
            if (prof == null && u == null) return new ArrayList<>();
            String id = r.p("uid");
            int followers = 0, following = 0;
            // Counts over app follows and catalogue follows together: an edge ending in ">id" is a
            // follower and one starting "id>" is a follow.
            for (String f : follows()) {
                if (f.endsWith(">" + id)) followers++;
                if (f.startsWith(id + ">")) following++;
            }
            return Collections.singletonList(m("name", prof != null ? s(prof, "name") : u.name, "image", prof != null ? s(prof, "image") : "",
                    "followercount", String.valueOf(followers), "following", String.valueOf(following),
                    "isfollow", follows().contains(r.p("viewer") + ">" + id) ? "1" : "0"));
        });
        routes.put("/usrFollow", r -> {
            String edge = r.p("uid") + ">" + r.p("target_id");
            if (r.p("target_id").isEmpty() || r.p("uid").isEmpty()) return m("status", "Failure");
            // Unfollowing also records the edge in unfollows, so a matching catalogue edge
            // disappears from follows().
            if (r.p("action").equals("2")) { communityFollows.remove(edge); unfollows.add(edge); }
            else { communityFollows.add(edge); unfollows.remove(edge); }
            return m("status", "Success");
        });
        routes.put("/deletePost", r -> {
            JsonObject p = cat.find("posts", "postid", r.p("postid"));
            // Only the post's author can delete it, and a second delete fails because the id is
            // already in the set.
            if (p == null || !member(s(p, "usrid")).equals(r.p("uid")) || !deletedPosts.add(r.p("postid"))) return m("status", "Failure");
            return m("status", "Success");
        });
        routes.put("/usrAction", r -> {
            JsonObject p = cat.find("posts", "postid", r.p("post_id"));
            if (p == null) return m("statuscode", "0", "likecount", "0");
            Set<String> set = likes.computeIfAbsent(r.p("post_id"), k -> ConcurrentHashMap.newKeySet());
            String who = r.p("liked_user_id").isEmpty() ? r.p("uid") : r.p("liked_user_id");
            // Toggles the like: a second call by the same user removes it. liked_user_id is used
            // when sent, else uid.
            if (!set.add(who)) set.remove(who);
            // The count adds the catalogue's likedBy list to the likes made in the app.
            return m("statuscode", "1", "likecount", String.valueOf(strings(p, "likedBy").size() + set.size()));
        });
        routes.put("/getPostLikes", r -> {
            JsonObject p = cat.find("posts", "postid", r.p("postid"));
            List<String> ids = p == null ? new ArrayList<>() : strings(p, "likedBy");
            // Catalogue likers come first, then those made in the app.
            ids.addAll(likes.getOrDefault(r.p("postid"), Collections.emptySet()));
            return people(ids);
        });
        routes.put("/getUserFollowers", r -> {
            boolean following = r.p("type").equals("following");
            List<String> ids = new ArrayList<>();
            for (String f : follows()) {
                String[] edge = f.split(">", 2);
                // type "following" lists whom uid follows; any other type lists who follows uid.
                if (edge[following ? 0 : 1].equals(r.p("uid"))) ids.add(edge[following ? 1 : 0]);
            }
            return people(ids);
        });
        routes.put(CL + "addFbFrnd", r -> {
            if (r.p("uuid").isEmpty()) return m("status", "Failure");
            fbFriends.put(r.p("uuid"), r.p("friends"));
            return m("status", "Success");
        });

        // saved articles
        routes.put(UM + "getUserSavedArticles", r -> {
            User u = user(r, "uid");
            return m("msg", u == null ? new ArrayList<>() : u.saved);
        });
        routes.put(UM + "deleteArticle", r -> {
            User u = user(r, "uid");
            // Deletes every saved article with this id and fails when there was none.
            if (u == null || !u.saved.removeIf(a -> r.p("artid").equals(a.get("artid")))) return m("status", "Failure");
            return m("status", "Success");
        });

        // ads, geofence, feedback
        Handler ads = r -> {
            List<Object> out = new ArrayList<>();
            for (JsonObject a : cat.list("ads")) {
                if (!s(a, "mid").equals(r.p("mid"))) continue;
                // path and thumb both point at the campaign's zip.
                out.add(m("campid", s(a, "campid"), "aid", s(a, "aid"), "interid", s(a, "interid"), "page", s(a, "page"),
                        "path", r.base + "/files/ads/" + s(a, "campid") + ".zip", "thumb", r.base + "/files/ads/" + s(a, "campid") + ".zip",
                        "title", s(a, "title"), "type", s(a, "type"), "pread", s(a, "pread"), "adafter", s(a, "adafter")));
            }
            return m("interactives", out);
        };
        routes.put("/getAdCampaign", ads);
        routes.put("/getAdCampaignDev", ads);
        routes.put(MS + "trackAdCampaign", r -> {
            adViews.merge(r.p("campid"), 1, Integer::sum);
            return m("status", "1");
        });
        Handler geo = r -> {
            // Reads the longitude from "lng", whereas the V8 zone calls read it from "long".
            JsonObject lib = zoneAt(r.p("lat"), r.p("lng"));
            return m("data", lib == null ? new ArrayList<>() : Collections.singletonList(m("libid", s(lib, "libid"), "libname", s(lib, "libname"))));
        };
        routes.put(LB + "getGeoFence", geo);
        routes.put(LB + "getTcsGeoFence", geo);
        routes.put(CL + "postUserFeedback", r -> {
            if (r.p("message").trim().isEmpty()) return m("status", "0", "message", "Please write a message");
            // Keeps a copy of every parameter the call sent.
            Map<String, String> f = new LinkedHashMap<>(r.p);
            feedback.add(f);
            return m("status", "1", "message", "Thank you for your feedback", "user_id", r.p("user_id"));
        });

        // Added last, so a bookmark path equal to an earlier key would replace that handler.
        bookmarkRoutes();
    }

    /** Account fields a sign-in call carries. */
    static void account(User u, Req r) {
        // Only non-empty values overwrite. The guest flag is always cleared, since every caller is
        // a named sign-in.
        if (!r.p("cc").isEmpty()) u.cc = r.p("cc");
        if (!r.p("udid").isEmpty()) u.udid = r.p("udid");
        if (!r.p("name").isEmpty()) u.name = r.p("name");
        u.guest = false;
    }

    Set<String> jsonSet(Req r, String k) {
        Set<String> out = new LinkedHashSet<>();
        JsonElement e = r.json.get(k);
        // Only a JSON array counts; each element is read with getAsString.
        if (e != null && e.isJsonArray()) for (JsonElement x : e.getAsJsonArray()) out.add(x.getAsString());
        return out;
    }

    static String highlight(String text, String q) {
        int i = text.toLowerCase(Locale.ROOT).indexOf(q.toLowerCase(Locale.ROOT));
        int from = Math.max(0, i - 40), to = Math.min(text.length(), i + q.length() + 40);
        // Up to 40 characters either side of the first match, keeping its original case: "The
        // quick brown fox" with "QUICK" gives "The <em>quick</em> brown fox". Callers check for a
        // match first.
        return text.substring(from, i) + "<em>" + text.substring(i, i + q.length()) + "</em>" + text.substring(i + q.length(), to);
    }

    static boolean newsLang(JsonObject n, String lang) {
        return lang.isEmpty() || s(n, "lang").equalsIgnoreCase(lang);
    }

    Map<String, Object> newsList(java.util.function.Predicate<JsonObject> keep, int page) {
        List<Object> all = new ArrayList<>();
        for (JsonObject n : cat.list("news")) {
            if (!keep.test(n)) continue;
            all.add(m("artid", s(n, "artid"), "title", s(n, "title"), "thumb", "", "date", s(n, "date"), "addeddate", s(n, "addeddate"),
                    "src_id", s(n, "src_id"), "srcname", s(n, "srcname"), "url", "news/" + s(n, "artid") + ".json", "aType", "0"));
        }
        int size = 5;
        return m("articles", page(all, page, size), "next", (page + 1) * size < all.size() ? "1" : "0");
    }

    Object newsDetail(String src, String artid) {
        JsonObject n = cat.find("news", "artid", artid);
        // Returns null, and so a 404, when the id is unknown or belongs to another source.
        if (n == null || !s(n, "src_id").equals(src)) return null;
        return m("detail", Collections.singletonList(m("headline", s(n, "title"), "addeddate", s(n, "addeddate"), "srcname", s(n, "srcname"),
                "highres", "", "body", s(n, "body"), "weburl", s(n, "weburl"))));
    }

    Object articleDetail(String artid, Req r) {
        JsonObject a = cat.article(artid);
        if (a == null) return null;
        JsonObject[] mi = cat.issue(s(a, "issueid"));
        String mid = s(a, "magid"), iid = s(a, "issueid");
        // Built from the catalogue article each time, with its keywords joined by commas.
        return m("articleID", artid, "magazineID", mid, "issueID", iid, "magazineName", s(mi[0], "magName"),
                "issueName", s(mi[1], "editionName"), "title", s(a, "title"), "shortDesc", s(a, "short_desc"),
                "articleContent", s(a, "body"), "magzTitle", s(a, "title"), "magzByline", s(a, "byline"),
                "coverImage", "", "artCover", "", "thumb", "", "prefimg", "", "prefimgwidth", "0", "prefimgheight", "0",
                "keywords", String.join(",", strings(a, "keywords")), "country", "", "langcode", s(mi[0], "lang"),
                "start", s(a, "pgno"), "flag", "1", "shoppable", "0", "isFree", "0",
                "url", "/articles/" + mid + "/" + iid + "/" + artid + "/" + artid + ".json");
    }

    Object issuePage(String mid, String iid, int n) {
        JsonObject[] mi = cat.issue(iid);
        // Null unless the issue belongs to this magazine and the page is between 1 and its page
        // count.
        if (mi == null || !s(mi[0], "objectID").equals(mid) || n < 1 || n > Integer.parseInt(s(mi[1], "numberPages"))) return null;
        JsonObject links = mi[1].getAsJsonObject("pageLinks");
        // Links for the page come from pageLinks under the page number as text, and none when the
        // issue has no such map.
        return new Blob(Catalogue.pagePdf(s(mi[1], "editionName"), "Page " + n, links == null ? new ArrayList<>() : strings(links, String.valueOf(n))), "application/pdf");
    }

    /**
     * A member named in the catalogue's posts and follows: a profile's id as it is, or
     * "card:<libid>:<card>" for that library card's holder, by their uuid as the app keeps it after
     * a card sign-in (encrypted), "" before they signed in.
     */
    String member(String key) {
        if (!key.startsWith("card:")) return key;
        synchronized (users) {
            // Gives the card holder's uuid encrypted, the form the app keeps after a card sign-in.
            for (User u : users) if (key.equals(u.type)) return encrypt(u.uuid);
        }
        return "";
    }

    /** The follows made in the app, and the catalogue's among members that can be named and not unfollowed in the app. */
    Set<String> follows() {
        Set<String> out = new LinkedHashSet<>(communityFollows);
        for (JsonObject f : cat.list("follows")) {
            String from = member(s(f, "from")), to = member(s(f, "to"));
            // A catalogue edge is shown only when both ends resolve to a member and the app has
            // not unfollowed it.
            if (!from.isEmpty() && !to.isEmpty() && !unfollows.contains(from + ">" + to)) out.add(from + ">" + to);
        }
        return out;
    }

    /** The community members among these ids, by their profile or account name. */
    List<Object> people(List<String> ids) {
        List<Object> out = new ArrayList<>();
        for (String id : ids) {
            JsonObject prof = cat.find("profiles", "usrid", id);
            User u = prof == null ? byId(id) : null;
            // Ids with neither a profile nor an account are dropped, so the list can be shorter
            // than the ids given.
            if (prof != null || u != null) out.add(m("name", prof != null ? s(prof, "name") : u.name, "image", prof != null ? s(prof, "image") : ""));
        }
        return out;
    }

    Map<String, Object> post(JsonObject p, String viewer) {
        Set<String> set = likes.getOrDefault(s(p, "postid"), Collections.emptySet());
        // usrid is resolved with member, so a post by a card holder shows their encrypted uuid.
        return m("status", "1", "postid", s(p, "postid"), "usrid", member(s(p, "usrid")), "usrname", s(p, "usrname"), "usrimg", s(p, "usrimg"),
                "title", s(p, "title"), "image", s(p, "image"), "width", s(p, "width"), "height", s(p, "height"), "url", s(p, "url"),
                "magid", s(p, "magid"), "issid", s(p, "issid"), "posttype", s(p, "posttype"),
                "likes", String.valueOf(strings(p, "likedBy").size() + set.size()), "isLiked", set.contains(viewer) ? "1" : "0",
                "comments", String.valueOf(strings(p, "comments").size()), "shares", s(p, "shares"), "added", s(p, "added"));
    }

    // ---------------------------------------------------------------- BookmarkWebService routes

    void bookmarkRoutes() {
        routes.put(UL + "getBookmarks", r -> {
            User u = user(r, "uid", "uuid");
            // Returns the stored list itself, in the order the bookmarks were added.
            return u == null ? new ArrayList<>() : u.bookmarks;
        });
        routes.put(UL + "addBookmark", r -> {
            User u = user(r, "uid", "uuid");
            // A bookmark needs a known issue. The magazine id is stored as sent.
            if (u == null || cat.issue(r.p("iss_id")) == null) return m("status", "Failure");
            // Takes its id from the same counter as users and clippings.
            String id = String.valueOf(ids.incrementAndGet());
            u.bookmarks.add(m("uid", u.uuid, "id", id, "mid", r.p("mid"), "iss_id", r.p("iss_id"), "pi", r.p("pi"), "it", r.p("it"),
                    "bp", r.p("bp"), "bt", r.p("bt"), "tit", r.p("tit"), "ft", r.p("ft"), "bd", String.valueOf(now())));
            u.bkLud = now();
            return m("status", "Success", "msg", m("id", id));
        });
        routes.put(UL + "deleteBookmark", r -> {
            User u = user(r, "uid", "uuid");
            // Removes by id, or when no id is sent, by issue and page together.
            if (u == null || !u.bookmarks.removeIf(b -> b.get("id").equals(r.p("id"))
                    || (r.p("id").isEmpty() && b.get("iss_id").equals(r.p("iss_id")) && b.get("pi").equals(r.p("pi"))))) return m("status", "Failure");
            u.bkLud = now();
            return m("status", "Success");
        });
        routes.put(UL + "addClip", r -> {
            User u = user(r, "uid", "uuid");
            // The image must come as a multipart file part named "image".
            byte[] img = r.files.get("image");
            if (u == null || img == null) return m("status", "Failure");
            String cid = String.valueOf(ids.incrementAndGet());
            clipImages.put(cid, img);
            // The URL puts magazine and issue in the path, but route serves the image by the
            // clipping id alone.
            u.clippings.add(m("cid", cid, "mid", r.p("mag_id"), "iid", r.p("issue_id"), "page", r.p("page"), "title", r.p("title"),
                    "url", r.base + "/app/clip/" + r.p("mag_id") + "/" + r.p("issue_id") + "/" + cid + ".jpg", "date", String.valueOf(now())));
            u.clipLud = now();
            return m("status", "Success", "cid", cid, "clip_id", cid);
        });
        routes.put(UL + "deleteClippings", r -> {
            User u = user(r, "uid", "uuid");
            if (u == null || !u.clippings.removeIf(c -> c.get("cid").equals(r.p("cid")))) return m("status", "Failure");
            // The stored image goes only once a clipping was removed, so a wrong id leaves every
            // image in place.
            clipImages.remove(r.p("cid"));
            u.clipLud = now();
            return m("status", "Success");
        });
        routes.put(UL + "getFavourites", r -> {
            User u = user(r, "uid", "uuid");
            if (u == null) return new ArrayList<>();
            // Wrapped as one item holding the magazine ids and the last change time.
            return Collections.singletonList(m("mid", m("values", new ArrayList<>(u.favourites)), "lud", String.valueOf(u.favLud)));
        });
        routes.put(UL + "addFavourite", r -> {
            User u = user(r, "uid", "uuid");
            if (u == null || cat.magazine(r.p("mid")) == null) return m("status", "Failure");
            // Action "2" or "remove" removes the favourite; any other value adds it.
            if (r.p("action").equals("2") || r.p("action").equals("remove")) u.favourites.remove(r.p("mid"));
            else u.favourites.add(r.p("mid"));
            u.favLud = now();
            return m("status", "Success");
        });
        routes.put(UL + "getFollowing", r -> {
            User u = user(r, "uid", "uuid");
            List<Object> out = new ArrayList<>();
            if (u != null) u.following.forEach((k, v) -> out.add(m("keyword", k, "adate", v, "uid", u.uuid)));
            return out;
        });
        Handler bought = r -> {
            User u = user(r, "uid", "uuid");
            List<Object> out = new ArrayList<>();
            if (u == null) return out;
            boolean subsOnly = r.path.endsWith("getSubscribedMagazines");
            synchronized (purchases) {
                for (Map<String, String> p : purchases) {
                    // Matches purchases by numeric userId only, and the subscribed path keeps only
                    // subscriptions.
                    if (!u.userId.equals(p.get("uid")) || (subsOnly && !"sub".equals(p.get("kind")))) continue;
                    // Only issue and subscription purchases are listed; gold and family are left
                    // out.
                    if (!"issue".equals(p.get("kind")) && !"sub".equals(p.get("kind"))) continue;
                    out.add(m("mid", p.get("mid"), "cids", p.getOrDefault("issue_id", ""), "type", p.get("kind"),
                            "until", p.getOrDefault("until", "")));
                }
            }
            return out;
        };
        routes.put(UL + "getPurchasedMagazines", bought);
        routes.put(UL + "getSubscribedMagazines", bought);
        routes.put(UL + "submitOrderIds", r -> m("status", user(r, "uid", "uuid") == null ? "Failure" : "Success"));
        Handler gold = r -> {
            User u = user(r, "uid", "uuid");
            // Gold magazines are listed only when owns finds a matching purchase for the user;
            // otherwise the list is empty.
            if (u == null || !owns(u, "", "")) return new ArrayList<>();
            List<String> mids = new ArrayList<>();
            for (JsonObject g : cat.list("magazines")) if (s(g, "isGold").equals("1")) mids.add(s(g, "objectID"));
            return Collections.singletonList(m("mids", String.join(",", mids)));
        };
        routes.put(UL + "getMagGold", gold);
        routes.put(UL + "fetchMagGold", gold);
        routes.put(UL + "updateInterests", r -> {
            User u = user(r, "uid", "uuid");
            if (u == null) return m("status", "Failure");
            u.interests.clear();
            // Replaces the interests with cids when sent, else with cat.
            u.interests.addAll(csv(r.p("cids").isEmpty() ? r.p("cat") : r.p("cids")));
            return m("status", "Success");
        });
    }
}
