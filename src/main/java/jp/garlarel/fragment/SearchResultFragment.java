/*
 * Wraps SearchResultFragment2 with a factory that stores the Search as a serializable ARGS_SEARCH
 * argument. It pairs activity.cancelAll() on view teardown with activity.resume() on each resume.
 */
package jp.garlarel.fragment;

import android.os.Bundle;

import jp.garlarel.data.Search;

public class SearchResultFragment extends SearchResultFragment2 {

    public static SearchResultFragment newInstance(Search search) {
        SearchResultFragment f = new SearchResultFragment();
        Bundle args = new Bundle();
        args.putSerializable("ARGS_SEARCH", search);
        f.setArguments(args);
        return f;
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

}
