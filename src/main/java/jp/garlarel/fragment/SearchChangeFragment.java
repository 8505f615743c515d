/*
 * Edits a copy of a search and shows a live count of matching rents, and writes the edits back to
 * the original only when the search button is tapped. The copy starts without the category and
 * with its lines cleared. Every edit reported through onConditionsChanged, every reset from the
 * header button and every resume sends a new count request, which cancels the one before it. On
 * apply the edits are merged into originalSearch, the target fragment gets RESULT_OK and the
 * screen pops itself off the back stack. If the stored large area changed while the screen was
 * away, onResume clears the location conditions on both searches.
 */
package jp.garlarel.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.data.LatLngCondition;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.UiUtils;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.view.SearchConditionView;
import jp.garlarel.view.SearchFilterPanel;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.SearchButton;

import org.json.JSONObject;

public class SearchChangeFragment extends BaseFragment implements ApiClient.ApiCallback, View.OnClickListener, ConditionsChangeListener {

	Search originalSearch;
	Search editedSearch;

	SearchFilterPanel filterPanel;
	SearchConditionView conditionsView;
	View headerButton;
	SearchButton searchButton;
	View rootView;

	/**
	 * Large area code seen at creation; onResume compares it with the stored one to detect a
	 * change of area.
	 */
	private String areaCode = "";

	/**
	 * One tag for every count request, so each new request cancels any still in flight and only
	 * the latest conditions set the button's count.
	 */
	private final String countKey = SearchChangeFragment.class.getName() + "_count";

	public static SearchChangeFragment newInstance(Search search, Fragment target, int requestCode) {
		SearchChangeFragment frag = new SearchChangeFragment();
		frag.setTargetFragment(target, requestCode);
		Bundle args = new Bundle();
		args.putSerializable("SEARCH", search);
		frag.setArguments(args);
		return frag;
	}

	private void sendCountRequest() {
		// Refreshes the button's count text before the request is sent; updateCount fills in the
		// number when the response arrives.
		searchButton.refreshCountText();
		ApiClient.getInstance().cancelRequest(countKey);
		// Only the found field of the response is read.
		String path = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(editedSearch, 0, 0);
		ApiClient.ApiRequest req = new ApiClient.ApiRequest(path, ApiRequest.SEARCH);
		req.setCallback(this);
		req.setTag(countKey);
		req.send();
	}

	private void updateCount(int count) {
		if (searchButton == null) {
			return;
		}
		searchButton.setCountText(count);
	}

	@Override
	public void onResult(JSONObject result, ApiRequest req) {
		if (!isActive()) {
			return;
		}
		switch (req) {
			case SEARCH: {
				try {
					// A null result, or a missing or non-integer found, throws here; the catch
					// logs it and shows a toast.
					updateCount(result.getInt("found"));
				} catch (Exception e) {
					Logger.logThrowable(e);
					UiUtils.showToast("件数の取得に失敗しました");
				}
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.header_btn: {
				// Clears every condition except the lat/lng condition, which is kept when it has a
				// query. Both views are then rebound to the new object, because they still hold
				// the old one.
				LatLngCondition current = editedSearch.getLatLngCondition();
				editedSearch = new Search();
				if (current.hasQuery()) {
					editedSearch.setLatLngCondition(current);
				}
				conditionsView.setSearch(editedSearch);
				filterPanel.setSearch(editedSearch);
				conditionsView.refreshAll();
				filterPanel.bind();
				sendCountRequest();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Any failure is swallowed and leaves editedSearch null, as does a missing argument
		// bundle; onCreateView then builds the copy from the activity's search.
		try {
			if (getArguments() != null) {
				originalSearch = (Search) getArguments().getSerializable("SEARCH");
				editedSearch = new Search();
				editedSearch.mergeAll(originalSearch);
				editedSearch.resetCategory();
				editedSearch.getLines().clear();
			}
		} catch (Exception ignored) {
		}
		areaCode = AppPreferences.loadLargeArea().getLarge_area_cd();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		activity.enterSubScreen();
		if (editedSearch == null) {
			originalSearch = activity.getSearch();
			editedSearch = new Search();
			editedSearch.mergeAll(originalSearch);
			editedSearch.resetCategory();
			editedSearch.getLines().clear();
		}
		rootView = inflater.inflate(R.layout.fragment_search_change, container, false);

		new TitleHeader(rootView, "条件変更", activity, this);
		conditionsView = new SearchConditionView(activity, editedSearch, this, rootView);
		rootView.findViewById(R.id.desire_btn).setVisibility(View.GONE);
		rootView.findViewById(R.id.searchBtn).setVisibility(View.GONE);
		if (getTargetFragment() instanceof SearchResultMapFragment) {
			// 地図画面から条件変更を開くときは、移動検索変更ボタンを非表示にする
			rootView.findViewById(R.id.locationBtns).setVisibility(View.GONE);
			rootView.findViewById(R.id.locationConcitions).setVisibility(View.GONE);
		}
		filterPanel = new SearchFilterPanel(this, editedSearch, activity, this, rootView);

		headerButton = rootView.findViewById(R.id.header_btn);
		headerButton.setVisibility(View.VISIBLE);
		headerButton.setOnClickListener(this);
		searchButton = rootView.findViewById(R.id.searchChangeBtn);
		searchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edits are merged only while the button is clickable. The Intent sent to the
				// target carries no data; the edits reach originalSearch only through mergeAll.
				if (searchButton.isClickable()) {
					originalSearch.mergeAll(editedSearch);
					Fragment target = getTargetFragment();
					if (target != null) {
						AnalyticsTracker.getInstance().logSearch(editedSearch);
						target.onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, new Intent());
					}
					// Pops even when there is no target, so applying always closes the screen.
					getFragmentManager().popBackStack();
				}
			}
		});
		return rootView;
	}

	@Override
	public void onDestroyView() {
		activity.exitSubScreen();
		super.onDestroyView();
	}

	@Override
	public void onPause() {
		super.onPause();
		ApiClient.getInstance().cancelRequests(SearchChangeFragment.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		activity.enterSubScreen();
		if (!areaCode.equals(AppPreferences.loadLargeArea().getLarge_area_cd())) {
			areaCode = AppPreferences.loadLargeArea().getLarge_area_cd();
			// The area changed while the screen was away, so the location conditions are cleared
			// on both the original and the edited search.
			originalSearch.resetLocation();
			editedSearch.resetLocation();
		}
		AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/change/");
		// Both views are rebound and a new count is requested on every resume, including the first
		// one after onCreateView.
		conditionsView.refreshAll();
		filterPanel.bind();
		sendCountRequest();
	}

	@Override
	public void onConditionsChanged() {
		// Receives edits from the condition view and the filter panel, which both got this
		// fragment as their listener in onCreateView.
		sendCountRequest();
	}
}
