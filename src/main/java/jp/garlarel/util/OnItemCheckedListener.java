package jp.garlarel.util;

/**
 * Reports a tap on the group at pos; isExpanded is whether that group was expanded at the tap.
 */
public interface OnItemCheckedListener {
    void onItemChecked(int pos,boolean isExpanded);
}
