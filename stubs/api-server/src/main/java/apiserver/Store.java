// Stand-in for the app's backend: its data, loaded from seed.json, and the state the app changes.
package apiserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The backend stand-in's data: seed.json as loaded at start, plus everything the app changes
 * (users, tokens, likes, histories, saved searches, notification settings, push devices,
 * messages, behaviour log). Strings starting with "@/" are server-relative URLs; ApiServer turns
 * them into absolute ones when it answers.
 */
final class Store {
    static final class Station {
        String code, name, line, lineName, area;
        double lat, lng;
    }

    final JsonObject seed;
    final List<JsonObject> rents = new ArrayList<>();
    final Map<String, JsonObject> rentById = new HashMap<>();
    final Map<String, Station> stations = new LinkedHashMap<>();
    final List<JsonObject> users = new ArrayList<>();
    /** API token to user_id. */
    final Map<String, String> tokens = new HashMap<>();
    /** A web page's access-token to the API token its login produced. */
    final Map<String, String> accessKeys = new HashMap<>();
    /** user_id to rent ids, newest first. */
    final Map<String, List<String>> likes = new HashMap<>(), histories = new HashMap<>();
    final List<JsonObject> savedSearches = new ArrayList<>();
    /** Owner ("u:<user_id>" or "d:<device id>") to "type/key" to "1"/"0". */
    final Map<String, Map<String, String>> notificationValues = new HashMap<>();
    /** Push player id to user_id ("" for a guest). */
    final Map<String, String> pushDevices = new HashMap<>();
    final List<JsonObject> threads = new ArrayList<>();
    final List<Map<String, String>> behaviourLog = new ArrayList<>();
    final Map<String, byte[]> userImages = new HashMap<>();
    int nextId = 1;

