/*
 * Builds the floor-area choices for the lower and upper bound pickers, each entry a map with a
 * parameter value under PARAM and a ㎡ label under VIEW. One static template list holds the steps,
 * and each min or max list is a copy of it with an extra entry whose parameter is empty: 下限なし at
 * the front of a min list, 上限なし at the end of a max list. The lookup methods turn a sent parameter
 * back into a position or label, so they depend on where those extra entries sit.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.api.AppUtils;

/**
 * 広さの選択肢
 */
public class RoomSpaces implements Serializable {
    /**
     * Key for the value sent as a parameter; VIEW is the key for the label shown.
     */
    public static String PARAM = "param";
    public static String VIEW = "view";
    static ArrayList<HashMap<String, String>> default_data = new ArrayList<HashMap<String, String>>() {{
        // Keeps every 5 below 40 and only multiples of 10 from 40 up, giving 15, 20, 25, 30, 35,
        // 40, 50 … 100, which is 12 entries.
        for (int i = 15; i < 105; i = i + 5) {
            if (i % 10 == 0 || i < 40) {
                HashMap<String, String> item = new HashMap<>();
                item.put(PARAM, String.valueOf(i));
                item.put(VIEW, i + "㎡");
                add(item);
            }
        }
    }};
    /**
     * ArrayList.clone is shallow, so these maps are the same objects as in default_data, and
     * editing one would change every list built from the template.
     */
    public ArrayList<HashMap<String, String>> SPACE_MINS = (ArrayList<HashMap<String, String>>) default_data.clone();
    public ArrayList<HashMap<String, String>> SPACE_MAXES;

    public RoomSpaces() {
        HashMap<String, String> item = new HashMap<>();
        item.put(PARAM, "");
        item.put(VIEW, "下限なし");
        // Index 0 must be the empty-parameter entry, because getPositionMin returns 0 for any
        // unknown minimum.
        SPACE_MINS.add(0, item);
        SPACE_MAXES = (ArrayList<HashMap<String, String>>) default_data.clone();
        item = new HashMap<>();
        item.put(PARAM, "");
        item.put(VIEW, "上限なし");
        // Appended last, because getPositionMax returns the last index for any unknown maximum.
        SPACE_MAXES.add(item);
    }

    /**
     * 毎回生成
     */
    public static ArrayList<HashMap<String, String>> SPACE_MAXES() {
        ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> item = new HashMap<>();
        item.put(PARAM, "");
        item.put(VIEW, "上限なし");
        data.add(item);
        return data;
    }

    /**
     * 毎回生成
     */
    public static ArrayList<HashMap<String, String>> SPACE_MINS() {
        ArrayList<HashMap<String, String>> data = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> item = new HashMap<>();
        item.put(PARAM, "");
        item.put(VIEW, "下限なし");
        data.add(0, item);
        return data;
    }

    public static String getJaMaxOnly(String max) {
        if (AppUtils.isEmpty(max)) {
            return "";
        }
        // An unknown non-empty value resolves to 上限なし instead of throwing.
        return SPACE_MAXES().get(getPositionMax(max)).get(VIEW);
    }

    public static String getJaMinOnly(String min) {
        if (AppUtils.isEmpty(min)) {
            return "";
        }
        return SPACE_MINS().get(getPositionMin(min)).get(VIEW);
    }

    public static int getPositionMax(String maxParam) {
        int i = 0;
        for (HashMap<String, String> item : SPACE_MAXES()) {
            if (item.get(PARAM).equals(maxParam)) {
                return i;
            } else {
                i++;
            }
        }
        // Fallback example: "999" matches nothing, so the result is index 12, the 上限なし entry.
        return SPACE_MAXES().size() - 1;
    }

    public static int getPositionMin(String minParam) {
        int i = 0;
        for (HashMap<String, String> item : SPACE_MINS()) {
            if (item.get(PARAM).equals(minParam)) {
                return i;
            } else {
                i++;
            }
        }
        return 0;
    }

    /**
     * Both arguments must be non-null, because equals is called on them; for example, min "20" and
     * max "" give "20㎡〜", and two empty strings give "".
     */
    public static String getTermJa(String min, String max) {
        String strMin = "", strMax = "", retVal = "";
        if (!min.equals("")) {
            strMin = SPACE_MINS().get(getPositionMin(min)).get(VIEW);
        }
        if (!max.equals("")) {
            strMax = SPACE_MAXES().get(getPositionMax(max)).get(VIEW);
        }
        if (!AppUtils.isEmpty(strMin) || !AppUtils.isEmpty(strMax)) {
            retVal = strMin + "〜" + strMax;
        }
        return retVal;
    }

}
