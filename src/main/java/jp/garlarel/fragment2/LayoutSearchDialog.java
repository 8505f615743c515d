/*
 * Shows a checklist of floor-plan layout options for the Search passed in, with a running count of
 * matching rents. The adapter works on a copy of the search's layout map plus a title entry. Count
 * queries apply the adapter's map to a clone of the search, and only the confirm button writes the
 * map into the original Search before closing.
 */
package jp.garlarel.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import jp.garlarel.adapter.SearchConditionAdapter;
import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.Layouts;
import jp.garlarel.data.Search;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.CheckableConditionMember;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.BackButtonHandler;
import jp.garlarel.view.ConditionsChangeListener;
import jp.garlarel.widjet.ConfirmButton;

import org.json.JSONObject;

public class LayoutSearchDialog extends BaseDialogFragment implements ApiClient.ApiCallback, ConditionsChangeListener {
	Search search;
	Layouts layouts = new Layouts();

	View rootView;
	SearchConditionAdapter layoutAdapter;
	ListView layoutList;
	ConfirmButton confirmButton;

	/**
	 * Shared tag, so each count request cancels the one before it.
	 */
	private final String requestTag = LayoutSearchDialog.class.getName() + "_count";

	public static LayoutSearchDialog newInstance(Search search) {
		LayoutSearchDialog fragment = new LayoutSearchDialog();
		Bundle args = new Bundle();
		args.putSerializable("SEARCH", search);
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * Replaces the search's layout conditions with the adapter's current map, then closes.
	 */
	private void saveLayouts() {
		search.getLayouts().setLayouts(layoutAdapter.getConditionMap());
		dismiss();
	}

	/**
	 * Clones the search so the unsaved selection is counted without being stored; onResult passes
	 * the reply's "found" value to the button.
	 */
	private void fetchCount() {
		confirmButton.updateCountText();
		ApiClient.getInstance().cancelRequest(requestTag);
		Search query = search.clone();
		query.getLayouts().setLayouts(layoutAdapter.getConditionMap());
		String uri = ApiEndpoints.rentsPath("") + ApiEndpoints.searchQueryWithPaging(query, 0, 0);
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
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			this.search = (Search) getArguments().getSerializable("SEARCH");
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.search_checklist_conditions, container, false);

		layouts = search.getLayouts().clone();

		layoutList = rootView.findViewById(R.id.listView1);

		// The row keys are the single header key followed by Layouts.keySort in order; with n sort
		// keys, keys holds n + 1 entries, and "title" comes first.
		String[] headerArray = { "title" };
		String[] conditionKeys = Layouts.keySort;
		String[] keys = new String[headerArray.length + conditionKeys.length];
		System.arraycopy(headerArray, 0, keys, 0, headerArray.length);
		System.arraycopy(conditionKeys, 0, keys, headerArray.length, conditionKeys.length);

		// A new map is built so the header entry added next does not go into the cloned layouts.
		HashMap layoutMap = new HashMap<>(layouts.getLayouts());

		// The header row is keyed "title" and labelled 間取り.
		layoutMap.put(headerArray[0], new CheckableConditionMember("間取り"));

		layoutAdapter = new SearchConditionAdapter(getContext(), keys, headerArray, layoutMap, this);

		layoutList.setAdapter(layoutAdapter);

		rootView.findViewById(R.id.header_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears the checks through the adapter; the search itself changes only on
				// confirm.
				layoutAdapter.resetConditions();
			}
		});
		confirmButton = rootView.findViewById(R.id.confirmBtn);
		confirmButton.setOnConfirmClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				saveLayouts();
			}
		});

		new BackButtonHandler(rootView, this);
		((TextView) rootView.findViewById(R.id.top_text_area)).setText("間取り");
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		ApiClient.getInstance().cancelRequests(LayoutSearchDialog.class.getName());
	}

	@Override
	public void onResume() {
		super.onResume();
		// Counts the current selection each time the dialog resumes.
		fetchCount();

		AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/search_condition/layout_list/");
	}

	@Override
	public void onConditionsChanged() {
		fetchCount();
	}
}
