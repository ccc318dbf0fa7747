// Stand-in for the spreadsheet web service and its sign-in service, for tests and the README
// start. Not part of the driver: the in-memory data (tenants, users, apps, sites, drives, items,
// workbooks, shares) loaded from stubs/seed.json, and the JSON shapes the service answers with.
package stubs;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONObject;

final class Store {
    record Tenant(String id, String name, String host, List<String> guests) {
    }

    record User(String id, String upn, String displayName, Tenant tenant) {
        JSONObject identity() {
            return new JSONObject().put("user", new JSONObject().put("id", id).put("displayName", displayName).put("email", upn));
        }
    }

    record App(String clientId, String secret, List<Tenant> tenants) {
    }

    record Site(String id, Tenant tenant, String path, String displayName, String description, String created) {
        String webUrl() {
            return "https://" + tenant.host() + (path.equals("/") ? "" : path);
        }

        String name() {
            return path.substring(path.lastIndexOf('/') + 1);
        }
    }

    static final class Drive {
        String id, name, driveType, description, created, listId;
        Tenant tenant;
        User owner;
        Site site;
        final List<Item> items = new ArrayList<>();

        /** A library lives under its site; a user's drive under the tenant's "-my" host. */
        String webUrl() {
            if (site != null) {
                // Every site library gets the same Shared Documents address in this stub, whatever
                // the drive's name, whereas the real service gives each document library its own
                // URL.
                return site.webUrl() + "/Shared%20Documents";
            }
            String host = tenant.host().replaceFirst("^([^.]*)", "$1-my");
            return "https://" + host + "/personal/" + owner.upn().replaceAll("[@.]", "_") + "/Documents";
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
        int nextSheet = 1;

        Sheet sheet(String idOrName) {
            return find(sheets, s -> s.id.equalsIgnoreCase(idOrName) || s.name.equalsIgnoreCase(idOrName));
        }

        Sheet addSheet(String name) {
            // Worksheet ids here come from a per-item counter, so the first sheet gets
            // {00000000-0001-0000-0000-000000000000} and the next one ...0002..., unlike the real
            // service, whose worksheet ids are generated GUIDs.
            Sheet s = new Sheet(String.format("{00000000-%04X-0000-0000-000000000000}", nextSheet++), name);
            sheets.add(s);
            return s;
        }

        void touch() {
            modified = Instant.now().truncatedTo(ChronoUnit.SECONDS).toString();
        }

        /** A workbook's size follows its cell count. */
        long size() {
            // A workbook's size here is 6144 plus 24 per cell, so 10 cells give 6384, unlike the
            // real service, which reports the stored file's size in bytes; items without sheets
            // keep their seeded size.
            return sheets == null ? size : 6144 + 24L * sheets.stream().mapToInt(Sheet::cellCount).sum();
        }

        String webUrl() {
            return drive.webUrl() + "/" + URLEncoder.encode(name, StandardCharsets.UTF_8).replace("+", "%20");
        }
    }

    record Share(Item item, User with, User by, String date) {
    }

    int pageSize;
    String throttle;
    final List<Tenant> tenants = new ArrayList<>();
    final List<User> users = new ArrayList<>();
    final List<App> apps = new ArrayList<>();
    final List<Site> sites = new ArrayList<>();
    final List<Drive> drives = new ArrayList<>();
    final List<Share> shares = new ArrayList<>();

    static <T> T find(List<T> list, Predicate<T> test) {
        return list.stream().filter(test).findFirst().orElse(null);
    }

    Tenant tenant(String name) {
        return java.util.Objects.requireNonNull(find(tenants, x -> x.name().equalsIgnoreCase(name)), "seed: unknown tenant " + name);
    }

    /** A sign-in path segment: the tenant's id or name, or a domain whose first label is the name. */
    Tenant tenantBySegment(String seg) {
        return find(tenants, t -> t.id().equalsIgnoreCase(seg) || t.name().equalsIgnoreCase(seg.split("\\.")[0]));
    }

    User user(String upnOrId) {
        return find(users, u -> u.upn().equalsIgnoreCase(upnOrId) || u.id().equalsIgnoreCase(upnOrId));
    }

