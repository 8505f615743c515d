/*
 * Lists the search categories for the stored large area, and a tap on one starts a new search
 * limited to that category. requestFlags sends the request with this fragment as callback, and
 * onResult parses the flags and builds the list through setupList. A failed load shows a toast and
 * sets needsReload, so the next onResume sends the request again. Navigation uses the fragment
 * manager of the parent fragment, which ensureParentFragment caches.
 */
package jp.garlarel.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

import jp.garlarel.adapter.FlagAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.Navigator;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.SearchFlags;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchCategoryFragment extends BaseFragment implements ApiClient.ApiCallback {

	public View rootView;

	FlagAdapter categoryAdapter;
	ListView categoryList;
	SearchFlags flags;
	Fragment parentFragment;
	/**
	 * True after a failed load and false after a good one; only onResume reads it, to decide
	 * whether to retry.
	 */
	boolean needsReload = false;

	
	/**
	 * getParentFragment is read once and kept; this is called from onResume and again on each item
	 * tap.
	 */
	private void ensureParentFragment() {
		if (parentFragment == null) {
			parentFragment = getParentFragment();
		}
	}

	public static SearchCategoryFragment newInstance() {
		SearchCategoryFragment frag = new SearchCategoryFragment();
		Bundle args = new Bundle();
		frag.setArguments(args);
		return frag;
	}

	private void setupList() {
		// categoryList is normally set in onCreateView; this lookup only covers the case where it
		// is still null.
		if (categoryList == null) {
			categoryList = rootView.findViewById(R.id.category_list);
		}
		final List<SearchFlags.Flag> flagList = flags.getFlags();
		categoryAdapter = new FlagAdapter(activity, 0, flagList);
		categoryList.setAdapter(categoryAdapter);
		categoryList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
				ensureParentFragment();
				FragmentManager manager = parentFragment.getFragmentManager();
				String categoryValue = flagList.get(pos).getCategory_value();
				String categoryName = flagList.get(pos).getCategory_name();
				// A fresh Search replaces the activity's current one, so any earlier conditions
				// are dropped. The search read back from the activity then gets the category and
				// is shown.
				Search search = new Search();
				activity.setSearch(search);
				search = activity.getSearch();
				search.setStronglyConditionsOrCategory(categoryValue, categoryName);
				Navigator.showSearchFragment(manager, search);
			}
		});
	}

	public void requestFlags() {
		String path = ApiEndpoints.searchFlagsPath(AppPreferences.loadLargeArea().getLarge_area_cd(), false);
		activity.sendRequest(path, null, this, ApiRequest.SEARCH_FLAGS);
	}

	@Override
	public void onResult(JSONObject result, ApiRequest req) {
		if (!isActive()) {
			return;
		}
		boolean success = false;
		try {
			// A null result, a result value other than "success", or a request type other than
			// SEARCH_FLAGS leaves success false. A missing "result" key throws JSONException,
			// which is logged and counts as a failure too.
			if (result != null && result.get("result").equals("success")) {
				switch (req) {
					case SEARCH_FLAGS: {
						flags = SearchFlags.fromJSON(result);
						setupList();
						success = true;
						needsReload = false;
					}
				}
			}
		} catch (JSONException e) {
			Logger.logException(e);
		}
		if (!success) {
			Toast.makeText(activity, "カテゴリの取得に失敗しました", Toast.LENGTH_SHORT).show();
			needsReload = true;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_search_category, container, false);
		categoryList = rootView.findViewById(R.id.category_list);
		requestFlags();
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/category/");
		ensureParentFragment();
		if (needsReload) {
			requestFlags();
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
	}
}