    Store() {
        seed = JsonParser.parseReader(new InputStreamReader(Store.class.getResourceAsStream("seed.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("rents")) {
            rents.add(e.getAsJsonObject());
            rentById.put(str(e.getAsJsonObject(), "id"), e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> area : seed.getAsJsonObject("railroads").entrySet()) {
            for (JsonElement railroad : area.getValue().getAsJsonArray()) {
                for (JsonElement l : railroad.getAsJsonObject().getAsJsonArray("lines")) {
                    for (JsonElement s : l.getAsJsonObject().getAsJsonArray("stations")) {
                        JsonArray a = s.getAsJsonArray();
                        Station st = new Station();
                        st.code = a.get(0).getAsString();
                        st.name = a.get(1).getAsString();
                        st.lat = a.get(2).getAsDouble();
                        st.lng = a.get(3).getAsDouble();
                        st.line = str(l.getAsJsonObject(), "code");
                        st.lineName = str(l.getAsJsonObject(), "name");
                        st.area = area.getKey();
                        stations.put(st.code, st);
                    }
                }
            }
        }
        for (JsonElement e : seed.getAsJsonArray("users")) {
            users.add(e.getAsJsonObject());
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("likes").entrySet()) {
            likes.put(e.getKey(), strs(e.getValue()));
        }
        for (Map.Entry<String, JsonElement> e : seed.getAsJsonObject("histories").entrySet()) {
            histories.put(e.getKey(), strs(e.getValue()));
        }
        for (JsonElement e : seed.getAsJsonArray("saved_searches")) {
            e.getAsJsonObject().addProperty("search_key", nextId++);
            savedSearches.add(e.getAsJsonObject());
        }
        for (JsonElement e : seed.getAsJsonArray("threads")) {
            threads.add(e.getAsJsonObject());
        }
    }

    // region JSON helpers

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null ? 0 : e.getAsInt();
    }

    static boolean flag(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.getAsBoolean();
    }

    static List<String> strs(JsonElement array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (JsonElement e : array.getAsJsonArray()) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** Builds an object from key, value pairs; null values are left out of the answer. */
    static JsonObject obj(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            o.add((String) kv[i], el(kv[i + 1]));
        }
        return o;
    }

    static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        if (v instanceof Collection) {
            JsonArray a = new JsonArray();
            for (Object o : (Collection<?>) v) a.add(el(o));
            return a;
        }
        return new JsonPrimitive(v.toString());
    }

    static String yen(int amount) {
        return String.format(Locale.US, "%,d", amount);
    }

    // endregion

    // region users

    JsonObject user(String userId) {
        for (JsonObject u : users) {
            if (str(u, "user_id").equals(userId)) return u;
        }
        return null;
    }

    JsonObject userByMail(String mail) {
        for (JsonObject u : users) {
            if (str(u, "mail").equalsIgnoreCase(mail)) return u;
        }
        return null;
    }

    JsonObject createUser(String name, String mail, String password) {
        JsonObject u = obj("user_id", String.valueOf(1000 + users.size() + 1), "user_name", name, "mail", mail, "password", password,
                "image", "@/images/user.png", "profile", new JsonObject());
        users.add(u);
        return u;
    }

    /** Opens a session for the user and returns its new API token. */
    String login(String userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    JsonObject userJson(JsonObject u) {
        return obj("user_id", str(u, "user_id"), "user_name", str(u, "user_name"), "user_mail_address", str(u, "mail"), "customer_image_path", str(u, "image"));
    }

    static List<String> listOf(Map<String, List<String>> map, String userId) {
        return map.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    // endregion

    // region rents

    JsonObject largeArea(String cd) {
        for (JsonElement e : seed.getAsJsonArray("large_areas")) {
            if (str(e.getAsJsonObject(), "large_area_cd").equals(cd)) return e.getAsJsonObject();
        }
        return null;
    }

    List<JsonObject> vacantIn(String areaCd) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject r : rents) {
            if (!flag(r, "full") && (areaCd.isEmpty() || areaCd.equals(str(r, "area")))) list.add(r);
        }
        return list;
    }

    List<JsonObject> byIds(Collection<String> ids) {
        List<JsonObject> list = new ArrayList<>();
        for (String id : ids) {
            if (rentById.containsKey(id)) list.add(rentById.get(id));
        }
        return list;
    }

    int walk(JsonObject r) {
        int min = Integer.MAX_VALUE;
        for (JsonElement e : r.getAsJsonArray("st")) min = Math.min(min, e.getAsJsonArray().get(1).getAsInt());
        return min;
    }

    Set<String> stationCodes(JsonObject r) {
        Set<String> set = new HashSet<>();
        for (JsonElement e : r.getAsJsonArray("st")) set.add(e.getAsJsonArray().get(0).getAsString());
        return set;
    }

    Set<String> lineCodes(JsonObject r) {
        Set<String> set = new HashSet<>();
        for (String code : stationCodes(r)) set.add(stations.get(code).line);
        return set;
    }

    int likedCount(JsonObject r) {
        int count = num(r, "liked");
        for (List<String> l : likes.values()) {
            if (l.contains(str(r, "id"))) count++;
        }
        return count;
    }

    /** Tags (categories and strongly desired conditions) the rent answers to. */
    Set<String> tags(JsonObject r) {
        Set<String> set = new HashSet<>(strs(r.get("tags")));
        if (flag(r, "gr")) set.add("is_recommend");
        return set;
    }

    /** Required-condition keys the rent meets: the seed's list plus those its figures decide. */
    Set<String> conditions(JsonObject r) {
        Set<String> set = new HashSet<>(strs(r.get("cond")));
        if (num(r, "floor") >= 2) set.add("is_more_than_second_floor");
        if (num(r, "deposit") == 0) set.add("is_deposit");
        if (num(r, "key") == 0) set.add("is_key_money");
        if (set.contains("has_two_or_more_cooker") && set.contains("has_system_kitchen")) set.add("is_suitable_for_cooking");
        if (tags(r).contains("roof_balcony")) set.add("has_roof_balcony");
        return set;
    }

    /** Same small area or a shared line. */
    boolean related(JsonObject a, JsonObject b) {
        Set<String> lines = lineCodes(a);
        lines.retainAll(lineCodes(b));
        return str(a, "small").equals(str(b, "small")) || !lines.isEmpty();
    }

    List<JsonObject> sameBuilding(JsonObject r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : vacantIn("")) {
            if (o != r && str(o, "bld").equals(str(r, "bld"))) list.add(o);
        }
        return list;
    }

    JsonObject[] agencyAndBranch(int branchId) {
        for (JsonElement a : seed.getAsJsonArray("agencies")) {
            for (JsonElement b : a.getAsJsonObject().getAsJsonArray("branches")) {
                if (num(b.getAsJsonObject(), "id") == branchId) return new JsonObject[]{a.getAsJsonObject(), b.getAsJsonObject()};
            }
        }
        return null;
    }

