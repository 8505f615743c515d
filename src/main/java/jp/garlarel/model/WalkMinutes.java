/*
 * Supplies the walking-time choices for a filter: each choice is a map whose PARAM value is sent
 * as a parameter and whose VIEW label is shown to the user. The three fixed choices live in
 * default_data, and both the constructor and MINUTES() prepend an extra entry with an empty PARAM
 * for no choice. getJa and getPosition translate a PARAM value into its label or list index
 * through MINUTES(), so they work whether or not the constructor ever ran.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.api.AppUtils;

public class WalkMinutes {

    public static String PARAM = "param";
    public static String VIEW = "view";

    public static ArrayList<HashMap<String, String>> MINUTES;


    private static ArrayList<HashMap<String, String>> default_data = new ArrayList<HashMap<String, String>>() {{
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(PARAM, "5");
        hashMap.put(VIEW, "5分以内");
        add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put(PARAM, "10");
        hashMap.put(VIEW, "10分以内");
        add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put(PARAM, "15");
        hashMap.put(VIEW, "15分以内");
        add(hashMap);
    }};


    public WalkMinutes() {
        // clone() is shallow: the new list shares the three maps with default_data, but inserting
        // at index 0 leaves default_data unchanged. This writes the static MINUTES, so each
        // construction replaces it, and its first label differs from the one MINUTES() uses.
        MINUTES = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(PARAM, "");
        hashMap.put(VIEW, "指定しない");
        MINUTES.add(0, hashMap);

    }


    public static ArrayList<HashMap<String, String>> MINUTES() {
        ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(PARAM, "");
        hashMap.put(VIEW, "指定なし");
        result.add(0, hashMap);
        return result;
    }

    /**
     * Returns "" when e is empty or matches no PARAM; for "15" it returns the label of the
     * 15-minute entry.
     */
    public static String getJa(String e) {
        if (AppUtils.isEmpty(e)) {
            return "";
        }
        ArrayList<HashMap<String, String>> all = MINUTES();
        for (HashMap<String, String> map : all) {
            String param = map.get(PARAM);
            if (param.equals(e)) {
                return map.get(VIEW);
            }
        }
        return "";
    }

    /**
     * Indexes follow MINUTES(), where the empty-PARAM entry is 0, so "10" yields 2; an unknown or
     * null value also yields 0, the same as the empty choice.
     */
    public static int getPosition(String e) {
        int i = 0;
        for (HashMap<String, String> map : MINUTES()) {
            String param = map.get(PARAM);
            if (param.equals(e)) {
                return i;
            }
            i++;
        }
        return 0;
    }
}
