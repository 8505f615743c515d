/*
 * Tracks which property conditions a search requires, as one checkable flag per condition key, and
 * renders the checked ones as a query parameter, a Japanese label list or a dash-joined value. The
 * static sort_more order mixes condition keys with separator keys; the constructor splits it into
 * sort, the condition keys, and sort_title, the separators. addRequiredCondition sets flags, and
 * the output methods walk sort and then, for getQuery and getStrJa, drawer_key. clone shares the
 * flag map with the original, while copy rebuilds it.
 */
package jp.garlarel.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.util.ListUtils;

public class RequiredConditions implements Serializable, Cloneable {

    /**
     * Keys emitted by getQuery and getStrJa after the sort keys; is_suitable_for_cooking is not in
     * sort_more, so it reaches output only through this list.
     */
    private String[] drawer_key = {
            "is_bath_separated",
            "is_suitable_for_cooking",
            "pets_allowed",
            "instruments_allowed"
    };

    /**
     * Condition keys in output order, 34 by default; setSort can replace them.
     */
    private String[] sort;
    /**
     * 39 keys in display order; each separateN starts a group, and the keys up to the next
     * separator belong to it. Shared by all instances and returned as is by getSort_more.
     */
    final private static String[] sort_more = {
            "separate1",
            "is_bath_separated",
            "is_more_than_second_floor",
            "has_autolock",
            "has_inside_washer_place",
            "has_washlet",
            "has_two_or_more_cooker",
            "is_washstand_separated",
            "has_reheating_bath",
            "separate2",
            "has_air_conditioner",
            "has_system_kitchen",
            "has_dressing_room",
            "has_bath_room_drier",
            "has_walk_in_closet",
            "has_tv_monitor",
            "separate3",
            "has_elevator",
            "has_delivery_box",
            "has_dump_site",
            "has_bike_parking",
            "has_motorbike_parking",
            "has_parking",
            "has_cable_tv",
            "has_bs",
            "has_cs",
            "separate4",
            "is_south_faced",
            "is_corner_rent",
            "is_top_floor",
            "has_roof_balcony",
            "separate5",
            "share_house",
            "pets_allowed",
            "instruments_allowed",
            "is_female_only",
            "is_deposit",
            "is_key_money",
            "new_building",
    };
    /**
     * Static, yet rewritten by every constructor with the same five separator keys.
     */
    private static String[] sort_title;
    /**
     * 42 entries per instance: all 39 sort_more keys, separators included, plus three keys outside
     * sort_more; each member carries its Japanese label.
     */
    private HashMap<String, CheckableConditionMember> required_conditions = new HashMap<String, CheckableConditionMember>() {
        {
            put("separate1", new CheckableConditionMember("人気"));
            put("is_bath_separated", new CheckableConditionMember("バストイレ別"));
            put("is_more_than_second_floor", new CheckableConditionMember("2階以上"));
            put("has_autolock", new CheckableConditionMember("オートロック"));
            put("has_inside_washer_place", new CheckableConditionMember("室内洗濯機置場"));
            put("has_washlet", new CheckableConditionMember("ウォシュレット"));
            put("has_two_or_more_cooker", new CheckableConditionMember("２口以上コンロ"));
            put("is_washstand_separated", new CheckableConditionMember("独立洗面台"));
            put("has_reheating_bath", new CheckableConditionMember("追焚つき"));

            put("separate2", new CheckableConditionMember("室内"));
            put("has_air_conditioner", new CheckableConditionMember("エアコンつき"));
            put("has_system_kitchen", new CheckableConditionMember("システムキッチン"));
            put("has_dressing_room", new CheckableConditionMember("脱衣所あり"));
            put("has_bath_room_drier", new CheckableConditionMember("浴室乾燥機"));
            put("has_walk_in_closet", new CheckableConditionMember("ウォークインクローゼット"));
            put("has_tv_monitor", new CheckableConditionMember("TVモニタ付ドアホン"));

            put("separate3", new CheckableConditionMember("共用部"));
            put("has_elevator", new CheckableConditionMember("エレベーター"));
            put("has_delivery_box", new CheckableConditionMember("宅配ボックス"));
            put("has_dump_site", new CheckableConditionMember("敷地内ゴミ置場"));
            put("has_bike_parking", new CheckableConditionMember("駐輪場あり"));
            put("has_motorbike_parking", new CheckableConditionMember("バイク置場あり"));
            put("has_parking", new CheckableConditionMember("駐車場あり"));
            put("has_cable_tv", new CheckableConditionMember("ケーブルテレビ"));
            put("has_bs", new CheckableConditionMember("BSアンテナ"));
            put("has_cs", new CheckableConditionMember("CSアンテナ"));

            put("separate4", new CheckableConditionMember("フロア"));
            put("is_south_faced", new CheckableConditionMember("南向き"));
            put("is_corner_rent", new CheckableConditionMember("角部屋"));
            put("is_top_floor", new CheckableConditionMember("最上階"));
            put("has_roof_balcony", new CheckableConditionMember("ルーフバルコニー"));

            put("separate5", new CheckableConditionMember("条件"));
            put("share_house", new CheckableConditionMember("シェアハウス"));
            put("pets_allowed", new CheckableConditionMember("ペット相談"));
            put("instruments_allowed", new CheckableConditionMember("楽器相談"));
            put("is_female_only", new CheckableConditionMember("女性限定"));
            put("is_deposit", new CheckableConditionMember("敷金ゼロ"));
            put("is_key_money", new CheckableConditionMember("礼金ゼロ"));
            put("new_building", new CheckableConditionMember("新築"));

            put("is_suitable_for_female", new CheckableConditionMember("女性も安心"));
            put("is_suitable_for_cooking", new CheckableConditionMember("料理好きさんへ"));
            put("for_drivers", new CheckableConditionMember("ドライブ好きへ"));
        }
    };