    JsonObject branchJson(JsonObject[] ab) {
        int id = num(ab[1], "id");
        return obj("id", id, "agency_branch_name", str(ab[1], "name"), "agency_branch_display_name", str(ab[0], "agency_name") + " " + str(ab[1], "name"),
                "agency_branch_url", "@/agency/" + id + "/", "image_url", "@/images/agency.png", "agency_branch_tel_number", str(ab[1], "tel"));
    }

    JsonArray rentsJson(List<JsonObject> list, String userId) {
        JsonArray a = new JsonArray();
        for (JsonObject r : list) a.add(rent(r, userId));
        return a;
    }

    private static final String[] CAPTIONS = {"外観", "室内", "キッチン", "バスルーム"};
    private static final String[][] EQUIPMENT = {{"air_conditioner", "has_air_conditioner"}, {"autolock", "has_autolock"},
            {"bath_toilet_separated", "is_bath_separated"}, {"indoor_washing_machine", "has_inside_washer_place"}, {"tv_monitor", "has_tv_monitor"},
            {"two_or_more_cooker", "has_two_or_more_cooker"}, {"washlet", "has_washlet"}, {"washstand_separated", "is_washstand_separated"},
            {"reheating", "has_reheating_bath"}, {"pet", "pets_allowed"}};

    /** The rent as model/Rent.java reads it, for the given user ("" for none). */
    JsonObject rent(JsonObject r, String userId) {
        String id = str(r, "id");
        int fee = num(r, "fee"), mgmt = num(r, "mgmt"), walk = walk(r);
        boolean full = flag(r, "full");
        List<Object> nearest = new ArrayList<>();
        for (JsonElement e : r.getAsJsonArray("st")) {
            Station s = stations.get(e.getAsJsonArray().get(0).getAsString());
            nearest.add(obj("station_name", s.name, "line_name", s.lineName, "to_station_by", "徒歩" + e.getAsJsonArray().get(1).getAsInt() + "分",
                    "busstop_name", "", "busstop_minutes", "", "only_bus_access", "0"));
        }
        Station first = stations.get(r.getAsJsonArray("st").get(0).getAsJsonArray().get(0).getAsString());
        List<String> img = strs(r.get("img"));
        List<Object> images = new ArrayList<>();
        for (int i = 0; i < img.size(); i++) {
            images.add(obj("caption", CAPTIONS[i % CAPTIONS.length], "interior_path", "@/images/" + img.get(i) + ".png", "sort_no", i + 1));
        }
        String mainImage = "@/images/" + img.get(0) + ".png";
        List<String> addr = strs(r.get("addr"));
        Set<String> cond = conditions(r);
        List<String> condNames = new ArrayList<>();
        for (String c : strs(r.get("cond"))) condNames.add(str(seed.getAsJsonObject("cond_names"), c));
        JsonObject[] ab = agencyAndBranch(num(r, "branch"));
        JsonArray rep = ab[1].getAsJsonArray("rep");
        List<Object> ownerComments = new ArrayList<>();
        if (!str(r, "oc").isEmpty()) {
            ownerComments.add(obj("image_path", "@/images/agency.png", "writer", rep.get(1).getAsString(), "comment", str(r, "oc")));
        }
        boolean story = !str(r, "story").isEmpty();
        String building = str(r, "building") + " " + str(r, "room");
        JsonObject o = obj("id", id, "rent_id", id, "large_area_cd", str(r, "area"), "title_by_gr", str(r, "title"), "rent_name", building, "name", building,
                "comment_by_gr", str(r, "comment"), "building_name", str(r, "building"), "room_number", str(r, "room"), "layout", str(r, "layout"),
                "room_space", str(r, "space"), "rental_fee", yen(fee), "management_fee", yen(mgmt), "management_cost", yen(mgmt), "deposit_fee", months(num(r, "deposit")),
                "reward_fee", months(num(r, "key")), "intermediary_fee", "1ヶ月", "guarantee_fee", "総賃料の50%", "shikibiki_fee", "", "amortization_fee", "",
                "is_full", full, "is_new", flag(r, "new"), "liked", likes.getOrDefault(userId, List.of()).contains(id), "liked_count", likedCount(r),
                "is_recommended_by_gr", flag(r, "gr"), "theta_tag_select", flag(r, "theta"), "theta_tag", flag(r, "theta") ? "@/theta/" + id + "/" : "",
                "tomos_select", tags(r).contains("is_tomos") ? "1" : "", "gr_tomos_select", tags(r).contains("is_tomos") ? "1" : "",
                "hotel_monthly_select", flag(r, "hotel") ? "1" : "", "story_select", story ? "1" : "0",
                "station_name", first.name, "line_name", first.lineName, "station_by", "徒歩", "minutes", walk,
                "required_time_to_nearest_station", walk, "only_bus_access", "0", "nearest_stations", nearest,
                "latitude", r.get("lat"), "longitude", r.get("lng"), "sp_image_path", mainImage, "list_image_path_1", mainImage,
                "thumb_image_url_sp", mainImage, "image_paths", images, "total_image_count", img.size(),
                "writer_id", str(r, "writer"), "story", str(r, "story"),
                "address", addr.get(0) + addr.get(1) + addr.get(2), "address_pref_city", addr.get(0) + addr.get(1), "address_street", addr.get(2),
                "rent_addr_pref", addr.get(0), "rent_addr_city", addr.get(1),
                "equipment_info", List.of(obj("title", "設備", "detail_text", String.join("、", condNames))),
                "building_info", List.of(obj("title", "建物", "detail_text", typeName(str(r, "type")) + " " + num(r, "floor") + "階部分")),
                "contact_owner_comment", ownerComments,
                "company_info", obj("agency_branch_id", num(ab[1], "id"), "agency_branch_address", str(ab[1], "address"),
                        "agency_branch_license", str(ab[1], "license"), "agency_id", num(ab[0], "id"), "agency_rep_plan_type", num(r, "plan"),
                        "business_hours_short", str(ab[1], "hours"), "cti_tel_number", str(ab[1], "tel"), "regular_holiday", str(ab[1], "holiday"),
                        "online_preview_select", num(r, "plan") >= 2, "preview_enable", !full, "visit_enable", !full,
                        "real_estate_company", obj("name", str(ab[0], "agency_name") + " " + str(ab[1], "name"), "url", "@/agency/" + num(ab[1], "id") + "/", "title", "取扱会社"),
                        "management_company", obj("name", str(ab[0], "agency_name"), "url", "@/company/" + num(ab[0], "id") + "/", "title", "管理会社"),
                        "management_status_building", obj("title", "管理形態", "detail_text", "mansion".equals(str(r, "type")) ? "常駐管理" : "巡回管理")),
                "estimated_initial_cost", initialCost(fee, mgmt, num(r, "deposit"), num(r, "key")),
                "same_building_count", sameBuilding(r).size());
        for (String[] pair : EQUIPMENT) o.addProperty(pair[0], cond.contains(pair[1]));
        return o;
    }

