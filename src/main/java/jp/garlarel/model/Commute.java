/*
 * Serializable, cloneable value for one commute condition: station name, upper limit in minutes
 * and transfer count, all strings, plus an edited name. Minutes default to "30" and the rest to
 * empty. getJa and getJaShort build Japanese labels by looking the minutes up in CommuteMinutes
 * and the transfer count in TransferCount, and both return an empty string unless station and
 * minutes are non-empty.
 */
package jp.garlarel.model;

import java.io.Serializable;

import jp.garlarel.api.AppUtils;
import jp.garlarel.util.Logger;

public class Commute implements Serializable, Cloneable {
    private String stationName = "";
    private String upperMinute = "30";
    private String transferCount = "";
    private String editedName = "";

    // Constructor
    public Commute() {
        super();
    }

    public Commute(String stationName, String upperMinute, String transferCount) {
        this.stationName = stationName;
        this.upperMinute = upperMinute;
        this.transferCount = transferCount;
        // editedName starts equal to stationName; Commutes.confirmData keeps only entries where
        // the two still match.
        this.editedName = stationName;
    }

    // Override
    @Override
    public Commute clone() {
        // This default Commute is what is returned if cloning throws.
        Commute commute = new Commute();
        try {
            // Object.clone copies every field; all are immutable Strings, so sharing them needs no
            // deeper copy.
            commute = (Commute) super.clone();
        } catch (Exception e) {
            Logger.logException(e);
        }
        return commute;
    }

    // Other
    public String getEditedName() {
        return this.editedName;
    }

    public String getJa() {
        String japanese = "";
        if (!AppUtils.isEmpty(stationName) && !AppUtils.isEmpty(upperMinute)) {
            // For station 渋谷 and minutes "30", the label 30分以内 loses 以内, giving 渋谷まで30分 followed
            // by the transfer label in brackets.
            japanese = stationName + "まで"
                    + CommuteMinutes.getJaByParam(upperMinute).replace("以内", "")
                    + "（乗換：" + TransferCount.getJaByParam(transferCount) + "）";
        }

        return japanese;
    }

    public String getJaShort() {
        String japanese = "";
        if (!AppUtils.isEmpty(stationName) && !AppUtils.isEmpty(upperMinute)) {
            japanese = stationName + CommuteMinutes.getJaByParam(upperMinute).replace("以内", "");
        }

        return japanese;
    }

    public String getStationName() {
        return this.stationName;
    }

    public String getTransferCount() {
        return this.transferCount;
    }

    public String getUpperMinute() {
        return this.upperMinute;
    }

    public void setEditedName(String editedName) {
        this.editedName = editedName;
    }

    public void setStationName(String stationName) {
        this.stationName = stationName;
    }

    public void setTransferCount(String transferCount) {
        this.transferCount = transferCount;
    }

    public void setUpperMinute(String upperMinute) {
        this.upperMinute = upperMinute;
    }
}
