/*
 * Keeps the station IDs and names picked for a search as two separate HashSets and renders them as
 * a display string or a query fragment. add ignores empty values, and duplicates collapse because
 * both are sets. HashSet has no defined iteration order, so the joined output of getJa, getQuery
 * and getValue may list items in any order.
 */
package jp.garlarel.data;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import jp.garlarel.api.AppUtils;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

/**
 * 駅のIDと名前
 */
public class Station implements Serializable, Cloneable {
    /**
     * Holds the station IDs. getIds returns this live set and setIds stores the caller's set as
     * is, so outside changes show up here.
     */
    private Set<String> ids = new HashSet<>();
    private Set<String> names = new HashSet<>();

    public void add(String id, String name) {
        if (AppUtils.isNotEmpty(id)) {
            ids.add(id);
        }
        if (AppUtils.isNotEmpty(name)) {
            names.add(name);
        }
    }

    @Override
    public Station clone() {
        // This empty Station is the fallback result if super.clone throws, in which case the copy
        // loses all IDs and names.
        Station station = new Station();
        try {
            station = (Station) super.clone();
            // Both sets are copied so that the clone and the original can be edited without
            // affecting each other.
            station.ids = new HashSet<>(this.ids);
            station.names = new HashSet<>(this.names);
        } catch (Exception e) {
            Logger.logException(e);
        }
        return station;
    }

    public boolean contains(String id) {
        return ids.contains(id);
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

    public String getJa(String divStr) {
        String value = "";
        if (names.size() > 0) {
            value += ListUtils.join(divStr, names);
        }
        return value;
    }

    public Set<String> getNames() {
        return names;
    }

    public String getQuery() {
        String station = "";
        // With no IDs the result is "", so callers can append it to a URL without adding an empty
        // stations parameter.
        if (ids.size() > 0) {
            station += "&stations=" + ListUtils.join("-", ids);
        }
        return station;
    }

    public String getValue() {
        return ListUtils.join("-", ids);
    }

    public void setIds(Set<String> value) {
        ids = value;
    }

    public void setNames(Set<String> value) {
        names = value;
    }
}
