/*
 * Handles a tap on the area tag in the results footer: opens the area dialog on the owner's shared
 * search and registers AreaDismissListener, which compares the new query against the query
 * captured here.
 */
package jp.garlarel.fragment;

import android.view.View;

import jp.garlarel.fragment2.SearchStationFragment;

class AreaTagListener implements View.OnClickListener {
    final SearchResultFragment2 owner;
    final String query;

    AreaTagListener(SearchResultFragment2 owner, String query) {

        this.owner = owner;
        this.query = query;
    }

    @Override
    public void onClick(View v) {
        SearchStationFragment dialog = SearchStationFragment.newInstance(owner.search);
        dialog.setDismissListener(new AreaDismissListener(this));
        dialog.show(owner.getFragmentManager(), SearchStationFragment.class.getName());
    }
}
