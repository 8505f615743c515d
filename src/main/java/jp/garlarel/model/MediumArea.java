/*
 * Final holder for a medium area: string id and name, expand and checked flags, a rent count and a
 * list of small areas. The only constructor sets id and name to empty strings and the list to an
 * empty ArrayList; those fields are final with no setters, so objects made through it keep these
 * values.
 */
package jp.garlarel.model;

import java.util.ArrayList;
import java.util.List;

public final class MediumArea {

    private final String id;

    private final String mediumAreaName;

    private boolean isExpandFirst;

    private boolean isChecked;

    private int mediumRentCount;

    private final List<SmallArea> smallAreas;

    public final String getId() {
        return id;
    }

    public final String getMediumAreaName() {
        return mediumAreaName;
    }

    public final int getMediumRentCount() {
        return mediumRentCount;
    }

    public final List<SmallArea> getSmallAreas() {
        return smallAreas;
    }

    // true when every small area is checked (also when there are none)
    public final boolean isAllChecked() {
        for (SmallArea smallArea : smallAreas) {
            if (!smallArea.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Separate from isAllChecked; setChecked does not change any small area.
     */
    public final boolean isChecked() {
        return this.isChecked;
    }

    public final boolean isExpandFirst() {
        return this.isExpandFirst;
    }

    public final void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public final void setExpandFirst(boolean isExpandFirst) {
        this.isExpandFirst = isExpandFirst;
    }

    public MediumArea() {
        this.id = "";
        this.mediumAreaName = "";
        this.smallAreas = new ArrayList<>();
    }
}
