/*
 * Floor-plan filter that maps each of the nine keySort codes to a CheckableConditionMember holding
 * a Japanese label and a checked flag. add, delete and their array forms set the flags, and
 * is_choose reads them. getQuery and getValue join the checked codes with "-". Every key passed in
 * must be one of keySort, because get returns null for any other key and the call then throws.
 * clone copies each member, so the copy's flags change on their own.
 */
package jp.garlarel.data;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import jp.garlarel.model.CheckableConditionMember;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

public class Layouts implements Serializable, Cloneable {

    /**
     * Fixes the valid keys and the order clone copies them in. The first and last keys each cover
     * several floor plans under one label.
     */
    public static final String[] keySort = new String[]{"1R1K", "1LDK", "2K", "2DK", "2LDK", "3K", "3DK", "3LDK", "3LDK_more"};
    /**
     * Each instance builds its own map, filled with all nine keySort keys and their display
     * labels.
     */
    private HashMap<String, CheckableConditionMember> layouts = new HashMap<String, CheckableConditionMember>() {{
        put(keySort[0], new CheckableConditionMember("1R,1K,1DK"));
        put(keySort[1], new CheckableConditionMember("1LDK"));
        put(keySort[2], new CheckableConditionMember("2K"));
        put(keySort[3], new CheckableConditionMember("2DK"));
        put(keySort[4], new CheckableConditionMember("2LDK"));
        put(keySort[5], new CheckableConditionMember("3K"));
        put(keySort[6], new CheckableConditionMember("3DK"));
        put(keySort[7], new CheckableConditionMember("3LDK"));
        put(keySort[8], new CheckableConditionMember("4K以上"));
    }};

    /**
     * A key outside keySort makes get return null, so setVal throws a NullPointerException.
     */
    public void add(String key) {
        this.layouts.get(key).setVal(true);
    }

    public void addAll(String keys[]) {

        //追加
        for (String key : keys) {
            this.add(key);
        }

    }

    @Override
    public Layouts clone() {

        Layouts clone = new Layouts();

        try {
            clone = (Layouts) super.clone();
            // super.clone shares the map, so the clone gets its own before its members are copied.
            clone.layouts = new HashMap<String, CheckableConditionMember>();

            // Walks keySort rather than the map. A map set through setLayouts must therefore hold
            // every keySort key; otherwise entry is null here, and the resulting exception goes to
            // the catch.
            for (String key : keySort) {
                CheckableConditionMember entry = this.layouts.get(key);
                CheckableConditionMember member_clone = new CheckableConditionMember(entry.getName_ja());
                member_clone.setVal(entry.getVal());
                clone.layouts.put(key, member_clone);
            }

        } catch (Exception e) {
            Logger.logException(e);
        }
        return clone;
    }

    public void delete(String key) {
        this.layouts.get(key).setVal(false);
    }

    public void deleteAll(String keys[]) {

        for (String key : keys) {
            this.delete(key);
        }

    }

    public HashMap<String, CheckableConditionMember> getLayouts() {
        return layouts;
    }

    public String getQuery() {

        ArrayList<String> StringList = new ArrayList<String>();
        String query = "";

        // Walks the HashMap's key order, not keySort. Example: with 2K and 1LDK checked, the
        // result is "&layout=" followed by both codes joined with "-" in map order.
        for (String key : layouts.keySet()) {
            if (layouts.get(key).getVal()) {
                StringList.add(key);
            }
        }

        if (StringList.size() > 0) {
            query += "&layout=" + ListUtils.join("-", StringList);
        }

        return query;
    }

    public String getValue() {
        ArrayList<String> list = new ArrayList<String>();

        for (String key : layouts.keySet()) {
            if (layouts.get(key).getVal()) {
                list.add(key);
            }
        }

        return ListUtils.join("-", list);
    }


    public boolean is_choose(String code) {
        return this.layouts.get(code).getVal();
    }

    /**
     * True only when every code is checked; an empty array returns true.
     */
    public boolean is_choose(String[] codes) {
        for (String code : codes) {
            if (!is_choose(code)) {
                return false;
            }
        }
        return true;
    }

    public void setLayouts(HashMap<String, CheckableConditionMember> layouts) {
        this.layouts = layouts;
    }

}