    private static String months(int n) {
        return n == 0 ? "なし" : n + "ヶ月";
    }

    private static String typeName(String type) {
        return "house".equals(type) ? "一戸建て" : "apartment".equals(type) ? "アパート" : "マンション";
    }

    private static JsonObject initialCost(int fee, int mgmt, int deposit, int key) {
        Object[][] items = {{"前家賃", "", fee + mgmt}, {"敷金", deposit + "ヶ月", fee * deposit}, {"礼金", key + "ヶ月", fee * key},
                {"仲介手数料", "税込", fee * 11 / 10}, {"保証会社初回保証料", "総賃料の50%", (fee + mgmt) / 2}, {"火災保険", "2年", 20000}, {"鍵交換費用", "", 16500}};
        List<Object> costs = new ArrayList<>();
        int total = 0;
        for (Object[] item : items) {
            costs.add(obj("name", item[0], "annotation", item[1], "amount_money", yen((Integer) item[2]) + "円"));
            total += (Integer) item[2];
        }
        return obj("total_cost", "約" + yen(total) + "円", "notes", "日割り家賃は含みません。", "costs", costs,
                "footer_notes", List.of(obj("note", "※表示の金額は目安です。", "annotation", "契約条件により変わります。")),
                "assurance_companies", obj("name", "グッド保証", "amount_money", List.of("初回 総賃料の50%", "月額 総賃料の1%")));
    }

    // endregion

    // region messages

    static String created(String ts) {
        return ts.substring(2, 4) + "/" + ts.substring(4, 6) + "/" + ts.substring(6, 8) + " " + ts.substring(8, 10) + ":" + ts.substring(10, 12);
    }

