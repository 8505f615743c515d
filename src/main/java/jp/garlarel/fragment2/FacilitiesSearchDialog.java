/*
 * Edits the detailed desire and facility conditions of the Search passed in, through
 * SearchFilterPanel, and refreshes a matching-rent count on resume and after every change. Confirm
 * merges the edited desires into the activity's current Search and closes. The header button
 * clears the panel's conditions back to defaults and rebinds it.
 */
package jp.garlarel.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.BuildType;
import jp.garlarel.data.Search;
import jp.garlarel.data.StronglyDesiredCondition;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.RequiredConditions;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.view.SearchFilterPanel;
import jp.garlarel.view.TitleHeader;
import jp.garlarel.widjet.ConfirmButton;

import org.json.JSONObject;

/**
 * 設備検索画面
 */
public class FacilitiesSearchDialog extends BaseDialogFragment implements
		ApiClient.ApiCallback, View.OnClickListener, ConditionsChangeListener {

	public View rootView;

	/**
	 * The Search from the arguments; the panel edits it, and count queries are built from it
	 * directly.
	 */
	Search search;

	SearchFilterPanel facilityPanel;
	View headerButton;
	ConfirmButton confirmButton;

	/**
	 * Shared tag, so each new count request cancels the previous one still pending.
	 */
	private final String requestTag = FacilitiesSearchDialog.class.getName() + "_count";

	public static FacilitiesSearchDialog newInstance(Search search) {
		FacilitiesSearchDialog fragment = new FacilitiesSearchDialog();
		Bundle args = new Bundle();
		args.putSerializable("SEARCH", search);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Sends a count query for the current conditions; onResult uses only the "found" value of the
	 * reply.
	 */
	private void fetchCount() {
		confirmButton.updateCountText();
		ApiClient.getInstance().cancelRequest(requestTag);
		String uri = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(search, 0, 0);
		ApiClient.ApiRequest request = new ApiClient.ApiRequest(uri, ApiRequest.SEARCH);
		request.setCallback(this);
		request.setTag(requestTag);
		request.send();
	}

	private void updateCount(int found) {
		if (confirmButton == null) {
			return;
		}
		confirmButton.setCountText(found);
	}

	/**
	 * Drops replies once the dialog is not ready; a missing or non-integer "found" is logged.
	 */
	@Override
	public void onResult(JSONObject json, ApiRequest request) {
		if (!isReady()) {
			return;
		}
		switch (request) {
		case SEARCH:
			try {
				updateCount(json.getInt("found"));
			} catch (Exception e) {
				Logger.logThrowable(e);
			}
			break;
		default:
			break;

		}

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Confirm copies only the desire conditions into the activity's Search, through
		// mergeDesire, rather than replacing that Search.
		if (id == R.id.confirmText) {
			Search current = activity.getSearch();
			current.mergeDesire(this.search);
			this.dismiss();
		} else if (id == R.id.header_btn) {
			Search search = facilityPanel.getSearch();
			search.setStrongly_conditions(new StronglyDesiredCondition());
			search.setOnlyStory(false);
			search.setOnlyTheta(false);
			search.setMinute("");
			search.setMin_space("");
			search.setMax_space("");
			search.setRequired_conditions(new RequiredConditions());
			search.setBuild_type(new BuildType());
			facilityPanel.bind();
			fetchCount();
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.search = (Search) getArguments().getSerializable("SEARCH");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_search_facilities, container, false);
		facilityPanel = new SearchFilterPanel(this, search, activity, this, rootView);
		confirmButton = rootView.findViewById(R.id.confirmBtn);
		confirmButton.setOnConfirmClickListener(this);
		new TitleHeader(rootView, "こだわり・設備", activity, this);
		headerButton = rootView.findViewById(R.id.header_btn);
		headerButton.setVisibility(View.VISIBLE);
		headerButton.setOnClickListener(this);
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		ApiClient.getInstance().cancelRequests(FacilitiesSearchDialog.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();

		AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/facilities/");
		// bind refreshes the panel from the search before the count is requested.
		facilityPanel.bind();
		fetchCount();
	}

	@Override
	public void onConditionsChanged() {
		fetchCount();
	}
}
