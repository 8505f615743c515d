/*
 * Handles a tap on the commute tag in the results footer: opens the commute dialog on the owner's
 * shared search and registers CommuteDismissListener, which compares the new query against the
 * query captured here.
 */
package jp.garlarel.fragment;

import android.view.View;

import jp.garlarel.fragment2.CommuteSearchDialog;

class CommuteTagListener implements View.OnClickListener {
    final SearchResultFragment2 owner;
    final String query;

    CommuteTagListener(SearchResultFragment2 owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void onClick(View v) {
        CommuteSearchDialog dialog = CommuteSearchDialog.newInstance(owner.search);
        dialog.setDismissListener(new CommuteDismissListener(this));
        dialog.show(owner.getFragmentManager(), CommuteSearchDialog.class.getName());
    }
}