    Site siteByPath(Tenant t, String path) {
        String p = "/" + path.replaceAll("^/+|/+$", "");
        return find(sites, s -> s.tenant() == t && s.path().equalsIgnoreCase(p));
    }

    static Store load(JSONObject seed) {
        Store st = new Store();
        st.pageSize = seed.optInt("pageSize", 3);
        st.throttle = seed.optString("throttle", "");
        for (JSONObject t : objects(seed, "tenants")) {
            List<String> guests = new ArrayList<>();
            t.optJSONArray("guests", new JSONArray()).forEach(g -> guests.add(g.toString()));
            st.tenants.add(new Tenant(t.getString("id"), t.getString("name"), t.getString("host"), guests));
        }
        for (JSONObject u : objects(seed, "users")) {
            st.users.add(new User(u.getString("id"), u.getString("upn"), u.getString("displayName"), st.tenant(u.getString("tenant"))));
        }
        for (JSONObject a : objects(seed, "apps")) {
            List<Tenant> ts = new ArrayList<>();
            a.getJSONArray("tenants").forEach(t -> ts.add(st.tenant(t.toString())));
            st.apps.add(new App(a.getString("clientId"), a.optString("secret", null), ts));
        }
        for (JSONObject s : objects(seed, "sites")) {
            String id = s.getString("id");
            Tenant t = find(st.tenants, x -> x.host().equalsIgnoreCase(id.split(",")[0]));
            st.sites.add(new Site(id, t, s.getString("path"), s.getString("displayName"), s.optString("description"), s.getString("created")));
        }
        for (JSONObject d : objects(seed, "drives")) {
            st.drives.add(st.loadDrive(d));
        }
        for (JSONObject s : objects(seed, "shares")) {
            Item item = null;
            for (Drive d : st.drives) {
                item = item != null ? item : find(d.items, i -> i.id.equals(s.getString("item")));
            }
            st.shares.add(new Share(item, st.user(s.getString("with")), st.user(s.getString("by")), s.getString("date")));
        }
        return st;
    }

    private static List<JSONObject> objects(JSONObject o, String key) {
        List<JSONObject> out = new ArrayList<>();
        o.optJSONArray(key, new JSONArray()).forEach(x -> out.add((JSONObject) x));
        return out;
    }

    private Drive loadDrive(JSONObject d) {
        Drive drive = new Drive();
        drive.id = d.getString("id");
        drive.name = d.getString("name");
        drive.driveType = d.getString("driveType");
        drive.description = d.optString("description");
        drive.created = d.getString("created");
        drive.listId = d.optString("list", null);
        drive.owner = d.has("owner") ? user(d.getString("owner")) : null;
        drive.site = d.has("site") ? find(sites, s -> s.id().equals(d.getString("site"))) : null;
        drive.tenant = drive.owner != null ? drive.owner.tenant() : drive.site.tenant();
        for (JSONObject i : objects(d, "items")) {
            Item item = new Item();
            item.id = i.getString("id");
            if (!GraphStub.validDriveId(drive.id) || !GraphStub.validItemId(item.id)) {
                throw new IllegalArgumentException("seed: malformed id " + drive.id + " / " + item.id);
            }
            item.name = i.getString("name");
            String lower = item.name.toLowerCase(Locale.ROOT);
            item.mimeType = i.optString("mimeType", lower.endsWith(".xlsm") ? "application/vnd.ms-excel.sheet.macroEnabled.12"
                    : lower.endsWith(".xlsx") ? "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet" : null);
            item.size = i.optLong("size", 0);
            item.created = i.getString("created");
            item.modified = i.optString("modified", item.created);
            item.createdBy = user(i.getString("createdBy"));
            item.drive = drive;
            item.listItemId = drive.items.size() + 1;
            if (i.has("sheets")) {
                item.sheets = new ArrayList<>();
                for (JSONObject s : objects(i, "sheets")) {
                    Sheet sheet = item.addSheet(s.getString("name"));
                    JSONObject formats = s.optJSONObject("formats", new JSONObject());
                    formats.keySet().forEach(col -> sheet.columnFormats.put(Sheet.columnNumber(col), formats.getString(col)));
                    JSONArray rows = s.optJSONArray("rows", new JSONArray());
                    for (int r = 0; r < rows.length(); r++) {
                        for (int c = 0; c < rows.getJSONArray(r).length(); c++) {
                            Object v = rows.getJSONArray(r).get(c);
                            if (v != JSONObject.NULL) {
                                sheet.cellForWrite(r + 1, c + 1).value = v instanceof Number n ? (Object) n.doubleValue() : v;
                            }
                        }
                    }
                }
            }
            drive.items.add(item);
        }
        return drive;
    }