    JsonObject message(JsonObject thread, int index) {
        JsonArray m = thread.getAsJsonArray("messages").get(index).getAsJsonArray();
        String type = m.get(1).getAsString();
        JsonArray rep = agencyAndBranch(num(thread, "branch"))[1].getAsJsonArray("rep");
        JsonObject u = user(str(thread, "user"));
        String sender = "member".equals(type) ? (u == null ? "" : str(u, "user_name")) : "agency".equals(type) ? rep.get(1).getAsString() : "グッドルーム事務局";
        return obj("id", Integer.parseInt(str(thread, "id")) * 1000 + index + 1, "message_seq", index + 1, "message_body", m.get(2).getAsString(),
                "created", created(m.get(0).getAsString()), "created_for_param", m.get(0).getAsString(), "sender_type", type, "sender_name", sender,
                "agency_rep", "agency".equals(type) ? obj("id", rep.get(0).getAsString(), "agency_rep_fullname", rep.get(1).getAsString(), "image_url", "@/images/agency.png") : null,
                "message_file", m.size() > 3 ? obj("name", m.get(3).getAsJsonArray().get(0).getAsString(), "url", m.get(3).getAsJsonArray().get(1).getAsString()) : null);
    }

    JsonObject threadJson(JsonObject t, List<Object> messages) {
        JsonObject[] ab = agencyAndBranch(num(t, "branch"));
        JsonArray all = t.getAsJsonArray("messages");
        JsonArray last = all.get(all.size() - 1).getAsJsonArray();
        List<Object> rentList = new ArrayList<>();
        for (JsonObject r : byIds(strs(t.get("rents")))) {
            rentList.add(obj("id", str(r, "id"), "rent_id", str(r, "id"), "title_by_gr", str(r, "title"), "room_number", str(r, "room"), "large_area_cd", str(r, "area")));
        }
        String area = str(rentById.get(strs(t.get("rents")).get(0)), "area");
        return obj("id", str(t, "id"), "thread_title", str(t, "title"), "thread_sub_title", str(t, "sub"), "latest_message_text", last.get(2).getAsString(),
                "last_message_created_at", created(last.get(0).getAsString()), "unread_message_count", num(t, "unread"), "division", str(t, "division"),
                "agency_branch", branchJson(ab), "agency", obj("id", num(ab[0], "id"), "agency_name", str(ab[0], "agency_name")),
                "agency_rep_image_url", "@/images/agency.png", "is_previewed", flag(t, "previewed"), "move_in_id", 0, "move_in_status", "", "move_in_time", "",
                "self_visit_id", 0, "store_visit_id", "preview".equals(str(t, "division")) ? Integer.parseInt(str(t, "id")) : 0,
                "visit_hope_day", str(t, "visit"), "large_area", largeArea(area), "realestates", rentList, "messages", messages);
    }

    // endregion

    // region notifications

    JsonArray notifications(String owner) {
        Map<String, String> values = notificationValues.getOrDefault(owner, Map.of());
        JsonArray groups = new JsonArray();
        for (JsonElement g : seed.getAsJsonArray("notifications")) {
            List<Object> items = new ArrayList<>();
            for (JsonElement n : g.getAsJsonObject().getAsJsonArray("notifications")) {
                JsonArray a = n.getAsJsonArray();
                String type = a.get(0).getAsString(), key = a.get(2).getAsString();
                items.add(obj("notification_type", type, "notification_type_name", a.get(1).getAsString(), "notification_key", key,
                        "notification_select", values.getOrDefault(type + "/" + key, a.get(4).getAsString()),
                        "editable_select", !(owner.startsWith("d:") && a.get(3).getAsBoolean())));
            }
            groups.add(obj("notification_name", str(g.getAsJsonObject(), "notification_name"), "notification_note", str(g.getAsJsonObject(), "notification_note"), "notifications", items));
        }
        return groups;
    }

    /** Stores the params that name a key of this type; false when none does. */
    boolean setNotifications(String owner, String type, Map<String, List<String>> params) {
        boolean any = false;
        for (JsonElement g : seed.getAsJsonArray("notifications")) {
            for (JsonElement n : g.getAsJsonObject().getAsJsonArray("notifications")) {
                String key = n.getAsJsonArray().get(2).getAsString();
                if (n.getAsJsonArray().get(0).getAsString().equals(type) && params.containsKey(key)) {
                    notificationValues.computeIfAbsent(owner, k -> new HashMap<>()).put(type + "/" + key, params.get(key).get(0));
                    any = true;
                }
            }
        }
        return any;
    }

    // endregion
}
