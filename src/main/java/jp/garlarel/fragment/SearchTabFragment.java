/*
 * Hosts the search screen as two swipeable tabs, conditions and categories, built by a pager
 * adapter on the child fragment manager. The pages are therefore child fragments, which
 * SearchConditionFragment reaches through getParentFragment to navigate. On each resume the pager
 * jumps to the category tab when the activity's search key is "category".
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.util.AnalyticsTracker;

public class SearchTabFragment extends BaseFragment{
    ViewPager viewPager;
    public View tabRootView;
    TabLayout tabLayout;
    androidx.fragment.app.FragmentPagerAdapter pagerAdapter;
    /**
     * The activity's shared search, read in onResume to choose the starting tab.
     */
    Search searchState;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        searchState = activity.getSearch();

        tabRootView = inflater.inflate(R.layout.fragment_search_v2, container, false);
        tabLayout = tabRootView.findViewById(R.id.tabs);
        viewPager = tabRootView.findViewById(R.id.search_pager);
        // The child fragment manager makes each page a child of this fragment, so page navigation
        // can use this fragment's manager.
        pagerAdapter =  new TabPagerAdapter(getChildFragmentManager());

        // Stops the pager from restoring its state from the parent's saved state.
        viewPager.setSaveFromParentEnabled(false);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);

        return tabRootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // カテゴリーからの検索の場合はカテゴリータブに飛ぶ
        if (searchState.getSearch_key().equals("category")) {
            // Index 1 is the category page, matching getItem and the title order.
            viewPager.setCurrentItem(1);
        }
        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/top/");
    }

    public static class TabPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        /**
         * The title order fixes the page order; getCount() takes the page count from this array.
         */
        final String[] tabTitles = {"条件選択", "カテゴリー"};

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabTitles[position];
        }

        /**
         * Position 1 gives the category page and every other position the conditions page.
         * FragmentPagerAdapter calls this only when it has no fragment for that position.
         */
        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 1:
                    return SearchCategoryFragment.newInstance();
                default:
                    return SearchConditionFragment.newInstance();
            }
        }
    }
}
