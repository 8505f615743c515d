package jp.garlarel.util;

/**
 * Reports that the item at pos changed its checked state.
 */
public interface OnItemCheckedListener {
    void onItemChecked(int pos,boolean selected);
}
