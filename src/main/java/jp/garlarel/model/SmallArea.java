package jp.garlarel.model;

/**
 * A selectable small area whose id and name are fixed at "" by the no-argument constructor. Only
 * the checked state can change through its methods, and smallRentCount stays 0 unless it is filled
 * some other way.
 */
final public class SmallArea {
    private final String id;
    private final String smallAreaName;
    private int smallRentCount;
    private boolean isChecked;

    public SmallArea() {
        this.id = "";
        this.smallAreaName = "";
    }

    public final int getSmallRentCount() {
        return this.smallRentCount;
    }

    public final String getSmallAreaName() {
        return this.smallAreaName;
    }

    public final String getId() {
        return this.id;
    }

    public final boolean isChecked() {
        return this.isChecked;
    }

    /**
     * Holds the selection state for this area; nothing else in the object depends on it.
     */
    public final void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }
}
