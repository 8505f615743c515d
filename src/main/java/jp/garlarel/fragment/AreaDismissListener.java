/*
 * Runs when the area dialog opened from an area tag closes, and rebuilds the results only if the
 * area query now differs from the one captured when the tag was tapped.
 */
package jp.garlarel.fragment;

import android.text.TextUtils;

import jp.garlarel.fragment2.BaseDialogFragment;

class AreaDismissListener implements BaseDialogFragment.DismissListener {
    final AreaTagListener tagListener;

    AreaDismissListener(AreaTagListener tagListener) {

        this.tagListener = tagListener;
    }

    @Override
    public void onDismiss() {
        if (!TextUtils.equals(tagListener.query, tagListener.owner.search.getArea().getQuery())) {
            tagListener.owner.reloadSearch();
        }
    }
}
