/*
 * Builds the choices for the transfer-count picker as maps with PARAM and VIEW keys, and maps a
 * parameter back to its index or label. The full list is rebuilt on every call, in the order 指定なし
 * (empty parameter), 0回, then 1 to 3回以内.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.api.AppUtils;

/**
 * 乗り換え
 */
public class TransferCount {

    public static String PARAM = "param";
    public static String VIEW = "view";
    private static ArrayList<HashMap<String, String>> defaultData() {

        // Builds 1, 2 and 3 first and then puts 0 at the front, so the order becomes 0, 1, 2, 3.
        return new ArrayList<HashMap<String, String>>() {{
            for (int i = 1; i < 4; i++) {
                HashMap<String, String> item = new HashMap<>();
                item.put(PARAM, String.valueOf(i));
                item.put(VIEW, String.format("%s回以内", String.valueOf(i)));
                add(item);
            }
            HashMap<String, String> item = new HashMap<>();
            item.put(PARAM, "0");
            item.put(VIEW, "0回");
            add(0, item);
        }
        };
    }
    public static ArrayList<HashMap<String, String>> TRANSFER_COUNT() {

        ArrayList<HashMap<String, String>> data = defaultData();
        HashMap<String, String> item = new HashMap<>();
        item.put(PARAM, "");
        item.put(VIEW, "指定なし");
        // Putting the empty-parameter entry at index 0 makes it the fallback that getIndexByParam
        // uses.
        data.add(0, item);

        return data;
    }

    public static int getIndexByParam(String param) {
        int i = AppUtils.indexOfMapValue(TRANSFER_COUNT(), PARAM, param);
        // Example: "2" is at index 3 after 指定なし, 0 and 1, while a value with no match gives -1 and
        // is turned into 0.
        return i < 0 ? 0 : i;
    }

    public static String getJaByParam(String param) {
        String val = AppUtils.findMapValue(TRANSFER_COUNT(), VIEW, PARAM, param);
        // A value with no match falls back to the 指定なし label.
        return !val.isEmpty() ? val : "指定なし";
    }


}
