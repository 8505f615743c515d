/*
 * Supplies the rent amounts offered by a minimum/maximum picker and turns stored amounts back into
 * labels. A static table of 38 amounts, 3万円 to 100万円, is copied into a min list with a
 * no-lower-limit entry in front and a max list with a no-upper-limit entry at the end, both as
 * instance fields and from static builders. Lookups search the builder lists by PARAM, fall back
 * to the unlimited entry, and getTermJaRaw joins the two labels into one range string.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.api.AppUtils;

/**
 * Rent choices for a range picker. Each entry maps PARAM to a whole-yen amount as a string and VIEW
 * to its display label.
 */
public class RentalFee implements Serializable {

    public static String PARAM = "param";
    public static String VIEW = "view";

    /**
     * Per-instance lists filled by the instance initializer; they hold the same entries as the
     * FEE_MINS() and FEE_MAXES() builders, but the static lookups below use the builders, not
     * these fields.
     */
    public ArrayList<HashMap<String, String>> FEE_MINS;
    public ArrayList<HashMap<String, String>> FEE_MAXES;


    /**
     * 38 ascending amounts: 5,000-yen steps from 30000 to 150000, 10,000-yen steps to 250000, then
     * 300000, 500000 and 1000000. Every list handed out is a clone, and because ArrayList.clone is
     * shallow, all clones share these entry maps, so editing an entry's PARAM or VIEW changes it
     * everywhere.
     */
    static ArrayList<HashMap<String, String>> default_data;

