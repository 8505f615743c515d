/*
 * Serializable, cloneable collection of up to LIMIT_SIZE (3) Commute entries that turns them into
 * search query values and Japanese labels. The list constructor copies the input, filters it with
 * confirmData, then trims it; the array constructor builds entries from three parallel arrays. add
 * and setCommuteList do not trim, so the value getters call limit() before reading, which cuts
 * surplus entries from the list itself. Values are joined with "-", and transfer counts use
 * joinContainEmpty so empty counts keep their positions.
 */
package jp.garlarel.model;

import androidx.annotation.NonNull;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import jp.garlarel.api.AppUtils;
import jp.garlarel.util.ListUtils;
import jp.garlarel.util.Logger;

public class Commutes implements Serializable, Cloneable {

    public final static int LIMIT_SIZE = 3;
    private List<Commute> commuteList;

    // Constructor
    public Commutes() {
        this(new ArrayList<Commute>());
    }

    public Commutes(List<Commute> ls) {
        super();
        // The list is copied so later changes to the caller's list do not reach this one; the
        // Commute objects themselves are shared.
        commuteList = new ArrayList<Commute>(ls);
        confirmData();
        limit();
    }

    @SuppressWarnings("ConstantConditions")
    public Commutes(@NonNull String[] commuting_stations, @NonNull String[] upper_minutes, @NonNull String[] transfer_counts) {
        super();
        commuteList = new ArrayList<Commute>();
        // All three arrays must be non-empty and of equal length, otherwise the list stays empty.
        // confirmData is not run on this path.
        if (!(commuting_stations.length > 0 && commuting_stations.length == upper_minutes.length && commuting_stations.length == transfer_counts.length))
            return;

        for (int i = 0; i < commuting_stations.length; i++) {
            commuteList.add(new Commute(commuting_stations[i], upper_minutes[i], transfer_counts[i]));
        }

        limit();
    }

    private void confirmData() {
        List<Commute> commutes = new ArrayList<>();
        for (Commute commute : commuteList) {
            String stationName = commute.getStationName();
            // Entries whose station AppUtils.isEmpty reports as empty are dropped.
            if (AppUtils.isEmpty(stationName)) continue;

            // An entry survives only if editedName still equals the station name, e.g. station 渋谷
            // with edited name 渋谷; the setEditedName call writes back the same value.
            if (stationName.equals(commute.getEditedName())) {
                commute.setEditedName(stationName);
                commutes.add(commute);
            }
        }

        // Refills the existing list object rather than replacing the field.
        commuteList.clear();
        commuteList.addAll(commutes);
    }

    /**
     * Appends every item followed by the delimiter, then cuts the last character, so empty items
     * keep a slot: ["1", "", "2"] gives "1--2". Only a one-character delimiter is fully removed.
     * An empty collection makes the end index -1, and the caught exception yields "".
     */
    private static String joinContainEmpty(String delimiter, Collection<String> ls) {
        StringBuilder joinedString = new StringBuilder();
        for (String str : ls) {
            joinedString.append(str).append(delimiter);
        }
        try {
            return joinedString.substring(0, joinedString.length() - 1);
        } catch (StringIndexOutOfBoundsException e) {
            return "";
        }
    }

    /**
     * Clears the tail through a subList view, which changes commuteList itself; five entries
     * become the first three.
     */
    private void limit() {
        if (commuteList.size() > LIMIT_SIZE) {
            commuteList.subList(LIMIT_SIZE, commuteList.size()).clear();
        }
    }

    // Override
    @Override
    public Commutes clone() {
        // Returned as is if cloning throws.
        Commutes commutes = new Commutes();
        try {
            commutes = (Commutes) super.clone();
            // super.clone copies only the list reference, so a fresh list of cloned entries
            // replaces it; otherwise the copy and the original would share one list.
            commutes.commuteList = new ArrayList<>();
            for (Commute commute : commuteList) {
                commutes.commuteList.add(commute.clone());  // Support clone()
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return commutes;
    }

    // Other
    public void add(@NonNull Commute commute) {
        // LIMIT_SIZE is not enforced here; a fourth entry stays until a value getter calls
        // limit().
        commuteList.add(commute);
    }

    public void deleteAll() {
        commuteList.clear();
    }

    public List<Commute> getCommuteList() {
        // Returns the live list, so a caller's changes alter this object.
        return commuteList;
    }

    public String getCommutingStationsValue() {
        if (commuteList.size() <= 0) {
            return "";
        }
        // Station names are joined without URL encoding, unlike getQuery.
        limit();

        List<String> list = new ArrayList<>();
        for (Commute commute : commuteList) {
            list.add(commute.getStationName());
        }

        return ListUtils.join("-", list);
    }

    public String getJa(String delimiter) {
        ArrayList<String> jaList = new ArrayList<>();
        // No limit() call here, so entries beyond three still appear; an entry lacking station or
        // minutes adds an empty label.
        for (Commute commute : commuteList) {
            jaList.add(commute.getJa());
        }

        try {
            return ListUtils.join(delimiter, jaList);
        } catch (NullPointerException nullObject) {
            return "";
        }
    }

    public String getQuery() {
        if (commuteList.size() <= 0) {
            return "";
        }
        limit();

        List<String> stations = new ArrayList<>();
        List<String> upperMinutes = new ArrayList<>();
        List<String> transferCounts = new ArrayList<>();

        for (Commute commute : commuteList) {
            try {
                // Only station names are URL-encoded as UTF-8. If encoding fails, the entry is
                // logged, a toast is shown and nothing is added to any of the three lists, so they
                // stay aligned.
                stations.add(URLEncoder.encode(commute.getStationName(), "UTF-8"));
                upperMinutes.add(commute.getUpperMinute());
                transferCounts.add(commute.getTransferCount());
            } catch (UnsupportedEncodingException e) {
                Logger.logException(e);
                AppUtils.showToast("入力された文字のエンコードがサポートされていません。");
            }
        }

        // The leading & lets this be appended to an existing query. For stations 渋谷 and 新宿,
        // minutes 30 and 40, and transfer counts "" and "1", it gives &commuting_stations=<encoded
        // 渋谷>-<encoded 新宿>&upper_minute=30-40&transfer_count=-1.
        return "&commuting_stations=" + ListUtils.join("-", stations) +
                "&upper_minute=" + ListUtils.join("-", upperMinutes) +
                "&transfer_count=" + joinContainEmpty("-", transferCounts);
    }

    public String getTransferCountValue() {
        if (commuteList.size() <= 0) {
            return "";
        }
        limit();

        List<String> list = new ArrayList<>();
        for (Commute commute : commuteList) {
            list.add(commute.getTransferCount());
        }

        // joinContainEmpty keeps empty counts in place so positions match the station and minute
        // values.
        return joinContainEmpty("-", list);
    }

    public String getUpperMinutesValue() {
        if (commuteList.size() <= 0) {
            return "";
        }
        limit();

        List<String> list = new ArrayList<>();
        for (Commute commute : commuteList) {
            list.add(commute.getUpperMinute());
        }

        return ListUtils.join("-", list);
    }

    public void setCommuteList(List<Commute> commuteList) {
        // Replaces the list without copying, trimming or confirmData.
        this.commuteList = commuteList;
    }
}
