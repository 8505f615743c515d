/*
 * Handles a tap on the station tag in the results footer: opens the station dialog on the owner's
 * shared search and registers StationDismissListener, which compares the new query against the
 * query captured here.
 */
package jp.garlarel.fragment;

import android.view.View;

import jp.garlarel.fragment2.StationSelectDialog;

class StationTagListener implements View.OnClickListener {
    final SearchResultFragment2 owner;
    final String query;

    StationTagListener(SearchResultFragment2 owner, String query) {

        this.owner = owner;
        this.query = query;
    }

    @Override
    public void onClick(View v) {
        StationSelectDialog dialog = StationSelectDialog.newInstance(owner.search);
        dialog.setDismissListener(new StationDismissListener(this));
        dialog.show(owner.getFragmentManager(), StationSelectDialog.class.getName());
    }
}
