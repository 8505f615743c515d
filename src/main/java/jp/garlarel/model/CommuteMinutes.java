/*
 * Static lookup table of commute time limits: nine entries for 10 to 90 minutes in steps of 10,
 * each a map from PARAM to the number and from VIEW to its Japanese label.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.api.AppUtils;

public class CommuteMinutes {

    public static String PARAM = "param";
    public static String VIEW = "view";

    /**
     * Builds a new list on every call, so a caller changing the result does not affect later
     * lookups.
     */
    public static ArrayList<HashMap<String, String>> MINUTES() {

        return defaultData();
    }

    private static ArrayList<HashMap<String, String>> defaultData() {
        return new ArrayList<HashMap<String, String>>() {{
            for (int i=10; i<=90; i=i+10) {
                HashMap<String, String> item = new HashMap<>();
                item.put(PARAM, String.valueOf(i));
                item.put(VIEW, String.format("%s分以内", String.valueOf(i)));
                add(item);
            }
        }};
    }

    public static int getIndexByParam(String param) {
        int index = AppUtils.indexOfMapValue(MINUTES(), PARAM, param);
        // A negative index from the lookup falls back to 0, the 10-minute entry.
        return index < 0 ? 0 : index;
    }

    public static String getJaByParam(String param) {
        String japanese = AppUtils.findMapValue(MINUTES(), VIEW, PARAM, param);
        if (japanese.isEmpty()) return "指定なし";

        return japanese;
    }
}
