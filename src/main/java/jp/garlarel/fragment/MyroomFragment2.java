/*
 * Specializes the my-room list screen for use as a pushed subscreen. It takes its toolbar from the
 * back-toolbar view and routes see-more, map and same-building taps to other fragments through
 * Navigator. It pairs activity.cancelAll() on view teardown with activity.resume() on each resume.
 */
package jp.garlarel.fragment;

import android.os.Bundle;

import jp.garlarel.api.Navigator;
import jp.garlarel.data.MyroomSort;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Rent;

public class MyroomFragment2 extends MyroomFragment {

    public static MyroomFragment2 newInstance(MyroomSort sort) {
        MyroomFragment2 fragment = new MyroomFragment2();
        Bundle args = new Bundle();
        // Only the enum ordinal is stored, so reordering the MyroomSort constants changes which
        // sort a saved argument maps back to.
        args.putInt("ARGS_MYROOM_SORT", sort.ordinal());
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void openSeeMore() {
        Navigator.showFragment(getFragmentManager(), MyroomSearchFragment.newInstance());
    }

    @Override
    public void openMap() {
        Navigator.showFragment(getFragmentManager(), MyroomMapFragment.newInstance(sort));
    }

    @Override
    protected void findToolbar() {
        toolbarView = rootView.findViewById(R.id.backToolbar);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.cancelAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        activity.resume();
    }

    @Override
    public void onMapClicked(Rent rent) {
        Search search = new Search();
        // Builds a category-type search whose query is same_building= plus the tapped rent's ID;
        // for example, rent 42 gives "same_building=42".
        search.setCategory_query("same_building=" + rent.getRent_id());
        search.setSearch_key("category");
        SearchResultFragment f = SearchResultFragment.newInstance(search);
        Navigator.showFragment(getFragmentManager(), f);
        logSameBuildingTap(rent);
    }

}
