/*
 * Search tab with SearchTabFragment as its root; it keeps a Search object in the inherited search
 * field and replaces it with a new one on each onCreate.
 */
package jp.garlarel.activity;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import jp.garlarel.api.MainTab;
import jp.garlarel.data.Search;
import jp.garlarel.fragment.SearchTabFragment;

public class SearchActivity extends GoodroomActivity {

    @Override
    public Search getSearch() {
        // Created lazily so callers never get null, even if they ask before onCreate has assigned
        // it.
        if (search == null) {
            search = new Search();
        }
        return search;
    }

    @NonNull
    @Override
    public MainTab getMainTab() {
        return MainTab.SEARCH;
    }

    @Override
    public Fragment createRootFragment() {
        return new SearchTabFragment();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each creation, including recreation, starts with a new Search, so any earlier instance
        // is discarded.
        search = new Search();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