    static {
        // Built inside an anonymous ArrayList subclass; each entry gets its own HashMap because
        // data is reassigned before every set of puts.
        default_data = new ArrayList<HashMap<String, String>>() {{
            HashMap<String, String> data;
            data = new HashMap<>();
            data.put(PARAM, "30000");
            data.put(VIEW, "3万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "35000");
            data.put(VIEW, "3.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "40000");
            data.put(VIEW, "4万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "45000");
            data.put(VIEW, "4.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "50000");
            data.put(VIEW, "5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "55000");
            data.put(VIEW, "5.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "60000");
            data.put(VIEW, "6万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "65000");
            data.put(VIEW, "6.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "70000");
            data.put(VIEW, "7万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "75000");
            data.put(VIEW, "7.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "80000");
            data.put(VIEW, "8万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "85000");
            data.put(VIEW, "8.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "90000");
            data.put(VIEW, "9万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "95000");
            data.put(VIEW, "9.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "100000");
            data.put(VIEW, "10万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "105000");
            data.put(VIEW, "10.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "110000");
            data.put(VIEW, "11万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "115000");
            data.put(VIEW, "11.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "120000");
            data.put(VIEW, "12万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "125000");
            data.put(VIEW, "12.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "130000");
            data.put(VIEW, "13万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "135000");
            data.put(VIEW, "13.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "140000");
            data.put(VIEW, "14万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "145000");
            data.put(VIEW, "14.5万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "150000");
            data.put(VIEW, "15万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "160000");
            data.put(VIEW, "16万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "170000");
            data.put(VIEW, "17万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "180000");
            data.put(VIEW, "18万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "190000");
            data.put(VIEW, "19万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "200000");
            data.put(VIEW, "20万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "210000");
            data.put(VIEW, "21万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "220000");
            data.put(VIEW, "22万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "230000");
            data.put(VIEW, "23万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "240000");
            data.put(VIEW, "24万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "250000");
            data.put(VIEW, "25万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "300000");
            data.put(VIEW, "30万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "500000");
            data.put(VIEW, "50万円");
            add(data);
            data = new HashMap<>();
            data.put(PARAM, "1000000");
            data.put(VIEW, "100万円");
            add(data);
        }};
    }


    {
        // Min list: the unlimited entry goes in at index 0, so table entry k sits at index k+1 and
        // the list has 39 entries.
        FEE_MINS = (ArrayList<HashMap<String, String>>) default_data.clone();
        {
            HashMap<String, String> data = new HashMap<>();
            data.put(PARAM, "");
            data.put(VIEW, "下限なし");
            FEE_MINS.add(0, data);
        }
        // Max list: the unlimited entry is appended, so table entry k keeps index k and the
        // unlimited entry is last, at index 38.
        FEE_MAXES = (ArrayList<HashMap<String, String>>) default_data.clone();
        {
            HashMap<String, String> data = new HashMap<>();
            data.put(PARAM, "");
            data.put(VIEW, "上限なし");
            FEE_MAXES.add(data);
        }
    }


    /**
     * Builds a fresh 39-entry max list on every call; callers may add or remove entries without
     * touching the table, but the entry maps themselves are shared.
     */
    public static ArrayList<HashMap<String, String>> FEE_MAXES() {
        ArrayList<HashMap<String, String>> maxes = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> data;
        data = new HashMap<>();
        data.put(PARAM, "");
        data.put(VIEW, "上限なし");
        maxes.add(data);
        return maxes;
    }

    /**
     * Same as FEE_MAXES() except the unlimited entry is inserted first, shifting every amount up
     * by one.
     */
    public static ArrayList<HashMap<String, String>> FEE_MINS() {
        ArrayList<HashMap<String, String>> mins = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> data;
        data = new HashMap<>();
        data.put(PARAM, "");
        data.put(VIEW, "下限なし");
        mins.add(0, data);
        return mins;
    }


    /**
     * Maps a max amount to its label: values AppUtils.isEmpty treats as empty give "", and any
     * amount not in the table falls to the last entry, so "200000" gives 20万円 and "123456" gives
     * 上限なし.
     */
    public static String getJaMaxOnly(String max) {
        if (AppUtils.isEmpty(max)) {
            return "";
        }
        return FEE_MAXES().get(getPositionMax(max)).get(VIEW);
    }

    /**
     * Mirror of getJaMaxOnly for the min list; an unknown amount falls to index 0, so "123456"
     * gives 下限なし while "30000" gives 3万円.
     */
    public static String getJaMinOnly(String min) {
        if (AppUtils.isEmpty(min)) {
            return "";
        }
        return FEE_MINS().get(getPositionMin(min)).get(VIEW);
    }


    /**
     * Linear search over a freshly built max list; the match index equals the table index, e.g.
     * "200000" returns 29, and "" matches the unlimited entry at 38. A null max matches nothing,
     * since equals(null) is false.
     */
    public static int getPositionMax(String max) {
        int i = 0;
        for (HashMap<String, String> data : FEE_MAXES()) {
            if (data.get(PARAM).equals(max)) {
                return i;
            }
            i++;
        }
        // Unknown values select the no-upper-limit entry, index 38.
        return FEE_MAXES().size() - 1;
    }

    /**
     * Min counterpart with indices shifted by one: "30000" returns 1, "200000" returns 30, and ""
     * matches the unlimited entry at 0.
     */
    public static int getPositionMin(String min) {
        int i = 0;
        for (HashMap<String, String> data : FEE_MINS()) {
            if (data.get(PARAM).equals(min)) {
                return i;
            }
            i++;
        }
        // Unknown or null values select the no-lower-limit entry.
        return 0;
    }

    /**
     * Builds a range label from a min and a max; an empty side contributes "", so ("30000", "")
     * gives 3万円〜, ("", "100000") gives 〜10万円, and ("30000", "999") gives 3万円〜上限なし because an
     * unknown max falls back to the unlimited label.
     */
    public static String getTermJaRaw(String min, String max) {
        String minStr = getJaMinOnly(min);
        String maxStr = getJaMaxOnly(max);
        if (minStr == null || maxStr == null) {
            return "";
        } else if (AppUtils.isEmpty(minStr) && AppUtils.isEmpty(maxStr)) {
            return "";
        }
        return minStr + "〜" + maxStr;
    }
}
