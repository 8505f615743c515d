// Stand-in for the app's backend (v1 and v2 API, web host, images, IP lookup): the HTTP server and its routes.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import static apiserver.Store.flag;
import static apiserver.Store.num;
import static apiserver.Store.obj;
import static apiserver.Store.str;

/**
 * Stands in for the app's backend on this machine, written from the app's callers
 * (../shared/api.md): the v1 API at the root, the v2 API under /api/v2, the web host's pages
 * (WebPages), the placeholder images the data points at (/images/...) and the public-IP lookup
 * of UserBehaviourSender (/checkip). Data starts from seed.json at every start and lives in
 * memory. The app is pointed at it by the system property goodroom.api.host (ApiEndpoints).
 * Every answer is HTTP 200 with "result" "success" or "failure", as the app's ApiClient expects.
 */
public class ApiServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "api-server");
        t.setDaemon(true);
        return t;
    });
    private final Store store = new Store();
    private final AtomicInteger inFlight = new AtomicInteger();

    private ApiServer(HttpServer http) {
        this.http = http;
    }

    /** Starts on 127.0.0.1 at the given port (0: a free one). */
    public static ApiServer start(int port) throws IOException {
        ApiServer server = new ApiServer(HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0));
        server.http.createContext("/", server::handle);
        server.http.setExecutor(server.pool);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getBaseUrl() {
        InetAddress a = http.getAddress().getAddress();
        return "http://" + (a instanceof Inet6Address ? "[" + a.getHostAddress() + "]" : a.getHostAddress()) + ":" + getPort();
    }

    /** The behaviour log as posted to /histories/user_behaviour/new, oldest first (for tests). */
    public List<Map<String, String>> behaviourLog() {
        synchronized (store) {
            return new ArrayList<>(store.behaviourLog);
        }
    }

    /**
     * Test hook: n vacant copies of a seed rent (new ids above 9000, each in its own building) in a
     * large area code that no seed rent uses, so a search there pages past 100 hits. Once per code.
     */
    public void addRentCopies(String rentId, String areaCd, int n) {
        synchronized (store) {
            if (!store.vacantIn(areaCd).isEmpty()) return;
            for (int i = 0; i < n; i++) {
                JsonObject copy = store.rentById.get(rentId).deepCopy();
                String id = String.valueOf(9001 + store.rents.size());
                copy.addProperty("id", id);
                copy.addProperty("area", areaCd);
                copy.addProperty("bld", "copy" + id);
                copy.addProperty("full", false);
                store.rents.add(copy);
                store.rentById.put(id, copy);
            }
        }
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 0).getBaseUrl());
    }

    // region transport

    static final class Req {
        final String method, path, base, remote;
        final Headers headers;
        final Map<String, List<String>> params = new LinkedHashMap<>();

        Req(HttpExchange ex, String fallbackBase) throws IOException {
            method = ex.getRequestMethod();
            path = ex.getRequestURI().getPath();
            headers = ex.getRequestHeaders();
            String host = headers.getFirst("Host");
            base = host == null ? fallbackBase : "http://" + host;
            remote = ex.getRemoteAddress().getAddress().getHostAddress();
            parse(ex.getRequestURI().getRawQuery());
            parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        }

        private void parse(String s) {
            if (s == null || s.isEmpty()) return;
            for (String pair : s.split("&")) {
                int i = pair.indexOf('=');
                String key = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), StandardCharsets.UTF_8);
                params.computeIfAbsent(key, k -> new ArrayList<>()).add(i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }

        String get(String key) {
            List<String> v = params.get(key);
            return v == null ? "" : v.get(0);
        }

        /** Every "-"-joined item of every value the key has. */
        List<String> all(String key) {
            List<String> out = new ArrayList<>();
            for (String v : params.getOrDefault(key, List.of())) {
                for (String item : v.split("-")) {
                    if (!item.isEmpty()) out.add(item);
                }
            }
            return out;
        }

        String header(String name) {
            String v = headers.getFirst(name);
            return v == null ? "" : v;
        }
    }

    static final class Answer {
        int status = 200;
        final String type;
        final String text;
        final byte[] bytes;
        final Map<String, String> headers = new LinkedHashMap<>();

        Answer(String type, String text, byte[] bytes) {
            this.type = type;
            this.text = text;
            this.bytes = bytes;
        }
    }

    static Answer text(String type, String text) {
        return new Answer(type, text, null);
    }

    private void handle(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    /** Test hook: the requests being answered now. */
    public int inFlight() {
        return inFlight.get();
    }

    private void answer(HttpExchange ex) throws IOException {
        Answer a;
        String base = getBaseUrl();
        try {
            Req r = new Req(ex, base);
            base = r.base;
            synchronized (store) {
                a = route(r);
            }
        } catch (RuntimeException e) {
            a = text("application/json; charset=utf-8", GSON.toJson(fail(e.toString())));
        }
        // Seed strings starting with "@/" are this server's own URLs.
        byte[] body = a.bytes != null ? a.bytes : a.text.replace("\"@/", "\"" + base + "/").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", a.type);
        a.headers.forEach(ex.getResponseHeaders()::set);
        ex.sendResponseHeaders(a.status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private Answer route(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/checkip")) return text("text/plain; charset=utf-8", r.remote + "\n");
        if (p.startsWith("/images/")) return image(p.substring(8));
        if (p.startsWith("/api/v2/")) return api(r, p.substring(7), true);
        if (p.matches("/(rents|receptions|users|histories|pages)(/.*)?")) return api(r, p, false);
        return WebPages.page(store, r);
    }

    private Answer image(String name) throws IOException {
        if (name.startsWith("users/")) {
            byte[] b = store.userImages.get(name.substring(6).replace(".jpg", ""));
            if (b != null) return new Answer("image/jpeg", null, b);
        }
        try (InputStream in = ApiServer.class.getResourceAsStream("images/" + name.replace("/", ""))) {
            Answer a = new Answer("image/png", null, in == null ? new byte[0] : in.readAllBytes());
            a.status = in == null ? 404 : 200;
            return a;
        }
    }

    private Answer api(Req r, String path, boolean v2) {
        String token = r.header("Rooms-Api-Token");
        String uid = token.isEmpty() ? "" : store.tokens.get(token);
        JsonObject o;
        if (uid == null) {
            o = obj("result", "failure", "error_code", 5001, "message", "invalid token");
        } else {
            String[] s = path.replaceAll("^/+|/+$", "").split("/");
            o = v2 ? v2(r, s, uid) : v1(r, s, uid);
        }
        if (o == null) o = fail("unknown path " + r.method + " " + path);
        if (!o.has("result")) o.addProperty("result", "success");
        return text("application/json; charset=utf-8", GSON.toJson(o));
    }

    private static JsonObject fail(String message) {
        return obj("result", "failure", "message", message);
    }

    private static JsonObject ok() {
        return new JsonObject();
    }

    /** The token's user, else the user the request names. */
    private static String who(String uid, String given) {
        return !uid.isEmpty() ? uid : given;
    }

    // endregion

    // region v1

    private JsonObject v1(Req r, String[] s, String uid) {
        switch (s[0]) {
            case "rents": {
                if (s.length == 1) return page(RentSearch.find(store, r), r, who(uid, r.get("user_id")));
                if (s[1].equals("top_page")) return topPage(r.get("large_area_cd"), uid);
                if (s[1].equals("detail_recommend")) return recommend(r, who(uid, r.get("user_id")));
                JsonObject rent = s.length > 2 ? store.rentById.get(s[2]) : null;
                if (rent == null) return fail("no such rent");
                String cd = r.get("large_area_cd").isEmpty() ? str(rent, "area") : r.get("large_area_cd");
                if (s[1].equals("same_building")) return obj("rents", store.rentsJson(store.sameBuilding(rent), uid));
                if (s[1].equals("similar")) return obj("rents", store.rentsJson(similar(rent, cd), uid));
                if (s[1].equals("also_looked")) {
                    return obj("rents", store.rentsJson(ranked(coViewed(List.of(str(rent, "id")), ""), store.vacantIn(cd)), uid));
                }
                return null;
            }
            case "receptions": {
                if (s.length == 2 && s[1].equals("autologin")) {
                    return uid.isEmpty() ? obj("result", "failure", "error_code", 5001, "message", "no token") : store.userJson(store.user(uid));
                }
                String u = who(uid, r.get("user_id"));
                if (s.length < 3 || !s[2].equals("bookmark_and_history")) return null;
                if (store.user(u) == null) return fail("no such user");
                addFront(Store.listOf(store.likes, u), r.all("bookmark_id"));
                addFront(Store.listOf(store.histories, u), r.all("history_id"));
                return ok();
            }
            case "users":
                if (s.length == 2 && s[1].equals("logout")) {
                    store.tokens.remove(r.header("Rooms-Api-Token"));
                    return ok();
                }
                return user(r, s, who(uid, s.length > 1 ? s[1] : ""));
            case "histories": {
                Map<String, String> entry = new LinkedHashMap<>();
                r.params.forEach((k, v) -> entry.put(k, v.get(0)));
                store.behaviourLog.add(entry);
                return ok();
            }
            case "pages":
                if (s.length == 2 && s[1].equals("area")) return obj("large_areas", store.seed.get("large_areas"));
                if (s.length == 3 && s[1].equals("lines")) return lines(s[2]);
                if (s.length == 3 && s[1].equals("stations")) return stations(s[2], r.get("large_area_cd"));
                if (s.length == 4 && s[1].equals("stations") && s[3].equals("suggest_names")) return suggestNames(s[2], r.get("suggest_target"));
                if (s.length == 3 && s[2].equals("search_flags")) return searchFlags(s[1], r.get("filter"));
                return null;
            default:
                return null;
        }
    }

    private JsonObject user(Req r, String[] s, String u) {
        JsonObject user = store.user(u);
        if (user == null || s.length < 3) return fail("no such user");
        List<String> liked = Store.listOf(store.likes, u);
        switch (s[2]) {
            case "search_liked": {
                List<JsonObject> list = store.byIds(liked);
                String full = r.get("only_full_select");
                if (!full.isEmpty()) list.removeIf(x -> flag(x, "full") != full.equals("1"));
                RentSearch.sort(store, list, r.get("sort"));
                List<String> ids = new ArrayList<>();
                for (JsonObject x : list) ids.add(str(x, "id"));
                JsonObject o = page(list, r, u);
                o.add("ids", Store.el(ids));
                return o;
            }
            case "like":
                if (s.length < 5 || !store.rentById.containsKey(s[4])) return fail("no such rent");
                liked.remove(s[4]);
                if (s[3].equals("new")) liked.add(0, s[4]);
                return ok();
            case "recently_checked": {
                List<JsonObject> list = store.byIds(Store.listOf(store.histories, u));
                String cd = r.get("large_area_cd");
                boolean withFull = "1".equals(r.get("is_contain_full"));
                list.removeIf(x -> !cd.isEmpty() && !cd.equals(str(x, "area")) || !withFull && flag(x, "full"));
                RentSearch.sort(store, list, r.get("sort"));
                return page(list, r, u);
            }
            case "profile": {
                if (s.length > 3 && s[3].equals("update")) {
                    String image = r.get("customer_image");
                    if (!image.isEmpty()) {
                        // data:image/jpeg;base64,<base64 with line breaks>
                        String b64 = image.substring(image.indexOf(',') + 1).replaceAll("\\s", "");
                        store.userImages.put(u, Base64.getDecoder().decode(b64));
                        user.addProperty("image", "@/images/users/" + u + ".jpg?v=" + store.nextId++);
                    }
                    if (!r.get("customer_name").isEmpty()) user.addProperty("user_name", r.get("customer_name"));
                    if (!r.get("customer_mail_address").isEmpty()) user.addProperty("mail", r.get("customer_mail_address"));
                    return ok();
                }
                JsonObject o = user.getAsJsonObject("profile").deepCopy();
                o.addProperty("customer_name", str(user, "user_name"));
                o.addProperty("customer_mail_address", str(user, "mail"));
                o.addProperty("customer_image_path", str(user, "image"));
                return o;
            }
            case "latest_count": {
                int unread = 0;
                for (JsonObject t : store.threads) {
                    if (str(t, "user").equals(u)) unread += num(t, "unread");
                }
                return obj("latest_count", unread);
            }
            case "liked_condition": {
                JsonElement list = store.seed.getAsJsonObject("legacy_saved_searches").get(u);
                return obj("search_conditions", list == null ? new JsonArray() : list);
            }
            default:
                return null;
        }
    }

    /** Adds the ids that name rents and are not listed yet to the front, keeping their order. */
    private void addFront(List<String> list, List<String> ids) {
        for (int i = ids.size() - 1; i >= 0; i--) {
            if (store.rentById.containsKey(ids.get(i)) && !list.contains(ids.get(i))) list.add(0, ids.get(i));
        }
    }

    /** found, and the rents from start (an offset) for rent_count (0: count only). */
    private JsonObject page(List<JsonObject> list, Req r, String uid) {
        int start = r.get("start").isEmpty() ? 0 : Math.min(Integer.parseInt(r.get("start")), list.size());
        int count = r.get("rent_count").isEmpty() ? list.size() : Integer.parseInt(r.get("rent_count"));
        return obj("found", list.size(), "rents", store.rentsJson(list.subList(start, Math.min(list.size(), start + count)), uid));
    }

    private JsonObject topPage(String cd, String uid) {
        if (store.largeArea(cd) == null) return fail("no such area");
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : store.seed.getAsJsonObject("top_sections").entrySet()) {
            JsonArray d = e.getValue().getAsJsonArray();
            String rule = d.get(2).getAsString();
            List<JsonObject> pick = new ArrayList<>();
            for (JsonObject x : store.vacantIn(cd)) {
                boolean in = rule.equals("new") ? flag(x, "new") || flag(x, "gr")
                        : rule.equals("ranking") || rule.equals("hotel") && flag(x, "hotel") || store.tags(x).contains(rule);
                if (in) pick.add(x);
            }
            if (rule.equals("ranking")) {
                pick.sort(Comparator.comparingInt(store::likedCount).reversed());
            } else {
                RentSearch.sort(store, pick, "new_rent_desc");
            }
            pick = pick.subList(0, Math.min(pick.size(), rule.equals("ranking") ? 5 : 10));
            o.add(e.getKey(), obj("rents_title", d.get(0), "rents_text", d.get(1), "rents_display", store.rentsJson(pick, uid)));
        }
        JsonObject c = store.seed.getAsJsonObject("columns");
        List<Object> columns = new ArrayList<>();
        for (JsonElement e : c.getAsJsonArray("items")) {
            JsonArray a = e.getAsJsonArray();
            columns.add(obj("column_id", a.get(0), "column_image_path", a.get(1), "column_title", a.get(2), "column_text", a.get(3)));
        }
        o.add("columns", obj("column_category_title", c.get("title"), "column_category_text", c.get("text"), "columns_display", columns));
        return o;
    }

    /**
     * Rents for the user: near a liked one ("recommend"), viewed by those who viewed the same
     * ("recAlsoLooked"), or the editors' picks once the user likes something ("recTokimeki").
     * With rent_id, that rent's entry only.
     */
    private JsonObject recommend(Req r, String u) {
        if (store.user(u) == null) return fail("no such user");
        List<String> liked = Store.listOf(store.likes, u);
        Map<String, Integer> co = coViewed(Store.listOf(store.histories, u), u);
        String rid = r.get("rent_id");
        List<Object> out = new ArrayList<>();
        for (JsonObject x : rid.isEmpty() ? store.vacantIn(r.get("large_area_cd")) : store.byIds(List.of(rid))) {
            String id = str(x, "id");
            if (rid.isEmpty() && liked.contains(id)) continue;
            String kind = co.containsKey(id) ? "recAlsoLooked" : flag(x, "gr") && !liked.isEmpty() ? "recTokimeki" : rid.isEmpty() ? null : "recommend";
            for (JsonObject l : store.byIds(liked)) {
                if (l != x && store.related(l, x)) kind = "recommend";
            }
            if (kind == null) continue;
            JsonObject j = store.rent(x, u);
            j.addProperty("recommend_select", kind);
            out.add(j);
        }
        return obj("rents", out);
    }

    /** Rent id to how many other users viewed it alongside any of the given ones. */
    private Map<String, Integer> coViewed(List<String> seen, String exceptUser) {
        Map<String, Integer> count = new HashMap<>();
        for (Map.Entry<String, List<String>> h : store.histories.entrySet()) {
            if (h.getKey().equals(exceptUser) || h.getValue().stream().noneMatch(seen::contains)) continue;
            for (String id : h.getValue()) {
                if (!seen.contains(id)) count.merge(id, 1, Integer::sum);
            }
        }
        return count;
    }

    private List<JsonObject> ranked(Map<String, Integer> count, List<JsonObject> from) {
        from.removeIf(x -> !count.containsKey(str(x, "id")));
        from.sort(Comparator.comparingInt(x -> -count.get(str(x, "id"))));
        return from.subList(0, Math.min(10, from.size()));
    }

    /** Vacant rents of the area with the same layout or a fee within 20%, nearest fee first. */
    private List<JsonObject> similar(JsonObject rent, String cd) {
        int fee = num(rent, "fee");
        List<JsonObject> list = store.vacantIn(cd);
        list.removeIf(x -> x == rent || !str(x, "layout").equals(str(rent, "layout")) && Math.abs(num(x, "fee") - fee) > fee / 5);
        list.sort(Comparator.comparingInt(x -> Math.abs(num(x, "fee") - fee)));
        return list.subList(0, Math.min(10, list.size()));
    }

    private JsonObject lines(String cd) {
        JsonElement railroads = store.seed.getAsJsonObject("railroads").get(cd);
        if (railroads == null) return fail("no such area");
        List<Object> out = new ArrayList<>();
        for (JsonElement rr : railroads.getAsJsonArray()) {
            List<Object> lines = new ArrayList<>();
            for (JsonElement l : rr.getAsJsonObject().getAsJsonArray("lines")) {
                String code = str(l.getAsJsonObject(), "code");
                long count = store.vacantIn(cd).stream().filter(x -> store.lineCodes(x).contains(code)).count();
                lines.add(obj("line_code", code, "line_name", l.getAsJsonObject().get("name"), "rent_count", count, "stations", List.of(), "is_checked", false));
            }
            out.add(obj("railroad_name", rr.getAsJsonObject().get("railroad_name"), "lines", lines));
        }
        return obj("railroads", out);
    }

    private JsonObject stations(String line, String cd) {
        List<Object> list = new ArrayList<>();
        for (Store.Station st : store.stations.values()) {
            if (!st.line.equals(line)) continue;
            long count = store.vacantIn(cd).stream().filter(x -> store.stationCodes(x).contains(st.code)).count();
            list.add(obj("station_code", st.code, "station_name", st.name, "rent_count", count, "is_checked", false));
        }
        return list.isEmpty() ? fail("no such line") : obj("lines", List.of(obj("line_code", line, "stations", list)));
    }

    /** STATION_SUGGEST (CommuteAdapter): the names of the area's stations that contain the text, each once. */
    private JsonObject suggestNames(String cd, String text) {
        List<String> names = new ArrayList<>();
        for (Store.Station st : store.stations.values()) {
            if (st.area.equals(cd) && !text.isEmpty() && st.name.contains(text) && !names.contains(st.name)) names.add(st.name);
        }
        return obj("suggest_names", names);
    }

    private JsonObject searchFlags(String cd, String filter) {
        JsonElement rents = store.seed.getAsJsonObject("single_double_rent").get(cd);
        if (rents == null) return fail("no such area");
        List<JsonObject> flags = new ArrayList<>();
        for (JsonElement e : store.seed.getAsJsonArray("flags")) {
            JsonArray a = e.getAsJsonArray();
            if (filter.equals("Drawer") && !a.get(3).getAsBoolean()) continue;
            flags.add(obj("category_value", a.get(0), "category_name", a.get(1), "category_sort", a.get(2), "category_image_fullpath", "@/images/flag.png"));
        }
        flags.sort(Comparator.comparingInt(f -> f.get("category_sort").getAsInt()));
        return obj("single_rent", rents.getAsJsonArray().get(0), "double_rent", rents.getAsJsonArray().get(1), "flags", flags);
    }

    // endregion

    // region v2

    private JsonObject v2(Req r, String[] s, String uid) {
        String m = r.method;
        switch (s[0]) {
            case "realestates": {
                if (s.length < 2) return null;
                List<String> ids = List.of(r.get("rent_id").split(","));
                if (s[1].equals("same_building_count")) {
                    List<Object> out = new ArrayList<>();
                    for (String id : ids) {
                        JsonObject x = store.rentById.get(id);
                        out.add(obj("id", id, "same_building_count", x == null ? 0 : store.sameBuilding(x).size()));
                    }
                    return obj("realestates", out);
                }
                if (s[1].equals("related_rooms")) {
                    List<JsonObject> list = store.vacantIn(r.get("large_area_cd"));
                    list.removeIf(x -> ids.contains(str(x, "id")) || store.byIds(ids).stream().noneMatch(o -> store.related(o, x)));
                    RentSearch.sort(store, list, "");
                    return obj("related_rooms", store.rentsJson(list.subList(0, Math.min(10, list.size())), uid));
                }
                JsonObject x = store.rentById.get(s[1]);
                if (x == null) return fail("no such rent");
                if (s.length > 2 && s[2].equals("images")) {
                    List<Object> images = new ArrayList<>();
                    for (String name : Store.strs(x.get("img"))) images.add(obj("image_url_p1", "@/images/" + name + ".png"));
                    return obj("image_count", images.size(), "images", images);
                }
                return obj("realestate", store.rent(x, who(uid, r.get("user_id"))));
            }
            case "writers":
                for (JsonElement w : store.seed.getAsJsonArray("writers")) {
                    if (s.length > 1 && str(w.getAsJsonObject(), "id").equals(s[1])) return obj("writer", w);
                }
                return fail("no such writer");
            case "view_histories": {
                String u = who(uid, r.get("user_id")), id = r.get("realestates_id");
                if (store.user(u) == null || !store.rentById.containsKey(id)) return fail("no such user or rent");
                List<String> h = Store.listOf(store.histories, u);
                h.remove(id);
                h.add(0, id);
                return ok();
            }
            case "areas":
                return areas(r.get("large_area_cd"));
            case "message_threads":
                return threads(r, s, who(uid, r.get("user_id")));
            case "messages": {
                JsonObject t = thread(r.get("message_thread_id"), who(uid, r.get("user_id")));
                if (t == null || r.get("message_body").isEmpty()) return fail("no such thread or empty message");
                JsonArray messages = t.getAsJsonArray("messages");
                LocalDateTime last = LocalDateTime.parse(messages.get(messages.size() - 1).getAsJsonArray().get(0).getAsString(), STAMP);
                LocalDateTime now = LocalDateTime.now().withNano(0);
                messages.add(Store.el(List.of((now.isAfter(last) ? now : last.plusSeconds(1)).format(STAMP), "member", r.get("message_body"))));
                return ok();
            }
            case "notifications": {
                String owner = owner(r, uid);
                return owner.isEmpty() ? fail("no user or device") : obj("notification_informations", store.notifications(owner));
            }
            case "push_notifications":
                if (s.length == 2 && s[1].equals("move_member")) {
                    store.pushDevices.put(r.get("device_id"), who(uid, r.get("user_id")));
                    return ok();
                }
                if (s.length == 2 && s[1].equals("move_device")) {
                    String from = r.get("device_id"), to = r.get("new_device_id");
                    if (store.pushDevices.containsKey(from)) store.pushDevices.put(to, store.pushDevices.remove(from));
                    if (store.notificationValues.containsKey("d:" + from)) store.notificationValues.put("d:" + to, store.notificationValues.remove("d:" + from));
                    return ok();
                }
                if (s.length == 2 && m.equals("PATCH")) {
                    store.pushDevices.put(s[1], r.get("user_id"));
                    return ok();
                }
                break;
            case "saved_search_conditions":
                return savedSearches(r, s, uid);
            default:
                break;
        }
        if (s.length == 1 && m.equals("POST")) {
            String owner = owner(r, uid);
            return !owner.isEmpty() && store.setNotifications(owner, s[0], r.params) ? ok() : fail("no such setting");
        }
        return null;
    }

    /** "u:<user>" when the request names a user_id, else "d:<device_id>", else "". */
    private static String owner(Req r, String uid) {
        if (r.params.containsKey("user_id")) {
            String u = who(uid, r.get("user_id"));
            return u.isEmpty() ? "" : "u:" + u;
        }
        return r.get("device_id").isEmpty() ? "" : "d:" + r.get("device_id");
    }

    private JsonObject areas(String cd) {
        JsonElement mediums = store.seed.getAsJsonObject("medium_areas").get(cd);
        if (mediums == null) return fail("no such area");
        List<Object> out = new ArrayList<>();
        for (JsonElement e : mediums.getAsJsonArray()) {
            List<Object> smalls = new ArrayList<>();
            int total = 0;
            for (JsonElement sa : e.getAsJsonObject().getAsJsonArray("small")) {
                String id = sa.getAsJsonArray().get(0).getAsString();
                int count = (int) store.vacantIn(cd).stream().filter(x -> str(x, "small").equals(id)).count();
                total += count;
                smalls.add(obj("id", id, "small_area_name", sa.getAsJsonArray().get(1), "small_rent_count", count, "is_checked", false));
            }
            out.add(obj("id", e.getAsJsonObject().get("id"), "medium_area_name", e.getAsJsonObject().get("name"), "medium_rent_count", total,
                    "is_expand_first", out.isEmpty(), "is_checked", false, "small_areas", smalls));
        }
        return obj("medium_areas", out);
    }

    private JsonObject thread(String id, String u) {
        for (JsonObject t : store.threads) {
            if (str(t, "id").equals(id) && str(t, "user").equals(u)) return t;
        }
        return null;
    }

    /** The user's threads, or one thread with up to message_count messages before or after a cursor. */
    private JsonObject threads(Req r, String[] s, String u) {
        if (store.user(u) == null) return fail("no such user");
        if (s.length == 1) {
            List<Object> list = new ArrayList<>();
            int contact = 0, preview = 0;
            for (JsonObject t : store.threads) {
                if (!str(t, "user").equals(u)) continue;
                contact += str(t, "division").equals("contact") ? 1 : 0;
                preview += str(t, "division").equals("preview") ? 1 : 0;
                String division = r.get("message_division");
                if (division.isEmpty() || division.equals("all") || division.equals(str(t, "division"))) list.add(store.threadJson(t, List.of()));
            }
            return obj("contact_count", contact, "preview_count", preview, "message_threads", list);
        }
        JsonObject t = thread(s[1], u);
        if (t == null) return fail("no such thread");
        String before = r.get("created_before"), after = r.get("created_after");
        int count = r.get("message_count").isEmpty() ? 20 : Integer.parseInt(r.get("message_count"));
        JsonArray all = t.getAsJsonArray("messages");
        List<Integer> picked = new ArrayList<>();
        for (int i = 0; i < all.size(); i++) {
            String ts = all.get(i).getAsJsonArray().get(0).getAsString();
            if ((before.isEmpty() || ts.compareTo(before) < 0) && (after.isEmpty() || ts.compareTo(after) > 0)) picked.add(i);
        }
        picked = after.isEmpty() ? picked.subList(Math.max(0, picked.size() - count), picked.size()) : picked.subList(0, Math.min(count, picked.size()));
        List<Object> messages = new ArrayList<>();
        for (int i : picked) messages.add(store.message(t, i));
        t.addProperty("unread", 0);
        return obj("message_thread", store.threadJson(t, messages));
    }

    private static final String[] SAVED_FIELDS = {"large_area_cd", "search_type_title", "search_type_text", "search_space_title", "search_space_text",
            "search_condition_title", "search_condition_text", "search_parameter"};

    private JsonObject savedSearches(Req r, String[] s, String uid) {
        List<JsonObject> all = store.savedSearches;
        if (s.length == 2 && (s[1].equals("move") || s[1].equals("move_device"))) {
            String from = "d:" + r.get("device_id");
            String to = s[1].equals("move") ? "u:" + who(uid, r.get("user_id")) : "d:" + r.get("new_device_id");
            for (JsonObject o : all) {
                if (str(o, "owner").equals(from)) o.addProperty("owner", to);
            }
            return ok();
        }
        String owner = owner(r, uid);
        if (s.length == 2 && r.method.equals("DELETE")) {
            // The overwrite path of the app sends no identity; the id alone then decides.
            boolean removed = all.removeIf(o -> str(o, "search_key").equals(s[1]) && (owner.isEmpty() || str(o, "owner").equals(owner)));
            return removed ? ok() : fail("no such search");
        }
        if (s.length != 1 || owner.isEmpty()) return fail("no user or device");
        if (r.method.equals("POST")) {
            if (r.get("search_parameter").isEmpty()) return fail("no search_parameter");
            JsonObject o = obj("owner", owner, "search_key", store.nextId++);
            for (String f : SAVED_FIELDS) o.addProperty(f, r.get(f));
            all.add(o);
            return ok();
        }
        List<Object> list = new ArrayList<>();
        for (JsonObject o : all) {
            if (!str(o, "owner").equals(owner)) continue;
            JsonObject copy = o.deepCopy();
            copy.remove("owner");
            list.add(copy);
        }
        return obj("search_conditions", list);
    }

    // endregion
}
