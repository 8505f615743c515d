// Stand-in for the app's backend: the rent search behind GET /rents.
package apiserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static apiserver.Store.flag;
import static apiserver.Store.num;
import static apiserver.Store.str;

/**
 * GET /rents: filters the rents by the query the app builds (ApiEndpoints.searchQueryWithPaging
 * and data/Search.java), and sorts them. Repeated keys are merged ("-"-joined lists).
 */
final class RentSearch {
    private RentSearch() {
    }

    static List<JsonObject> find(Store st, ApiServer.Req r) {
        boolean loose = "1".equals(r.get("loose_condition"));
        String area = r.get("large_area_cd");
        boolean withFull = "1".equals(r.get("is_contain_full"));
        List<String> ids = r.all("rent_id");
        boolean related = "1".equals(r.get("related_rents"));
        String sameId = r.get("same_building");
        JsonObject same = st.rentById.get(sameId);
        Set<String> strongly = new HashSet<>(r.all("strongly_desired_condition")), required = new HashSet<>(r.all("required_condition"));
        Set<String> layouts = new HashSet<>(r.all("layout")), types = new HashSet<>(r.all("building_type"));
        Set<String> stations = new HashSet<>(r.all("stations")), smalls = new HashSet<>(r.all("small_area_cd"));
        List<String> lines = r.all("lines");
        String q = r.get("q").trim().toLowerCase(Locale.ROOT);
        double[] fee = range(r.get("rental_fee")), space = range(r.get("room_space"));
        if (loose && !Double.isNaN(fee[1])) fee[1] *= 1.2;
        String walk = r.get("walk_minutes");
        List<String> commutes = r.all("commuting_stations");
        boolean map = !r.get("latitude").isEmpty();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : st.rents) {
            String id = str(x, "id");
            Set<String> codes = st.stationCodes(x);
            if (!withFull && flag(x, "full")) continue;
            if (!area.isEmpty() && !area.equals(str(x, "area"))) continue;
            if (!ids.isEmpty() && (related ? ids.contains(id) || !relatedToAny(st, x, ids) : !ids.contains(id))) continue;
            if (!sameId.isEmpty() && (same == null || same == x || !str(same, "bld").equals(str(x, "bld")))) continue;
            if (!q.isEmpty() && !matchesWords(st, x, q)) continue;
            if (!stations.isEmpty() && codes.stream().noneMatch(stations::contains)) continue;
            if (!smalls.isEmpty() && !smalls.contains(str(x, "small"))) continue;
            if (!lines.isEmpty() && codes.stream().noneMatch(c -> lines.contains(st.stations.get(c).line))) continue;
            if (!commutes.isEmpty() && !commuteOk(st, x, commutes, r)) continue;
            if (!inRange(fee, num(x, "fee"))) continue;
            if (map && !inScope(x, r)) continue;
            if (!loose) {
                if (!inRange(space, Double.parseDouble(str(x, "space")))) continue;
                if (!walk.isEmpty() && st.walk(x) > Integer.parseInt(walk)) continue;
                if (!layouts.isEmpty() && !layouts.contains(layoutKey(str(x, "layout")))) continue;
                if (!types.isEmpty() && !types.contains(str(x, "type"))) continue;
                if (!st.conditions(x).containsAll(required)) continue;
                if (!st.tags(x).containsAll(strongly)) continue;
                if ("1".equals(r.get("story_select")) && str(x, "story").isEmpty()) continue;
                if ("1".equals(r.get("theta_tag_select")) && !flag(x, "theta")) continue;
                if ("1".equals(r.get("is_recommended_by_gr")) && !flag(x, "gr")) continue;
                if (!r.get("seasonal_code").isEmpty() && !st.tags(x).contains(r.get("seasonal_code"))) continue;
            }
            out.add(x);
        }
        if (!ids.isEmpty() && !related) {
            out.sort(Comparator.comparingInt(x -> ids.indexOf(str(x, "id"))));
        } else {
            sort(st, out, r.get("sort"));
        }
        return out;
    }

    /** Sorts by a SearchSort or MyroomSort value; new_like_recent_desc keeps the given order. */
    static void sort(Store st, List<JsonObject> list, String sort) {
        Comparator<JsonObject> c;
        switch (sort) {
            case "new_like_recent_desc":
                return;
            case "new_rent_desc":
                c = Comparator.comparing((JsonObject x) -> str(x, "created")).reversed();
                break;
            case "rental_fee_asc":
                c = Comparator.comparingInt(x -> num(x, "fee"));
                break;
            case "rental_fee_desc":
                c = Comparator.comparingInt((JsonObject x) -> num(x, "fee")).reversed();
                break;
            case "room_space_wide_desc":
                c = Comparator.comparingDouble((JsonObject x) -> Double.parseDouble(str(x, "space"))).reversed();
                break;
            case "station_type":
                c = Comparator.comparingInt(st::walk);
                break;
            default:
                // recommended_def_desc: the editors' picks first, then the most liked.
                c = Comparator.comparing((JsonObject x) -> !flag(x, "gr")).thenComparing(Comparator.comparingInt(st::likedCount).reversed());
        }
        list.sort(c.thenComparing(x -> str(x, "id")));
    }

    /** Layout as the app's LayoutType groups it: 1R, 1K and 1DK are "1R1K"; 4 rooms or more are "3LDK_more". */
    static String layoutKey(String layout) {
        if (layout.startsWith("1") && !layout.equals("1LDK")) return "1R1K";
        return layout.charAt(0) >= '4' ? "3LDK_more" : layout;
    }

    private static boolean relatedToAny(Store st, JsonObject x, List<String> ids) {
        for (JsonObject o : st.byIds(ids)) {
            if (st.related(o, x)) return true;
        }
        return false;
    }

    private static boolean matchesWords(Store st, JsonObject x, String q) {
        StringBuilder text = new StringBuilder();
        for (String key : new String[]{"title", "building", "comment", "layout", "story"}) text.append(str(x, key)).append(' ');
        text.append(String.join("", Store.strs(x.get("addr"))));
        for (JsonElement e : x.getAsJsonArray("st")) {
            Store.Station s = st.stations.get(e.getAsJsonArray().get(0).getAsString());
            text.append(' ').append(s.name).append(' ').append(s.lineName);
        }
        String all = text.toString().toLowerCase(Locale.ROOT);
        for (String word : q.split("[\\s\u3000]+")) {
            if (!all.contains(word)) return false;
        }
        return true;
    }

    /** "min-max" with either side empty; NaN stands for no limit. */
    private static double[] range(String value) {
        String[] parts = value.split("-", -1);
        double[] r = {Double.NaN, Double.NaN};
        for (int i = 0; i < 2 && i < parts.length; i++) {
            if (!parts[i].isEmpty()) r[i] = Double.parseDouble(parts[i]);
        }
        return r;
    }

    private static boolean inRange(double[] range, double v) {
        return (Double.isNaN(range[0]) || v >= range[0]) && (Double.isNaN(range[1]) || v <= range[1]);
    }

    /** Scopes are km from the centre: horizontal north-south, vertical east-west (see SearchResultMapFragment). */
    private static boolean inScope(JsonObject x, ApiServer.Req r) {
        double lat = x.get("lat").getAsDouble(), lng = x.get("lng").getAsDouble();
        double lat0 = Double.parseDouble(r.get("latitude")), lng0 = Double.parseDouble(r.get("longitude"));
        double dLat = Math.abs(Double.parseDouble(r.get("horizontal_search_scope"))) / 111.19;
        double dLng = Math.abs(Double.parseDouble(r.get("vertical_search_scope"))) / (111.19 * Math.cos(Math.toRadians(lat0)));
        return (lat != 0 || lng != 0) && Math.abs(lat - lat0) <= dLat && Math.abs(lng - lng0) <= dLng;
    }

    /**
     * Every commute must be met from one of the rent's stations: walk, plus 2 minutes a km and 2
     * to board, plus 5 for a change of line; transfer_count caps the changes (empty: any).
     */
    private static boolean commuteOk(Store st, JsonObject x, List<String> names, ApiServer.Req r) {
        List<String> minutes = r.all("upper_minute");
        String[] transfers = r.get("transfer_count").split("-", -1);
        for (int i = 0; i < names.size(); i++) {
            int upper = i < minutes.size() ? Integer.parseInt(minutes.get(i)) : 90;
            String maxTransfers = i < transfers.length ? transfers[i] : "";
            boolean ok = false;
            for (JsonElement e : x.getAsJsonArray("st")) {
                Store.Station a = st.stations.get(e.getAsJsonArray().get(0).getAsString());
                for (Store.Station b : st.stations.values()) {
                    if (!b.name.equals(names.get(i))) continue;
                    boolean here = a.name.equals(b.name);
                    int changes = here || a.line.equals(b.line) ? 0 : 1;
                    double km = Math.hypot(a.lat - b.lat, (a.lng - b.lng) * Math.cos(Math.toRadians(a.lat))) * 111.19;
                    int total = e.getAsJsonArray().get(1).getAsInt() + (here ? 0 : (int) Math.round(km * 2) + 2 + 5 * changes);
                    ok |= total <= upper && (maxTransfers.isEmpty() || changes <= Integer.parseInt(maxTransfers));
                }
            }
            if (!ok) return false;
        }
        return true;
    }
}
