// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: a small HTTP server on 127.0.0.1 that keeps the workbooks of
// stubs/seed.json in memory and answers the Graph-shaped calls the driver makes (under /v1.0/) and
// the sign-in calls (under /{tenant}/, see SignIn).
//
// Access rules: every /v1.0/ call needs "Authorization: Bearer <token>". The start token (token(),
// printed by main) is always accepted, reads and writes every tenant's data, and acts as the
// seed's first user for "me". A token issued by the sign-in stand-in reads only the data of the
// tenant it was issued for (drives, sites, items); so the external tenant's shared workbook is
// listed in sharedWithMe for its home-tenant user, but its worksheets answer 403 accessDenied
// unless the call carries the start token or a token issued at that tenant's token endpoint (a
// guest user's refresh token, or the app's client credentials there).
//
// Settings (system properties): graphstub.seed (seed path), graphstub.token (fixed start token),
// graphstub.pageSize, graphstub.throttle ("N/S": more than N workbook calls to one workbook within S
// seconds answer 429 with Retry-After; the seed's "throttle" has the same form; empty = off),
// graphstub.maxCells (largest range a GET may return, default 500000), graphstub.tokenLifetime
// (seconds, default 3600), graphstub.log=true (one line per request on stderr).
package stubs;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Instant;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GraphStub {

    /** An error answer: {"error":{"code":..,"message":..}} with an HTTP status. */
    static final class GraphError extends RuntimeException {
        final int status;
        final String code;
        int retryAfter;

        GraphError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One Graph request: decoded path segments after /v1.0/, query, body and caller. */
    static final class Req {
        String method, rawPath, rawQuery;
        List<String> segs;
        Map<String, String> query;
        JSONObject body;
        SignIn.Grant who;
        int status = 200;
    }

    private static final Pattern SEARCH = Pattern.compile("(?i)search\\(q='(.*)'\\)");
    private static final Pattern RANGE = Pattern.compile("(?i)range\\(address='(.*)'\\)");
    private static final Pattern USED = Pattern.compile("(?i)usedrange(\\(valuesonly=(true|false)\\))?");

    final Store store;
    final SignIn signIn;
    private final HttpServer server;
    private final ExecutorService pool;
    private final String token;
    private final String endpoint;
    private final int maxCells = Integer.getInteger("graphstub.maxCells", 500000);
    private final boolean log = Boolean.getBoolean("graphstub.log");
    private final Map<String, ArrayDeque<Long>> hits = new HashMap<>();
    private int throttleRequests;
    private int throttleSeconds;

    private GraphStub(int port, Store store) throws IOException {
        this.store = store;
        store.pageSize = Integer.getInteger("graphstub.pageSize", store.pageSize);
        String throttle = System.getProperty("graphstub.throttle", store.throttle);
        if (throttle != null && throttle.matches("\\d+/\\d+")) {
            String[] p = throttle.split("/");
            setThrottle(Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        }
        this.token = System.getProperty("graphstub.token", "start-" + randomId(18));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newFixedThreadPool(8, r -> {
            Thread t = new Thread(r, "graph-stub");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(pool);
        endpoint = "http://127.0.0.1:" + server.getAddress().getPort();
        signIn = new SignIn(this);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts on the port (0 = a free one) with the seed found by locateSeed(). */
    public static GraphStub start(int port) {
        return start(port, locateSeed());
    }

    public static GraphStub start(int port, Path seed) {
        try {
            return new GraphStub(port, Store.load(new JSONObject(Files.readString(seed))));
        } catch (IOException e) {
            throw new IllegalStateException("cannot start the stand-in service: " + e.getMessage(), e);
        }
    }

    /** graphstub.seed, else stubs/seed.json under the working directory or the project root. */
    static Path locateSeed() {
        String prop = System.getProperty("graphstub.seed");
        if (prop != null) {
            return Path.of(prop);
        }
        Path here = Path.of("stubs", "seed.json");
        if (Files.exists(here)) {
            return here;
        }
        try {
            // target/test-classes -> project root
            Path classes = Path.of(GraphStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path p = classes.getParent().getParent().resolve("stubs").resolve("seed.json");
            if (Files.exists(p)) {
                return p;
            }
        } catch (Exception ignored) {
            // fall through
        }
        throw new IllegalStateException("stubs/seed.json not found; set -Dgraphstub.seed=<path>");
    }

    public String endpoint() {
        return endpoint;
    }

    public String token() {
        return token;
    }

    public void stop() {
        server.stop(0);
        pool.shutdownNow();
    }

    /** More than requests calls to one workbook within seconds answer 429; 0 turns it off. */
    public synchronized void setThrottle(int requests, int seconds) {
        throttleRequests = requests;
        throttleSeconds = seconds;
        hits.clear();
    }

    public static void main(String[] args) throws Exception {
        int port = 0;
        boolean shell = true;
        for (String a : args) {
            if (a.equals("--no-shell")) {
                shell = false;
            } else {
                port = Integer.parseInt(a);
            }
        }
        GraphStub stub = start(port);
        System.setProperty("excelonline.endpoint", stub.endpoint());
        System.out.println("Stand-in service: " + stub.endpoint());
        System.out.println("Start token:      " + stub.token());
        if (!shell) {
            System.out.println("Serving until stopped (Ctrl-C).");
            Thread.currentThread().join();
            return;
        }
        sqlline.SqlLine.main(new String[] {
            "-d", "cdata.jdbc.excelonline.ExcelOnlineDriver",
            "-u", "jdbc:excelonline:OAuthAccessToken=" + stub.token() + ";",
            "-n", "", "-p", ""});
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            List<String> segs = segments(ex.getRequestURI().getRawPath());
            if (!segs.isEmpty() && segs.get(0).equalsIgnoreCase("v1.0")) {
                Req r = new Req();
                r.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
                r.rawPath = ex.getRequestURI().getRawPath();
                r.rawQuery = ex.getRequestURI().getRawQuery();
                r.segs = segs.subList(1, segs.size());
                r.query = parseQuery(r.rawQuery);
                r.who = signIn.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                r.body = readJson(ex);
                JSONObject out;
                synchronized (this) {
                    out = graph(r);
                }
                status = out == null ? 204 : r.status;
                send(ex, status, out);
            } else {
                synchronized (this) {
                    status = signIn.handle(ex, segs);
                }
            }
        } catch (GraphError e) {
            status = e.status;
            if (e.retryAfter > 0) {
                ex.getResponseHeaders().set("Retry-After", Integer.toString(e.retryAfter));
            }
            if (e.status == 401) {
                ex.getResponseHeaders().set("WWW-Authenticate", "Bearer error=\"invalid_token\"");
            }
            send(ex, status, errorJson(e.code, e.getMessage()));
        } catch (SignIn.OAuthError e) {
            status = e.status;
            send(ex, status, new JSONObject().put("error", e.error).put("error_description", e.getMessage()));
        } catch (RuntimeException e) {
            send(ex, status, errorJson("generalException", String.valueOf(e)));
        } finally {
            if (log) {
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
    }

    static JSONObject errorJson(String code, String message) {
        return new JSONObject().put("error", new JSONObject().put("code", code).put("message", message)
                .put("innerError", new JSONObject().put("date", Instant.now().toString())
                        .put("request-id", UUID.randomUUID().toString())));
    }

    static void send(HttpExchange ex, int status, JSONObject body) throws IOException {
        if (body == null) {
            ex.sendResponseHeaders(status, -1);
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static JSONObject readJson(HttpExchange ex) throws IOException {
        String text = readBody(ex).trim();
        if (text.isEmpty()) {
            return new JSONObject();
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            throw new GraphError(400, "BadRequest", "Unable to read JSON request payload: " + e.getMessage());
        }
    }

    /** Splits a raw path into percent-decoded segments ('+' stays '+'). */
    static List<String> segments(String rawPath) {
        List<String> out = new ArrayList<>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                out.add(URLDecoder.decode(s.replace("+", "%2B"), StandardCharsets.UTF_8));
            }
        }
        return out;
    }

    /** Query or form text to a map with lower-case keys. */
    static Map<String, String> parseQuery(String raw) {
        Map<String, String> out = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return out;
        }
        for (String part : raw.split("&")) {
            int eq = part.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? part : part.substring(0, eq), StandardCharsets.UTF_8);
            String v = eq < 0 ? "" : URLDecoder.decode(part.substring(eq + 1), StandardCharsets.UTF_8);
            out.put(k.toLowerCase(Locale.ROOT), v);
        }
        return out;
    }

    static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    // ---- ids ----

    /** Drive ids look like "b!" followed by letters, digits, '-' or '_'. */
    static boolean validDriveId(String id) {
        return id.matches("b![A-Za-z0-9_-]+");
    }

    /** Item ids are 34 letters or digits. */
    static boolean validItemId(String id) {
        return id.matches("[A-Za-z0-9]{34}");
    }

    static GraphError malformed() {
        return new GraphError(400, "invalidRequest", "Provided identifier is malformed - id is not valid");
    }

    static GraphError notFound(String what) {
        return new GraphError(404, "itemNotFound", "The resource could not be found: " + what);
    }

    static GraphError badSegment(String seg) {
        return new GraphError(400, "BadRequest", "Resource not found for the segment '" + seg + "'.");
    }

    private static void only(Req r, String method) {
        if (!r.method.equals(method)) {
            throw new GraphError(405, "BadRequest", "The " + r.method + " method is not allowed here.");
        }
    }

    private static boolean is(List<String> s, int i, String name) {
        return s.size() > i && s.get(i).equalsIgnoreCase(name);
    }

    private static boolean expands(Req r, String what) {
        String e = r.query.getOrDefault("expand", r.query.getOrDefault("$expand", ""));
        return e.toLowerCase(Locale.ROOT).contains(what);
    }

    private void canAccess(Req r, Store.Tenant t) {
        if (r.who.tenant() != null && r.who.tenant() != t) {
            throw new GraphError(403, "accessDenied", "Access denied");
        }
    }

    private Store.Tenant tenantOf(Req r) {
        return r.who.tenant() != null ? r.who.tenant() : store.tenants.get(0);
    }

    // ---- paging ----

    /** One page of a list; "@odata.nextLink" points back here with $skiptoken = next offset. */
    private JSONObject page(Req r, List<JSONObject> all) {
        only(r, "GET");
        int size = store.pageSize;
        int skip;
        try {
            if (r.query.containsKey("$top")) {
                size = Math.max(1, Math.min(size, Integer.parseInt(r.query.get("$top"))));
            }
            skip = Integer.parseInt(r.query.getOrDefault("$skiptoken", "0"));
        } catch (NumberFormatException e) {
            throw new GraphError(400, "BadRequest", "Invalid $top or $skiptoken value.");
        }
        if (skip < 0 || skip > all.size()) {
            throw new GraphError(400, "BadRequest", "Invalid $skiptoken value.");
        }
        JSONObject out = new JSONObject().put("value", new JSONArray(all.subList(skip, Math.min(all.size(), skip + size))));
        if (skip + size < all.size()) {
            StringBuilder q = new StringBuilder();
            if (r.rawQuery != null) {
                for (String part : r.rawQuery.split("&")) {
                    String k = URLDecoder.decode(part.split("=", 2)[0], StandardCharsets.UTF_8);
                    if (!part.isEmpty() && !k.equalsIgnoreCase("$skiptoken")) {
                        q.append(part).append('&');
                    }
                }
            }
            out.put("@odata.nextLink", endpoint + r.rawPath + "?" + q + "$skiptoken=" + (skip + size));
        }
        return out;
    }

    // ---- throttling ----

    private synchronized void throttle(String key) {
        if (throttleRequests <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long window = throttleSeconds * 1000L;
        ArrayDeque<Long> q = hits.computeIfAbsent(key, k -> new ArrayDeque<>());
        while (!q.isEmpty() && q.peekFirst() <= now - window) {
            q.pollFirst();
        }
        if (q.size() >= throttleRequests) {
            GraphError e = new GraphError(429, "TooManyRequests",
                    "Too many requests to this workbook; retry after the given delay.");
            e.retryAfter = (int) Math.max(1, (q.peekFirst() + window - now + 999) / 1000);
            throw e;
        }
        q.addLast(now);
    }

    // ---- Graph routes ----

    private JSONObject graph(Req r) {
        List<String> s = r.segs;
        if (s.isEmpty()) {
            throw badSegment("v1.0");
        }
        String head = s.get(0).toLowerCase(Locale.ROOT);
        switch (head) {
            case "me": {
                Store.User me = r.who.user();
                if (me == null) {
                    throw new GraphError(400, "BadRequest", "/me request is only valid with delegated authentication flow.");
                }
                if (s.size() == 1) {
                    only(r, "GET");
                    return Store.userJson(me);
                }
                if (!is(s, 1, "drive")) {
                    throw badSegment(s.get(1));
                }
                return driveRoutes(r, personalDrive(me), s.subList(2, s.size()));
            }
            case "drive":
                return driveRoutes(r, defaultDrive(r), s.subList(1, s.size()));
            case "users": {
                Store.User u = s.size() > 1 ? store.user(s.get(1)) : null;
                if (u == null || (r.who.tenant() != null && r.who.tenant() != u.tenant())) {
                    throw notFound("user " + (s.size() > 1 ? s.get(1) : ""));
                }
                if (s.size() == 2) {
                    only(r, "GET");
                    return Store.userJson(u);
                }
                if (!is(s, 2, "drive")) {
                    throw badSegment(s.get(2));
                }
                return driveRoutes(r, personalDrive(u), s.subList(3, s.size()));
            }
            case "drives": {
                if (s.size() < 2) {
                    throw badSegment("drives");
                }
                if (!validDriveId(s.get(1))) {
                    throw malformed();
                }
                Store.Drive d = store.drive(s.get(1));
                if (d == null) {
                    throw notFound("drive " + s.get(1));
                }
                return driveRoutes(r, d, s.subList(2, s.size()));
            }
            case "sites":
                return siteRoutes(r, s);
            default:
                // "{clientId}/drive": the app's default drive
                if (store.app(s.get(0)) != null && is(s, 1, "drive")) {
                    return driveRoutes(r, defaultDrive(r), s.subList(2, s.size()));
                }
                throw badSegment(s.get(0));
        }
    }

    private Store.Drive personalDrive(Store.User u) {
        Store.Drive d = store.personalDrive(u);
        if (d == null) {
            throw notFound("drive of " + u.upn());
        }
        return d;
    }

    /** "drive": the caller's own drive, or for an app token its tenant's root site library. */
    private Store.Drive defaultDrive(Req r) {
        if (r.who.user() != null) {
            return personalDrive(r.who.user());
        }
        Store.Site root = store.siteByPath(tenantOf(r), "/");
        List<Store.Drive> ds = root == null ? List.of() : store.siteDrives(root);
        if (ds.isEmpty()) {
            throw notFound("drive of the root site");
        }
        return ds.get(0);
    }

    private JSONObject driveRoutes(Req r, Store.Drive d, List<String> rest) {
        canAccess(r, d.tenant);
        if (rest.isEmpty()) {
            only(r, "GET");
            return Store.driveJson(d, expands(r, "list"));
        }
        if (is(rest, 0, "root") && rest.size() == 2) {
            Matcher m = SEARCH.matcher(rest.get(1));
            if (!m.matches()) {
                throw badSegment(rest.get(1));
            }
            String q = m.group(1).replace("''", "'").toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (Store.Item i : d.items) {
                if (i.name.toLowerCase(Locale.ROOT).contains(q)) {
                    found.add(Store.itemJson(i));
                }
            }
            return page(r, found);
        }
        if (is(rest, 0, "sharedWithMe") && rest.size() == 1) {
            if (d.owner == null) {
                throw new GraphError(400, "BadRequest", "sharedWithMe is only served for a user's drive.");
            }
            boolean external = "true".equalsIgnoreCase(r.query.get("allowexternal"));
            List<JSONObject> found = new ArrayList<>();
            for (Store.Share sh : store.shares) {
                if (sh.with() == d.owner && (external || sh.item().drive.tenant == d.owner.tenant())) {
                    found.add(Store.sharedJson(sh));
                }
            }
            return page(r, found);
        }
        if (is(rest, 0, "items") && rest.size() >= 2) {
            if (!validItemId(rest.get(1))) {
                throw malformed();
            }
            Store.Item item = null;
            for (Store.Item i : d.items) {
                item = i.id.equalsIgnoreCase(rest.get(1)) ? i : item;
            }
            if (item == null) {
                throw notFound("item " + rest.get(1));
            }
            if (rest.size() == 2) {
                only(r, "GET");
                return Store.itemJson(item);
            }
            if (!is(rest, 2, "workbook")) {
                throw badSegment(rest.get(2));
            }
            return workbook(r, item, rest.subList(3, rest.size()));
        }
        throw badSegment(rest.get(0));
    }

    private JSONObject workbook(Req r, Store.Item item, List<String> rest) {
        if (item.sheets == null) {
            throw new GraphError(400, "NotSupported", "The workbook cannot be opened: '" + item.name + "' is not a workbook.");
        }
        throttle(item.id);
        if (!is(rest, 0, "worksheets")) {
            throw badSegment(rest.isEmpty() ? "workbook" : rest.get(0));
        }
        if (rest.size() == 1 && r.method.equals("POST")) {
            r.status = 201;
            return addSheet(item, r.body.optString("name", null));
        }
        if (rest.size() == 1) {
            List<JSONObject> all = new ArrayList<>();
            for (int i = 0; i < item.sheets.size(); i++) {
                all.add(item.sheets.get(i).toJson(i));
            }
            return page(r, all);
        }
        if (rest.size() == 2 && rest.get(1).equalsIgnoreCase("add")) {
            only(r, "POST");
            return addSheet(item, r.body.optString("name", null));
        }
        Sheet sh = item.sheet(rest.get(1));
        if (sh == null) {
            throw notFound("worksheet " + rest.get(1));
        }
        if (rest.size() == 2) {
            only(r, "GET");
            return sh.toJson(item.sheets.indexOf(sh));
        }
        Sheet.Area area;
        Matcher range = RANGE.matcher(rest.get(2));
        if (range.matches()) {
            area = sh.resolve(range.group(1).replace("''", "'"));
        } else if (USED.matcher(rest.get(2)).matches()) {
            area = sh.used();
            area = area != null ? area : new Sheet.Area(1, 1, 1, 1);
        } else {
            throw badSegment(rest.get(2));
        }
        return rangeRoutes(r, item, sh, area, rest.subList(3, rest.size()));
    }

    private JSONObject addSheet(Store.Item item, String name) {
        if (name == null || name.isBlank()) {
            int n = 1;
            while (item.sheet("Sheet" + n) != null) {
                n++;
            }
            name = "Sheet" + n;
        }
        if (name.length() > 31 || name.matches(".*[\\[\\]:*?/\\\\].*") || name.startsWith("'") || name.endsWith("'")) {
            throw new GraphError(400, "InvalidArgument", "The worksheet name '" + name + "' is not valid.");
        }
        if (item.sheet(name) != null) {
            throw new GraphError(409, "ItemAlreadyExists", "A worksheet named '" + name + "' already exists.");
        }
        Sheet sh = item.addSheet(name);
        item.touch();
        return sh.toJson(item.sheets.size() - 1);
    }

    private JSONObject rangeRoutes(Req r, Store.Item item, Sheet sh, Sheet.Area area, List<String> rest) {
        if (rest.isEmpty() && r.method.equals("PATCH")) {
            JSONArray values = r.body.optJSONArray("values");
            if (values == null) {
                throw new GraphError(400, "InvalidArgument", "The request body must hold a 'values' array.");
            }
            sh.write(area, values);
            item.touch();
            return sh.rangeJson(area);
        }
        if (rest.size() == 1 && rest.get(0).equalsIgnoreCase("delete")) {
            only(r, "POST");
            String shift = r.query.getOrDefault("shift", r.body.optString("shift", ""));
            if (shift.isEmpty()) {
                throw new GraphError(400, "InvalidArgument", "The 'shift' parameter (Up or Left) is required.");
            }
            sh.delete(area, shift);
            item.touch();
            return null;
        }
        only(r, "GET");
        if ((long) area.rows() * area.cols() > maxCells) {
            throw new GraphError(400, "ResponsePayloadSizeLimitExceeded",
                    "The range has " + (long) area.rows() * area.cols() + " cells; at most " + maxCells + " can be read at once.");
        }
        JSONObject full = sh.rangeJson(area);
        if (rest.isEmpty()) {
            return full;
        }
        if (rest.size() == 1) {
            for (String key : full.keySet()) {
                if (key.equalsIgnoreCase(rest.get(0))) {
                    return new JSONObject().put("value", full.get(key));
                }
            }
        }
        throw badSegment(rest.get(0));
    }

    private JSONObject siteRoutes(Req r, List<String> s) {
        if (s.size() == 1) {
            String term = r.query.get("search");
            if (term == null) {
                throw new GraphError(400, "BadRequest", "Listing sites needs a search: sites?search=<text>.");
            }
            String t = term.equals("*") ? "" : term.toLowerCase(Locale.ROOT);
            List<JSONObject> found = new ArrayList<>();
            for (Store.Site site : store.sites) {
                String text = (site.displayName() + " " + site.name() + " " + site.description() + " " + site.webUrl())
                        .toLowerCase(Locale.ROOT);
                if ((r.who.tenant() == null || r.who.tenant() == site.tenant()) && text.contains(t)) {
                    found.add(Store.siteJson(site));
                }
            }
            return page(r, found);
        }
        String key = s.get(1);
        Store.Site site;
        int next = 2;
        if (key.equalsIgnoreCase("root")) {
            site = store.siteByPath(tenantOf(r), "/");
        } else if (key.endsWith(":")) {
            // sites/{host}:/{path}:/...
            Store.Tenant t = store.tenantByHost(key.substring(0, key.length() - 1));
            int end = s.size() - 1;
            for (int j = 2; j < s.size(); j++) {
                if (s.get(j).endsWith(":")) {
                    end = j;
                    break;
                }
            }
            String path = String.join("/", s.subList(2, Math.min(end + 1, s.size())));
            path = path.endsWith(":") ? path.substring(0, path.length() - 1) : path;
            site = t == null ? null : store.siteByPath(t, path);
            next = end + 1;
        } else if (key.contains(",")) {
            if (key.split(",", -1).length != 3) {
                throw malformed();
            }
            site = store.site(key);
        } else {
            Store.Tenant t = store.tenantByHost(key);
            site = t == null ? null : store.siteByPath(t, "/");
        }
        if (site == null) {
            throw notFound("site " + key);
        }
        canAccess(r, site.tenant());
        List<String> rest = s.subList(next, s.size());
        if (rest.isEmpty()) {
            only(r, "GET");
            return Store.siteJson(site);
        }
        List<Store.Drive> drives = store.siteDrives(site);
        if (is(rest, 0, "drive")) {
            if (drives.isEmpty()) {
                throw notFound("drive of site " + site.webUrl());
            }
            return driveRoutes(r, drives.get(0), rest.subList(1, rest.size()));
        }
        if (is(rest, 0, "drives") && rest.size() == 1) {
            List<JSONObject> all = new ArrayList<>();
            for (Store.Drive d : drives) {
                all.add(Store.driveJson(d, expands(r, "list")));
            }
            return page(r, all);
        }
        if (is(rest, 0, "lists")) {
            List<Store.Drive> lists = new ArrayList<>();
            for (Store.Drive d : drives) {
                if (d.listId != null && (rest.size() == 1 || d.listId.equalsIgnoreCase(rest.get(1)))) {
                    lists.add(d);
                }
            }
            if (rest.size() == 1) {
                List<JSONObject> all = new ArrayList<>();
                lists.forEach(d -> all.add(Store.listJson(d)));
                return page(r, all);
            }
            if (lists.isEmpty()) {
                throw notFound("list " + rest.get(1));
            }
            Store.Drive d = lists.get(0);
            if (rest.size() == 2) {
                only(r, "GET");
                return Store.listJson(d);
            }
            if (is(rest, 2, "items") && rest.size() <= 4) {
                List<JSONObject> all = new ArrayList<>();
                for (Store.Item i : d.items) {
                    if (rest.size() == 3 || rest.get(3).equals(Integer.toString(i.listItemId))) {
                        JSONObject li = new JSONObject().put("id", Integer.toString(i.listItemId))
                                .put("createdDateTime", i.created).put("lastModifiedDateTime", i.modified)
                                .put("webUrl", i.webUrl()).put("createdBy", i.createdBy.identity())
                                .put("contentType", new JSONObject().put("name", "Document"))
                                .put("parentReference", new JSONObject().put("siteId", site.id()));
                        if (expands(r, "driveitem")) {
                            li.put("driveItem", Store.itemJson(i));
                        }
                        all.add(li);
                    }
                }
                if (rest.size() == 4) {
                    only(r, "GET");
                    if (all.isEmpty()) {
                        throw notFound("list item " + rest.get(3));
                    }
                    return all.get(0);
                }
                return page(r, all);
            }
        }
        throw badSegment(rest.get(0));
    }
}
