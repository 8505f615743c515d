package jp.garlarel.model;

import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.api.AppUtils;

public class WalkMinutes {

    public static String KEY1 = "param";
    public static String KEY2 = "view";

    public static ArrayList<HashMap<String, String>> MINUTES;


    private static ArrayList<HashMap<String, String>> default_data = new ArrayList<HashMap<String, String>>() {{
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(KEY1, "5");
        hashMap.put(KEY2, "5分以内");
        add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put(KEY1, "10");
        hashMap.put(KEY2, "10分以内");
        add(hashMap);
        hashMap = new HashMap<>();
        hashMap.put(KEY1, "15");
        hashMap.put(KEY2, "15分以内");
        add(hashMap);
    }};


    public WalkMinutes() {
        MINUTES = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(KEY1, "");
        hashMap.put(KEY2, "指定しない");
        MINUTES.add(0, hashMap);

    }


    public static ArrayList<HashMap<String, String>> MINUTES() {
        ArrayList<HashMap<String, String>> result = (ArrayList<HashMap<String, String>>) default_data.clone();
        HashMap<String, String> hashMap = new HashMap<>();
        hashMap.put(KEY1, "");
        hashMap.put(KEY2, "指定なし");
        result.add(0, hashMap);
        return result;
    }

    public static String getJa(String e) {
        if (AppUtils.isEmpty(e)) {
            return "";
        }
        ArrayList<HashMap<String, String>> all = MINUTES();
        for (HashMap<String, String> map : all) {
            String param = map.get(KEY1);
            if (param.equals(e)) {
                return map.get(KEY2);
            }
        }
        return "";
    }

    public static int getPosition(String e) {
        int i = 0;
        for (HashMap<String, String> map : MINUTES()) {
            String ename = map.get(KEY1);
            if (ename.equals(e)) {
                return i;
            }
            i++;
        }
        return 0;
    }
}
