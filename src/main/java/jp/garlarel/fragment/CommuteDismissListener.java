/*
 * Runs when the commute dialog opened from a commute tag closes, and rebuilds the results only if
 * the commute query now differs from the one captured when the tag was tapped.
 */
package jp.garlarel.fragment;

import android.text.TextUtils;

import jp.garlarel.fragment2.BaseDialogFragment;

class CommuteDismissListener implements BaseDialogFragment.DismissListener {
    final CommuteTagListener tagListener;

    CommuteDismissListener(CommuteTagListener tagListener) {
        this.tagListener = tagListener;
    }

    @Override
    public void onDismiss() {
        if (!TextUtils.equals(tagListener.query, tagListener.owner.search.getCommutes().getQuery())) {
            tagListener.owner.reloadSearch();
        }
    }
}
