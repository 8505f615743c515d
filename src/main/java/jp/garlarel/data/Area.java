/*
 * Keeps the small-area codes and display names a user has picked, as two separate sets that are
 * never paired with each other. add skips empty values, and delete removes an id and a name
 * independently. getQuery, getValue and getJa join the sets in their hash iteration order.
 * getQuery and getValue join the codes with "-", and getJa joins the names with a separator the
 * caller supplies. clone gives the copy its own sets.
 */
package jp.garlarel.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import jp.garlarel.api.AppUtils;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

public class Area implements Serializable, Cloneable {

    private Set<String> ids = new HashSet<>();
    private Set<String> names = new HashSet<>();

    /**
     * Values rejected by AppUtils.isEmpty are skipped, and the sets drop duplicates, so adding the
     * same pair twice leaves one entry in each set.
     */
    public void add(String id, String name) {
        if (!AppUtils.isEmpty(id)) {
            this.ids.add(id);
        }

        if (!AppUtils.isEmpty(name)) {
            this.names.add(name);
        }
    }

    @Override
    public Area clone() {
        Area area_clone = new Area();

        try {
            area_clone = (Area) super.clone();
            // super.clone copies only the set references, so both sets are replaced with fresh
            // HashSets; without this, edits to the clone would change this object too.
            area_clone.ids = new HashSet<>(this.ids);
            area_clone.names = new HashSet<>(this.names);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return area_clone;
    }

    public void delete(String id, String name) {
        this.ids.remove(id);
        this.names.remove(name);
    }

    public void deleteAll() {
        this.ids.clear();
        this.names.clear();
    }

    public Set<String> getIds() {
        return ids;
    }

    public String getJa(String symbol) {
        String ja = "";
        if (names.size() > 0) {
            ja += ListUtils.join(symbol, names);
        }
        return ja;
    }

    public Set<String> getNames() {
        return names;
    }

    /**
     * Example: ids {"a","b"} give "&small_area_cd=a-b" or "&small_area_cd=b-a", depending on set
     * order; an empty set gives "".
     */
    public String getQuery() {
        String query = "";
        if (ids.size() > 0) {
            query += "&small_area_cd=" + ListUtils.join("-", ids);
        }
        return query;
    }

    public String getValue() {
        return ListUtils.join("-", ids);
    }

    public boolean is_choose(String id) {
        return this.ids.contains(id);
    }

    public void setIds(Set<String> ids) {
        this.ids = ids;
    }

    public void setNames(Set<String> names) {
        this.names = names;
    }

}
