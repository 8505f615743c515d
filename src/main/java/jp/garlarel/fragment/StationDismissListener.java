/*
 * Runs when the station dialog opened from a station tag closes, and rebuilds the results only if
 * the station query now differs from the one captured when the tag was tapped.
 */
package jp.garlarel.fragment;

import android.text.TextUtils;

import jp.garlarel.fragment2.BaseDialogFragment;

class StationDismissListener implements BaseDialogFragment.DismissListener {
    final StationTagListener tagListener;

    StationDismissListener(StationTagListener tagListener) {

        this.tagListener = tagListener;
    }

    @Override
    public void onDismiss() {
        if (!TextUtils.equals(tagListener.query, tagListener.owner.search.getStation().getQuery())) {
            tagListener.owner.reloadSearch();
        }
    }
}
