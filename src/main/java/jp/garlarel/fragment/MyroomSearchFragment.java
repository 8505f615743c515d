/*
 * Reuses the full-rent favorites grid as a sub page. It enters sub-page mode on resume and leaves
 * it when its view is destroyed. Same-building taps open their search in SearchResultFragment
 * instead of SearchResultFragment2.
 */
package jp.garlarel.fragment;

import android.os.Bundle;

import jp.garlarel.api.Navigator;
import jp.garlarel.data.Search;
import jp.garlarel.model.Rent;

public class MyroomSearchFragment extends MyroomFullFragment {

    public static MyroomSearchFragment newInstance() {
        MyroomSearchFragment fragment = new MyroomSearchFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        activity.exitSubPage();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after the parent's onResume has already started the list load.
        activity.enterSubPage();
    }

    @Override
    public void onMapClicked(Rent rent) {
        Search search = new Search();
        search.setCategory_query("same_building=" + rent.getRent_id());
        search.setSearch_key("category");
        SearchResultFragment fragment = SearchResultFragment.newInstance(search);
        Navigator.showFragment(getFragmentManager(), fragment);
        trackSameBuildingTap(rent);
    }
}
