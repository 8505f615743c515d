/*
 * Single callback that the search condition panel calls after a search condition is changed or
 * cleared.
 */
package jp.garlarel.view;

public interface ConditionsChangeListener {

    void onConditionsChanged();

}
