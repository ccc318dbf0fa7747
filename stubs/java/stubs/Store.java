// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: the in-memory data (tenants, users, apps, sites, drives, items,
// workbooks, shares) loaded from stubs/seed.json, and the JSON shapes the service answers with.
package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    static final String XLSM = "application/vnd.ms-excel.sheet.macroEnabled.12";

    record Tenant(String id, String name, String host, String displayName, List<String> guests) {
        String webUrl() {
            return "https://" + host;
        }
    }

    record User(String id, String upn, String displayName, Tenant tenant) {
        JSONObject identity() {
            return new JSONObject().put("user", new JSONObject().put("id", id)
                    .put("displayName", displayName).put("email", upn));
        }
    }

    record App(String clientId, String name, String secret, List<Tenant> tenants, String certificate) {
    }

    record Site(String id, Tenant tenant, String path, String displayName, String description, String created) {
        String webUrl() {
            return tenant.webUrl() + (path.equals("/") ? "" : path);
        }

        String name() {
            return path.equals("/") ? "" : path.substring(path.lastIndexOf('/') + 1);
        }
    }

    static final class Drive {
        String id, name, driveType, description, created, listId;
        Tenant tenant;
        User owner;
        Site site;
        final List<Item> items = new ArrayList<>();

        String webUrl() {
            if (site != null) {
                return site.webUrl() + "/Shared%20Documents";
            }
            String host = tenant.host();
            int dot = host.indexOf('.');
            String my = dot < 0 ? host + "-my" : host.substring(0, dot) + "-my" + host.substring(dot);
            return "https://" + my + "/personal/" + owner.upn().replaceAll("[@.]", "_") + "/Documents";
        }

        String siteUrl() {
            String url = webUrl();
            return url.substring(0, url.lastIndexOf('/'));
        }
    }

    static final class Item {
        String id, name, mimeType, created, modified;
        long size;
        int listItemId;
        User createdBy;
        Drive drive;
        /** The worksheets, or null when the item is not a workbook. */
        List<Sheet> sheets;
        int nextSheetNumber = 1;

        Sheet sheet(String idOrName) {
            for (Sheet s : sheets) {
                if (s.id.equalsIgnoreCase(idOrName) || s.name.equalsIgnoreCase(idOrName)) {
                    return s;
                }
            }
            return null;
        }

        Sheet addSheet(String name) {
            String id = String.format("{00000000-%04X-0000-0000-000000000000}", nextSheetNumber++);
            Sheet s = new Sheet(id, name);
            sheets.add(s);
            return s;
        }

        void touch() {
            modified = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        }

        long size() {
            if (sheets == null) {
                return size;
            }
            long cells = 0;
            for (Sheet s : sheets) {
                cells += s.cellCount();
            }
            return 6144 + 24 * cells;
        }

        String webUrl() {
            return drive.webUrl() + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        }
    }

    record Share(Item item, User with, User by, String date) {
    }

    int pageSize = 3;
    String throttle = "";
    final List<Tenant> tenants = new ArrayList<>();
    final Map<String, User> users = new LinkedHashMap<>();
    final List<App> apps = new ArrayList<>();
    final List<Site> sites = new ArrayList<>();
    final List<Drive> drives = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();

    static Store load(JSONObject seed) {
        Store st = new Store();
        st.pageSize = seed.optInt("pageSize", 3);
        st.throttle = seed.optString("throttle", "");
        for (Object o : seed.getJSONArray("tenants")) {
            JSONObject t = (JSONObject) o;
            List<String> guests = new ArrayList<>();
            for (Object g : t.optJSONArray("guests", new JSONArray())) {
                guests.add(g.toString().toLowerCase(Locale.ROOT));
            }
            st.tenants.add(new Tenant(t.getString("id"), t.getString("name"), t.getString("host"),
                    t.optString("displayName", t.getString("name")), guests));
        }
        for (Object o : seed.getJSONArray("users")) {
            JSONObject u = (JSONObject) o;
            User user = new User(u.getString("id"), u.getString("upn"), u.getString("displayName"),
                    st.tenantByName(u.getString("tenant")));
            st.users.put(user.upn().toLowerCase(Locale.ROOT), user);
        }
        for (Object o : seed.optJSONArray("apps", new JSONArray())) {
            JSONObject a = (JSONObject) o;
            List<Tenant> ts = new ArrayList<>();
            for (Object t : a.getJSONArray("tenants")) {
                ts.add(st.tenantByName(t.toString()));
            }
            st.apps.add(new App(a.getString("clientId"), a.optString("name"), a.optString("secret", null),
                    ts, a.optString("certificate", null)));
        }
        for (Object o : seed.getJSONArray("sites")) {
            JSONObject s = (JSONObject) o;
            String id = s.getString("id");
            Tenant t = st.tenantByHost(id.substring(0, id.indexOf(',')));
            st.sites.add(new Site(id, t, s.getString("path"), s.getString("displayName"),
                    s.optString("description"), s.getString("created")));
        }
        for (Object o : seed.getJSONArray("drives")) {
            st.drives.add(st.loadDrive((JSONObject) o));
        }
        for (Object o : seed.optJSONArray("shares", new JSONArray())) {
            JSONObject s = (JSONObject) o;
            st.shares.add(new Share(st.findItem(s.getString("item")), st.user(s.getString("with")),
                    st.user(s.getString("by")), s.getString("date")));
        }
        return st;
    }

    private Drive loadDrive(JSONObject d) {
        Drive drive = new Drive();
        drive.id = d.getString("id");
        if (!GraphStub.validDriveId(drive.id)) {
            throw new IllegalArgumentException("seed: malformed drive id " + drive.id);
        }
        drive.name = d.getString("name");
        drive.driveType = d.getString("driveType");
        drive.description = d.optString("description");
        drive.created = d.getString("created");
        drive.listId = d.optString("list", null);
        if (d.has("owner")) {
            drive.owner = user(d.getString("owner"));
            drive.tenant = drive.owner.tenant();
        } else {
            drive.site = site(d.getString("site"));
            drive.tenant = drive.site.tenant();
        }
        for (Object o : d.optJSONArray("items", new JSONArray())) {
            JSONObject i = (JSONObject) o;
            Item item = new Item();
            item.id = i.getString("id");
            if (!GraphStub.validItemId(item.id)) {
                throw new IllegalArgumentException("seed: malformed item id " + item.id);
            }
            item.name = i.getString("name");
            String lower = item.name.toLowerCase(Locale.ROOT);
            item.mimeType = i.optString("mimeType", lower.endsWith(".xlsm") ? XLSM : lower.endsWith(".xlsx") ? XLSX : null);
            item.size = i.optLong("size", 0);
            item.created = i.getString("created");
            item.modified = i.optString("modified", item.created);
            item.createdBy = user(i.getString("createdBy"));
            item.drive = drive;
            item.listItemId = drive.items.size() + 1;
            if (i.has("sheets")) {
                item.sheets = new ArrayList<>();
                for (Object so : i.getJSONArray("sheets")) {
                    loadSheet(item.addSheet(((JSONObject) so).getString("name")), (JSONObject) so);
                }
            }
            drive.items.add(item);
        }
        return drive;
    }

    private static void loadSheet(Sheet sheet, JSONObject s) {
        JSONObject formats = s.optJSONObject("formats", new JSONObject());
        for (String col : formats.keySet()) {
            sheet.columnFormats.put(Sheet.columnNumber(col), formats.getString(col));
        }
        JSONArray rows = s.optJSONArray("rows", new JSONArray());
        for (int r = 0; r < rows.length(); r++) {
            JSONArray row = rows.getJSONArray(r);
            for (int c = 0; c < row.length(); c++) {
                Object v = row.get(c);
                if (v == JSONObject.NULL) {
                    continue;
                }
                Sheet.Cell cell = sheet.cellForWrite(r + 1, c + 1);
                cell.value = v instanceof Number n ? (Object) n.doubleValue() : v;
            }
        }
    }

    // ---- lookups ----

    Tenant tenantByName(String name) {
        for (Tenant t : tenants) {
            if (t.name().equalsIgnoreCase(name)) {
                return t;
            }
        }
        throw new IllegalArgumentException("seed: unknown tenant " + name);
    }

    Tenant tenantByHost(String host) {
        for (Tenant t : tenants) {
            if (t.host().equalsIgnoreCase(host)) {
                return t;
            }
        }
        return null;
    }

    /** A sign-in path segment: the tenant id, its name, or a domain whose first label is the name. */
    Tenant tenantBySegment(String seg) {
        String first = seg.contains(".") ? seg.substring(0, seg.indexOf('.')) : seg;
        for (Tenant t : tenants) {
            if (t.id().equalsIgnoreCase(seg) || t.name().equalsIgnoreCase(first) || t.host().equalsIgnoreCase(seg)) {
                return t;
            }
        }
        return null;
    }

    User user(String upnOrId) {
        User u = users.get(upnOrId.toLowerCase(Locale.ROOT));
        if (u != null) {
            return u;
        }
        for (User x : users.values()) {
            if (x.id().equalsIgnoreCase(upnOrId)) {
                return x;
            }
        }
        return null;
    }

    App app(String clientId) {
        for (App a : apps) {
            if (a.clientId().equalsIgnoreCase(clientId)) {
                return a;
            }
        }
        return null;
    }

    Site site(String id) {
        for (Site s : sites) {
            if (s.id().equalsIgnoreCase(id)) {
                return s;
            }
        }
        return null;
    }

    Site siteByPath(Tenant t, String path) {
        String p = path.isEmpty() || path.equals("/") ? "/" : "/" + path.replaceAll("^/+|/+$", "");
        for (Site s : sites) {
            if (s.tenant() == t && s.path().equalsIgnoreCase(p)) {
                return s;
            }
        }
        return null;
    }

    Drive drive(String id) {
        for (Drive d : drives) {
            if (d.id.equalsIgnoreCase(id)) {
                return d;
            }
        }
        return null;
    }

    Drive personalDrive(User u) {
        for (Drive d : drives) {
            if (d.owner == u) {
                return d;
            }
        }
        return null;
    }

    List<Drive> siteDrives(Site s) {
        List<Drive> out = new ArrayList<>();
        for (Drive d : drives) {
            if (d.site == s) {
                out.add(d);
            }
        }
        return out;
    }

    Item findItem(String id) {
        for (Drive d : drives) {
            for (Item i : d.items) {
                if (i.id.equalsIgnoreCase(id)) {
                    return i;
                }
            }
        }
        return null;
    }

    // ---- JSON shapes ----

    static JSONObject driveJson(Drive d, boolean expandList) {
        JSONObject j = new JSONObject().put("id", d.id).put("name", d.name).put("driveType", d.driveType)
                .put("description", d.description).put("createdDateTime", d.created)
                .put("lastModifiedDateTime", lastModified(d)).put("webUrl", d.webUrl());
        if (d.owner != null) {
            j.put("createdBy", d.owner.identity()).put("owner", d.owner.identity());
        } else {
            j.put("createdBy", new JSONObject().put("user", new JSONObject().put("displayName", "System Account")));
            j.put("owner", new JSONObject().put("group", new JSONObject().put("displayName", d.site.displayName())));
        }
        if (expandList && d.listId != null) {
            j.put("list", listJson(d));
        }
        return j;
    }

    static String lastModified(Drive d) {
        String latest = d.created;
        for (Item i : d.items) {
            latest = i.modified.compareTo(latest) > 0 ? i.modified : latest;
        }
        return latest;
    }

    static JSONObject listJson(Drive d) {
        return new JSONObject().put("id", d.listId).put("name", "Shared Documents").put("displayName", d.name)
                .put("webUrl", d.webUrl()).put("createdDateTime", d.created)
                .put("list", new JSONObject().put("template", "documentLibrary"))
                .put("parentReference", new JSONObject().put("siteId", d.site.id()));
    }

    static JSONObject itemJson(Item i) {
        JSONObject j = new JSONObject().put("id", i.id).put("name", i.name).put("size", i.size())
                .put("webUrl", i.webUrl()).put("createdDateTime", i.created)
                .put("lastModifiedDateTime", i.modified).put("createdBy", i.createdBy.identity())
                .put("parentReference", new JSONObject().put("driveId", i.drive.id)
                        .put("driveType", i.drive.driveType).put("path", "/drive/root:"));
        if (i.mimeType != null) {
            j.put("file", new JSONObject().put("mimeType", i.mimeType));
        }
        return j;
    }

    static JSONObject sharedJson(Share s) {
        Item i = s.item();
        JSONObject remote = itemJson(i);
        remote.put("shared", new JSONObject().put("sharedBy", s.by().identity()).put("sharedDateTime", s.date())
                .put("owner", i.createdBy.identity()));
        JSONObject spIds = new JSONObject().put("siteUrl", i.drive.siteUrl()).put("listItemId", i.listItemId);
        if (i.drive.site != null) {
            String[] parts = i.drive.site.id().split(",");
            spIds.put("siteId", parts[1]).put("webId", parts[2]).put("listId", i.drive.listId);
        }
        remote.put("sharepointIds", spIds);
        return new JSONObject().put("id", i.id).put("name", i.name).put("size", i.size())
                .put("webUrl", i.webUrl()).put("createdDateTime", i.created)
                .put("lastModifiedDateTime", i.modified).put("remoteItem", remote);
    }

    static JSONObject siteJson(Site s) {
        String[] parts = s.id().split(",");
        JSONObject j = new JSONObject().put("id", s.id()).put("name", s.name())
                .put("displayName", s.displayName()).put("description", s.description())
                .put("webUrl", s.webUrl()).put("createdDateTime", s.created())
                .put("lastModifiedDateTime", s.created())
                .put("siteCollection", new JSONObject().put("hostname", parts[0]))
                .put("sharepointIds", new JSONObject().put("siteId", parts[1]).put("webId", parts[2])
                        .put("siteUrl", s.webUrl()));
        if (s.path().equals("/")) {
            j.put("root", new JSONObject());
        }
        return j;
    }

    static JSONObject userJson(User u) {
        return new JSONObject().put("id", u.id()).put("displayName", u.displayName())
                .put("userPrincipalName", u.upn()).put("mail", u.upn());
    }
}
