// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: an HTTP server on 127.0.0.1 that keeps the workbooks of
// stubs/seed.json in memory and answers the Graph-shaped calls of the driver under /v1.0/ and the
// sign-in calls under /{tenant}/ (SignIn). Every /v1.0/ call needs "Authorization: Bearer <token>".
// The start token (token(), printed by main) is always accepted, reaches every tenant and is the
// seed's first user for "me". A token from SignIn reaches only its own tenant: the external
// tenant's shared workbook is listed by sharedWithMe?allowexternal=true, but its worksheets answer
// 403 accessDenied except to the start token or a token issued at that tenant's token endpoint.
// System properties: graphstub.seed (seed path), graphstub.token (fixed start token),
// graphstub.pageSize, graphstub.throttle ("N/S": over N calls to one workbook within S seconds
// answer 429 with Retry-After; also the seed's "throttle"; empty = off), graphstub.maxCells
// (largest range one GET returns, default 500000), graphstub.tokenLifetime (seconds, default
// 3600), graphstub.log=true (one line per request on stderr).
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
import java.security.cert.X509Certificate;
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

    /** An error answer {"error":{"code":..,"message":..}} with its HTTP status. */
    static final class GraphError extends RuntimeException {
        final int status;
        final String code;
        int retryAfter;
        boolean oauth;

        GraphError(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    /** One Graph call: method, raw path and query, query map (lower-case keys), body, caller. */
    record Req(String method, String rawPath, String rawQuery, Map<String, String> query, JSONObject body, SignIn.Grant who) {
    }

    private static final Pattern SEARCH = Pattern.compile("(?i)search\\(q='(.*)'\\)");
    private static final Pattern RANGE = Pattern.compile("(?i)range\\(address='(.*)'\\)");
    private static final Pattern USED = Pattern.compile("(?i)usedrange(\\(valuesonly=(true|false)\\))?");

    final Store store;
    final SignIn signIn;
    private final HttpServer server;
    private final ExecutorService pool;
    private final String token = System.getProperty("graphstub.token", "start-" + randomId(18));
    private final String endpoint;
    private final int maxCells = Integer.getInteger("graphstub.maxCells", 500000);
    private final boolean log = Boolean.getBoolean("graphstub.log");
    private final Map<String, ArrayDeque<Long>> hits = new HashMap<>();
    private int throttleCalls;
    private int throttleSeconds;

    private GraphStub(int port, Store store) throws IOException {
        this.store = store;
        store.pageSize = Integer.getInteger("graphstub.pageSize", store.pageSize);
        String throttle = System.getProperty("graphstub.throttle", store.throttle);
        if (throttle.matches("\\d+/\\d+")) {
            setThrottle(Integer.parseInt(throttle.split("/")[0]), Integer.parseInt(throttle.split("/")[1]));
        }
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
        if (System.getProperty("graphstub.seed") != null) {
            return Path.of(System.getProperty("graphstub.seed"));
        }
        Path here = Path.of("stubs", "seed.json");
        try {
            // target/test-classes -> project root
            Path classes = Path.of(GraphStub.class.getProtectionDomain().getCodeSource().getLocation().toURI());
            Path root = classes.getParent().getParent().resolve(here);
            return Files.exists(here) || !Files.exists(root) ? here : root;
        } catch (Exception e) {
            return here;
        }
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

    /** From now on, client assertions of the app must carry this certificate's x5t and verify with its key. */
    public void trustCertificate(String clientId, X509Certificate certificate) {
        signIn.certificates.put(clientId.toLowerCase(Locale.ROOT), certificate);
    }

    /** More than calls requests to one workbook within seconds answer 429; 0 turns it off. */
    public synchronized void setThrottle(int calls, int seconds) {
        throttleCalls = calls;
        throttleSeconds = seconds;
        hits.clear();
    }

    /** Arguments: [port] [--no-shell]. Without --no-shell sqlline starts, connected to the stub. */
    public static void main(String[] args) throws Exception {
        List<String> list = List.of(args);
        GraphStub stub = start(list.isEmpty() || list.get(0).startsWith("--") ? 0 : Integer.parseInt(list.get(0)));
        System.setProperty("excelonline.endpoint", stub.endpoint());
        System.out.println("Stand-in service: " + stub.endpoint());
        System.out.println("Start token:      " + stub.token());
        if (list.contains("--no-shell")) {
            System.out.println("Serving until stopped (Ctrl-C).");
            Thread.currentThread().join();
        }
        sqlline.SqlLine.main(new String[] {"-d", "cdata.jdbc.excelonline.ExcelOnlineDriver",
            "-u", "jdbc:excelonline:OAuthAccessToken=" + stub.token() + ";ValueInputOption=UserEntered;", "-n", "", "-p", ""});
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        int status = 500;
        try {
            List<String> segs = segments(ex.getRequestURI().getRawPath());
            if (!segs.isEmpty() && segs.get(0).equalsIgnoreCase("v1.0")) {
                SignIn.Grant who = signIn.authenticate(ex.getRequestHeaders().getFirst("Authorization"));
                String rawQuery = ex.getRequestURI().getRawQuery();
                Req r = new Req(ex.getRequestMethod().toUpperCase(Locale.ROOT), ex.getRequestURI().getRawPath(), rawQuery,
                        parseQuery(rawQuery), readJson(ex), who);
                JSONObject out;
                synchronized (this) {
                    out = graph(r, segs.subList(1, segs.size()));
                }
                status = out == null ? 204 : 200;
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
            send(ex, status, e.oauth ? new JSONObject().put("error", e.code).put("error_description", e.getMessage())
                    : new JSONObject().put("error", new JSONObject().put("code", e.code).put("message", e.getMessage())
                    .put("innerError", new JSONObject().put("date", Instant.now().toString()).put("request-id", UUID.randomUUID()))));
        } catch (RuntimeException e) {
            send(ex, status, new JSONObject().put("error", new JSONObject().put("code", "generalException").put("message", e.toString())));
        } finally {
            if (log) {
                System.err.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " -> " + status);
            }
            ex.close();
        }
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
        try {
            return text.isEmpty() ? new JSONObject() : new JSONObject(text);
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
        for (String part : raw == null || raw.isEmpty() ? new String[0] : raw.split("&")) {
            String[] kv = part.split("=", 2);
            out.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8).toLowerCase(Locale.ROOT),
                    kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
        }
        return out;
    }

    static String randomId(int bytes) {
        byte[] b = new byte[bytes];
        new SecureRandom().nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    /** Drive ids are "b!" and then letters, digits, '-' or '_'; item ids are 34 letters or digits. */
    static boolean validDriveId(String id) {
        return id.matches("b![A-Za-z0-9_-]+");
    }

    static boolean validItemId(String id) {
        // Only 34 letters or digits pass here, so any other id gets 400; the real service also
        // issues item ids of other shapes, such as ones holding '!'.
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
        if (!r.method().equals(method)) {
            throw new GraphError(405, "BadRequest", "The " + r.method() + " method is not allowed here.");
        }
    }

    private static boolean is(List<String> s, int i, String name) {
        return s.size() > i && s.get(i).equalsIgnoreCase(name);
    }

    private static List<String> from(List<String> s, int i) {
        return s.subList(Math.min(i, s.size()), s.size());
    }

    private static boolean expands(Req r, String what) {
        return r.query().getOrDefault("expand", r.query().getOrDefault("$expand", "")).toLowerCase(Locale.ROOT).contains(what);
    }

    private static void canAccess(Req r, Store.Tenant t) {
        if (r.who().tenant() != null && r.who().tenant() != t) {
            throw new GraphError(403, "accessDenied", "Access denied");
        }
    }

    private Store.Tenant tenantOf(Req r) {
        return r.who().tenant() != null ? r.who().tenant() : store.tenants.get(0);
    }

    /** One page of a list; "@odata.nextLink" calls back here with $skiptoken = the next offset. */
    private JSONObject page(Req r, List<JSONObject> all) {
        only(r, "GET");
        int size;
        int skip;
        try {
            size = Math.max(1, Math.min(store.pageSize, Integer.parseInt(r.query().getOrDefault("$top", "" + store.pageSize))));
            // $skiptoken is read as a plain offset into the list. The real service's skip tokens
            // are opaque and are meant only to be passed back through @odata.nextLink.
            skip = Integer.parseInt(r.query().getOrDefault("$skiptoken", "0"));
        } catch (NumberFormatException e) {
            throw new GraphError(400, "BadRequest", "Invalid $top or $skiptoken value.");
        }
        if (skip < 0 || skip > all.size()) {
            throw new GraphError(400, "BadRequest", "Invalid $skiptoken value.");
        }
        JSONObject out = new JSONObject().put("value", new JSONArray(all.subList(skip, Math.min(all.size(), skip + size))));
        if (skip + size < all.size()) {
            StringBuilder q = new StringBuilder();
            for (String part : r.rawQuery() == null ? new String[0] : r.rawQuery().split("&")) {
                if (!URLDecoder.decode(part.split("=", 2)[0], StandardCharsets.UTF_8).equalsIgnoreCase("$skiptoken")) {
                    q.append(part).append('&');
                }
            }
            out.put("@odata.nextLink", endpoint + r.rawPath() + "?" + q + "$skiptoken=" + (skip + size));
        }
        return out;
    }

    private synchronized void throttle(String key) {
        if (throttleCalls <= 0) {
            return;
        }
        long now = System.currentTimeMillis();
        long window = throttleSeconds * 1000L;
        ArrayDeque<Long> q = hits.computeIfAbsent(key, k -> new ArrayDeque<>());
        while (!q.isEmpty() && q.peekFirst() <= now - window) {
            q.pollFirst();
        }
        if (q.size() >= throttleCalls) {
            GraphError e = new GraphError(429, "TooManyRequests", "Too many requests to this workbook; retry after the given delay.");
            e.retryAfter = (int) Math.max(1, (q.peekFirst() + window - now + 999) / 1000);
            throw e;
        }
        q.addLast(now);
    }

    // ---- Graph routes ----

    private JSONObject graph(Req r, List<String> s) {
        String head = s.isEmpty() ? "" : s.get(0).toLowerCase(Locale.ROOT);
        if (head.equals("me")) {
            Store.User me = r.who().user();
            if (me == null) {
                throw new GraphError(400, "BadRequest", "/me request is only valid with delegated authentication flow.");
            }
            return driveRoutes(r, personalDrive(me, 1, s), from(s, 2));
        }
        if (head.equals("users") && s.size() > 2) {
            Store.User u = store.user(s.get(1));
            if (u == null || (r.who().tenant() != null && r.who().tenant() != u.tenant())) {
                throw notFound("user " + s.get(1));
            }
            return driveRoutes(r, personalDrive(u, 2, s), from(s, 3));
        }
        if (head.equals("drives") && s.size() > 1) {
            if (!validDriveId(s.get(1))) {
                throw malformed();
            }
            Store.Drive d = Store.find(store.drives, x -> x.id.equalsIgnoreCase(s.get(1)));
            if (d == null) {
                throw notFound("drive " + s.get(1));
            }
            return driveRoutes(r, d, from(s, 2));
        }
        if (head.equals("sites")) {
            return siteRoutes(r, s);
        }
        // "drive" and "{clientId}/drive": the caller's default drive
        if (head.equals("drive") || (!s.isEmpty() && Store.find(store.apps, a -> a.clientId().equalsIgnoreCase(s.get(0))) != null && is(s, 1, "drive"))) {
            return driveRoutes(r, defaultDrive(r), from(s, head.equals("drive") ? 1 : 2));
        }
        throw badSegment(s.isEmpty() ? "v1.0" : s.get(0));
    }

    private Store.Drive personalDrive(Store.User u, int at, List<String> s) {
        if (!is(s, at, "drive")) {
            throw badSegment(s.get(Math.min(at, s.size() - 1)));
        }
        Store.Drive d = Store.find(store.drives, x -> x.owner == u);
        if (d == null) {
            throw notFound("drive of " + u.upn());
        }
        return d;
    }

    /** "drive": the caller's own drive, or for an app token the library of its tenant's root site. */
    private Store.Drive defaultDrive(Req r) {
        if (r.who().user() != null) {
            return personalDrive(r.who().user(), 0, List.of("drive"));
        }
        Store.Site root = store.siteByPath(tenantOf(r), "/");
        Store.Drive d = root == null ? null : Store.find(store.drives, x -> x.site == root);
        if (d == null) {
            throw notFound("drive of the root site");
        }
        return d;
    }

    private JSONObject driveRoutes(Req r, Store.Drive d, List<String> rest) {
        canAccess(r, d.tenant);
        List<JSONObject> found = new ArrayList<>();
        Matcher m = SEARCH.matcher(rest.size() == 2 && is(rest, 0, "root") ? rest.get(1) : "");
        if (rest.isEmpty()) {
            only(r, "GET");
            return Store.driveJson(d, expands(r, "list"));
        } else if (m.matches()) {
            String q = m.group(1).replace("''", "'").toLowerCase(Locale.ROOT);
            // Only a case-insensitive substring of the item name is matched; the real drive search
            // also matches metadata and file content.
            d.items.stream().filter(i -> i.name.toLowerCase(Locale.ROOT).contains(q)).forEach(i -> found.add(Store.itemJson(i)));
            return page(r, found);
        } else if (is(rest, 0, "sharedWithMe") && rest.size() == 1 && d.owner != null) {
            boolean external = "true".equalsIgnoreCase(r.query().get("allowexternal"));
            store.shares.stream().filter(sh -> sh.with() == d.owner && (external || sh.item().drive.tenant == d.tenant))
                    .forEach(sh -> found.add(Store.sharedJson(sh)));
            return page(r, found);
        } else if (is(rest, 0, "items") && rest.size() >= 2) {
            if (!validItemId(rest.get(1))) {
                throw malformed();
            }
            Store.Item item = Store.find(d.items, i -> i.id.equalsIgnoreCase(rest.get(1)));
            if (item == null) {
                throw notFound("item " + rest.get(1));
            } else if (is(rest, 2, "workbook") && is(rest, 3, "worksheets")) {
                return worksheets(r, item, from(rest, 4));
            }
        }
        throw badSegment(rest.get(rest.size() - 1));
    }

    private JSONObject worksheets(Req r, Store.Item item, List<String> rest) {
        if (item.sheets == null) {
            throw new GraphError(400, "NotSupported", "The workbook cannot be opened: '" + item.name + "' is not a workbook.");
        }
        throttle(item.id);
        if (rest.isEmpty()) {
            List<JSONObject> all = new ArrayList<>();
            item.sheets.forEach(sh -> all.add(sh.toJson(all.size())));
            return page(r, all);
        }
        if (rest.size() == 1 && rest.get(0).equalsIgnoreCase("add")) {
            only(r, "POST");
            return addSheet(item, r.body().optString("name", ""));
        }
        Sheet sh = item.sheet(rest.get(0));
        if (sh == null) {
            throw notFound("worksheet " + rest.get(0));
        }
        Matcher range = RANGE.matcher(rest.size() > 1 ? rest.get(1) : "");
        Sheet.Area area;
        if (range.matches()) {
            area = sh.resolve(range.group(1).replace("''", "'"));
        } else if (rest.size() > 1 && USED.matcher(rest.get(1)).matches()) {
            area = sh.used() != null ? sh.used() : new Sheet.Area(1, 1, 1, 1);
        } else {
            throw badSegment(rest.get(rest.size() - 1));
        }
        return rangeRoutes(r, item, sh, area, from(rest, 2));
    }

    private JSONObject addSheet(Store.Item item, String name) {
        for (int n = 1; name.isBlank(); n++) {
            name = item.sheet("Sheet" + n) == null ? "Sheet" + n : "";
        }
        if (name.length() > 31 || name.matches(".*[\\[\\]:*?/\\\\].*|'.*|.*'")) {
            throw new GraphError(400, "InvalidArgument", "The worksheet name '" + name + "' is not valid.");
        }
        if (item.sheet(name) != null) {
            throw new GraphError(409, "ItemAlreadyExists", "A worksheet named '" + name + "' already exists.");
        }
        item.touch();
        return item.addSheet(name).toJson(item.sheets.size() - 1);
    }

    private JSONObject rangeRoutes(Req r, Store.Item item, Sheet sh, Sheet.Area area, List<String> rest) {
        if (rest.isEmpty() && r.method().equals("PATCH")) {
            if (r.body().optJSONArray("values") == null) {
                throw new GraphError(400, "InvalidArgument", "The request body must hold a 'values' array.");
            }
            sh.write(area, r.body().getJSONArray("values"));
            item.touch();
            return sh.rangeJson(area);
        }
        if (rest.size() == 1 && rest.get(0).equalsIgnoreCase("delete")) {
            only(r, "POST");
            // Only shift=Up is served, taken from the query or the body; the real range delete
            // also accepts Left.
            if (!r.query().getOrDefault("shift", r.body().optString("shift", "")).equalsIgnoreCase("up")) {
                throw new GraphError(400, "InvalidArgument", "Only shift=Up is served.");
            }
            sh.deleteUp(area);
            item.touch();
            return null;
        }
        only(r, "GET");
        if ((long) area.rows() * area.cols() > maxCells) {
            throw new GraphError(400, "ResponsePayloadSizeLimitExceeded",
                    "The range has " + (long) area.rows() * area.cols() + " cells; at most " + maxCells + " can be read at once.");
        }
        JSONObject full = sh.rangeJson(area);
        String key = rest.size() == 1 ? Store.find(List.copyOf(full.keySet()), k -> k.equalsIgnoreCase(rest.get(0))) : null;
        if (rest.isEmpty() || key != null) {
            return key == null ? full : new JSONObject().put("value", full.get(key));
        }
        throw badSegment(rest.get(0));
    }

    private JSONObject siteRoutes(Req r, List<String> s) {
        List<JSONObject> found = new ArrayList<>();
        if (s.size() == 1) {
            String term = r.query().get("search");
            if (term == null) {
                throw new GraphError(400, "BadRequest", "Listing sites needs a search: sites?search=<text>.");
            }
            String t = term.equals("*") ? "" : term.toLowerCase(Locale.ROOT);
            store.sites.stream().filter(x -> (r.who().tenant() == null || r.who().tenant() == x.tenant())
                    && (x.displayName() + " " + x.name() + " " + x.description() + " " + x.webUrl()).toLowerCase(Locale.ROOT).contains(t))
                    .forEach(x -> found.add(Store.siteJson(x)));
            return page(r, found);
        }
        String key = s.get(1);
        Store.Site site;
        int next = 2;
        if (key.equalsIgnoreCase("root")) {
            site = store.siteByPath(tenantOf(r), "/");
        } else if (key.endsWith(":")) {
            // sites/{host}:/{path}:/...
            next = s.size();
            for (int j = 2; j < s.size() && next == s.size(); j++) {
                next = s.get(j).endsWith(":") ? j + 1 : next;
            }
            String path = String.join("/", s.subList(2, next)).replaceAll(":$", "");
            Store.Tenant t = Store.find(store.tenants, x -> x.host().equalsIgnoreCase(key.substring(0, key.length() - 1)));
            site = t == null ? null : store.siteByPath(t, path);
        } else if (key.contains(",")) {
            if (key.split(",", -1).length != 3) {
                throw malformed();
            }
            site = Store.find(store.sites, x -> x.id().equalsIgnoreCase(key));
        } else {
            Store.Tenant t = Store.find(store.tenants, x -> x.host().equalsIgnoreCase(key));
            site = t == null ? null : store.siteByPath(t, "/");
        }
        if (site == null) {
            throw notFound("site " + key);
        }
        canAccess(r, site.tenant());
        List<String> rest = from(s, next);
        List<Store.Drive> drives = store.drives.stream().filter(d -> d.site == site).toList();
        if (rest.isEmpty()) {
            only(r, "GET");
            return Store.siteJson(site);
        } else if (is(rest, 0, "drive")) {
            if (drives.isEmpty()) {
                throw notFound("drive of site " + site.webUrl());
            }
            return driveRoutes(r, drives.get(0), from(rest, 1));
        } else if (is(rest, 0, "drives") && rest.size() == 1) {
            drives.forEach(d -> found.add(Store.driveJson(d, expands(r, "list"))));
            return page(r, found);
        } else if (is(rest, 0, "lists") && is(rest, 2, "items") && rest.size() == 3) {
            Store.Drive d = Store.find(drives, x -> rest.get(1).equalsIgnoreCase(x.listId));
            if (d == null) {
                throw notFound("list " + rest.get(1));
            }
            for (Store.Item i : d.items) {
                JSONObject li = new JSONObject().put("id", Integer.toString(i.listItemId)).put("webUrl", i.webUrl())
                        .put("createdDateTime", i.created).put("lastModifiedDateTime", i.modified)
                        .put("createdBy", i.createdBy.identity()).put("contentType", new JSONObject().put("name", "Document"))
                        .put("parentReference", new JSONObject().put("siteId", site.id()));
                found.add(expands(r, "driveitem") ? li.put("driveItem", Store.itemJson(i)) : li);
            }
            return page(r, found);
        }
        throw badSegment(rest.get(0));
    }
}