    // ---- JSON shapes ----

    static JSONObject driveJson(Drive d, boolean expandList) {
        String modified = d.items.stream().map(i -> i.modified).filter(m -> m.compareTo(d.created) > 0).max(String::compareTo).orElse(d.created);
        JSONObject owner = d.owner != null ? d.owner.identity()
                : new JSONObject().put("group", new JSONObject().put("displayName", d.site.displayName()));
        JSONObject j = new JSONObject().put("id", d.id).put("name", d.name).put("driveType", d.driveType)
                .put("description", d.description).put("createdDateTime", d.created).put("lastModifiedDateTime", modified)
                .put("webUrl", d.webUrl()).put("owner", owner)
                .put("createdBy", d.owner != null ? owner : new JSONObject().put("user", new JSONObject().put("displayName", "System Account")));
        if (expandList && d.listId != null) {
            j.put("list", new JSONObject().put("id", d.listId).put("name", "Shared Documents").put("displayName", d.name)
                    .put("webUrl", d.webUrl()).put("list", new JSONObject().put("template", "documentLibrary"))
                    .put("parentReference", new JSONObject().put("siteId", d.site.id())));
        }
        return j;
    }

    static JSONObject itemJson(Item i) {
        JSONObject j = new JSONObject().put("id", i.id).put("name", i.name).put("size", i.size()).put("webUrl", i.webUrl())
                .put("createdDateTime", i.created).put("lastModifiedDateTime", i.modified).put("createdBy", i.createdBy.identity())
                .put("parentReference", new JSONObject().put("driveId", i.drive.id).put("driveType", i.drive.driveType).put("path", "/drive/root:"));
        return i.mimeType == null ? j : j.put("file", new JSONObject().put("mimeType", i.mimeType));
    }

    /** A sharedWithMe entry: the item's own fields at the top and in full under remoteItem. */
    static JSONObject sharedJson(Share s) {
        Item i = s.item();
        String driveUrl = i.drive.webUrl();
        JSONObject ids = new JSONObject().put("siteUrl", driveUrl.substring(0, driveUrl.lastIndexOf('/'))).put("listItemId", i.listItemId);
        if (i.drive.site != null) {
            String[] parts = i.drive.site.id().split(",");
            ids.put("siteId", parts[1]).put("webId", parts[2]).put("listId", i.drive.listId);
        }
        JSONObject remote = itemJson(i).put("sharepointIds", ids).put("shared", new JSONObject().put("sharedBy", s.by().identity())
                .put("sharedDateTime", s.date()).put("owner", i.createdBy.identity()));
        return new JSONObject().put("id", i.id).put("name", i.name).put("size", i.size()).put("webUrl", i.webUrl())
                .put("createdDateTime", i.created).put("lastModifiedDateTime", i.modified).put("remoteItem", remote);
    }

    static JSONObject siteJson(Site s) {
        String[] parts = s.id().split(",");
        // The site's lastModifiedDateTime is always its creation time here, unlike the real
        // service, which reports when the site last changed.
        JSONObject j = new JSONObject().put("id", s.id()).put("name", s.name()).put("displayName", s.displayName())
                .put("description", s.description()).put("webUrl", s.webUrl()).put("createdDateTime", s.created())
                .put("lastModifiedDateTime", s.created()).put("siteCollection", new JSONObject().put("hostname", parts[0]))
                .put("sharepointIds", new JSONObject().put("siteId", parts[1]).put("webId", parts[2]).put("siteUrl", s.webUrl()));
        return s.path().equals("/") ? j.put("root", new JSONObject()) : j;
    }
}