    /**
     * Rebuilds sort from sort_more, so every new instance starts in the default order.
     */
    public RequiredConditions() {
        sort = getKeys();
        sort_title = getTitles();
    }

    /**
     * Keeps sort_more's order while dropping separators: 39 keys minus five leaves 34.
     */
    private String[] getKeys() {
        ArrayList<String> keyList = new ArrayList<>();
        for (String key : sort_more) {
            if (!key.startsWith("separate")) {
                keyList.add(key);
            }
        }
        return keyList.toArray(new String[keyList.size()]);
    }

    private String[] getTitles() {
        ArrayList<String> titleList = new ArrayList<>();
        for (String key : sort_more) {
            if (key.startsWith("separate")) {
                titleList.add(key);
            }
        }
        return titleList.toArray(new String[titleList.size()]);
    }

    /**
     * Unknown keys are ignored; repeated calls leave the flag true, and nothing here clears one.
     */
    public void addRequiredCondition(String value) {
        if (!required_conditions.containsKey(value)) return;
        required_conditions.get(value).setVal(true);
    }

    @Override
    public RequiredConditions clone() {
        RequiredConditions ob;
        try {
            ob = (RequiredConditions) super.clone();
        } catch (Exception e) {
            ob = null;
            e.printStackTrace();
        }
        return ob;
    }

    /**
     * Builds a new instance, then replaces each sort_more key with a new member holding the same
     * label and flag. The three keys outside sort_more keep the new instance's own members, so
     * their flags are not carried over. A missing key makes ccm null; the exception is printed and
     * the partly filled copy returned.
     */
    public RequiredConditions copy() {
        RequiredConditions mrc = new RequiredConditions();
        try {
            for (String key : sort_more) {
                CheckableConditionMember ccm = required_conditions.get(key);
                CheckableConditionMember ccm_tmp = new CheckableConditionMember(ccm.getName_ja());

                ccm_tmp.setVal(ccm.getVal());
                mrc.required_conditions.put(key, ccm_tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mrc;
    }

    /**
     * Collects checked sort keys in order, then checked drawer_key keys not yet listed; with
     * is_bath_separated and is_suitable_for_cooking checked, the list is [is_bath_separated,
     * is_suitable_for_cooking], joined with "-" after &required_condition=. Nothing checked gives
     * "". Every key in sort and drawer_key must be in the map, or get(...).getVal() throws.
     */
    public String getQuery() {
        ArrayList<String> list = new ArrayList<>();
        for (String param : sort) {
            if (required_conditions.get(param).getVal()) {
                list.add(param);
            }
        }
        for (String param : drawer_key) {
            if (required_conditions.get(param).getVal() && !list.contains(param)) {
                list.add(param);
            }
        }
        return (list.size() > 0 ? "&required_condition=" + ListUtils.join("-", list) : "");
    }

    public HashMap<String, CheckableConditionMember> getRequired_conditions() {
        return required_conditions;
    }

    public String[] getSort() {
        return sort;
    }

    public String[] getSort_more() {
        return sort_more;
    }

    public String[] getSort_title() {
        return sort_title;
    }

    /**
     * Like getQuery, but yields Japanese labels, skips keys absent from the map, and removes
     * drawer_key duplicates by label rather than by key.
     */
    public String getStrJa(String delimiter) {
        CheckableConditionMember condition;
        ArrayList<String> list = new ArrayList<>();
        for (String cond : sort) {
            condition = required_conditions.get(cond);
            if (condition != null && condition.getVal()) {
                list.add(condition.getName_ja());
            }
        }
        for (String cond : drawer_key) {
            condition = required_conditions.get(cond);
            if (condition != null && condition.getVal()) {
                if (!list.contains(condition.getName_ja())) {
                    list.add(condition.getName_ja());
                }
            }
        }
        return (list.size() > 0 ? ListUtils.join(delimiter, list) : "");
    }

    /**
     * Uses only sort keys, with no drawer_key and no prefix, so is_suitable_for_cooking never
     * appears here.
     */
    public String getValue() {
        ArrayList<String> list = new ArrayList<>();
        for (String param : sort) {
            if (required_conditions.get(param).getVal()) {
                list.add(param);
            }
        }
        return ListUtils.join("-", list);
    }

    /**
     * A replacement map must hold every key that sort, drawer_key and copy look up.
     */
    public void setRequired_conditions(HashMap<String, CheckableConditionMember> required_conditions) {
        this.required_conditions = required_conditions;
    }

    /**
     * Changes which keys getQuery, getStrJa and getValue visit, and in what order.
     */
    public void setSort(String[] sort) {
        this.sort = sort;
    }

}
