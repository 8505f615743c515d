/*
 * Lists the candidate station names passed in the arguments. When the user taps one, the name is
 * written into the Commute read from the same arguments, as both its station name and its edited
 * name, and the dialog is dismissed. A title header sits above the names; its edit control is
 * hidden and it cannot be selected.
 */
package jp.garlarel.fragment2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Commute;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.view.TitleHeader;

public class StationSuggestFragment extends BaseDialogFragment {

	private ArrayList<String> stationNames;
	private Commute commute;


	public static StationSuggestFragment newInstance(ArrayList<String> nameList, Commute condition) {
		StationSuggestFragment fragment = new StationSuggestFragment();
		Bundle args = new Bundle();
		args.putStringArrayList("nameList", nameList);
		args.putSerializable("condition", condition);
		fragment.setArguments(args);
		return fragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle data = getArguments();
		// A missing arguments Bundle makes these lookups throw NullPointerException, which is
		// caught and pops the back stack instead.
		try {
			stationNames = data.getStringArrayList("nameList");
			commute = (Commute) data.getSerializable("condition");
		} catch (NullPointerException e) {
			getFragmentManager().popBackStack();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_search_suggest_station, container, false);
		new TitleHeader(view, "駅を選ぶ", getContext(), this);

		final ListView listView = view.findViewById(R.id.name_list);
		View header = inflater.inflate(R.layout.list_header_delete, null, false);
		// 編集不可
		header.findViewById(R.id.edit_list).setVisibility(View.GONE);
		((TextView) header.findViewById(R.id.list_title)).setText("駅候補");
		// The header is added as not selectable, so it cannot be clicked, but it still takes
		// position 0 in the list.
		listView.addHeaderView(header, null, false);

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.item_search_station_suggest, stationNames);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// getItemAtPosition allows for the header, so the first name is at position 1;
				// indexing stationNames with position directly would be off by one.
				String stationName = (String) listView.getItemAtPosition(position);
				commute.setStationName(stationName);
				commute.setEditedName(stationName);
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().logScreenOpen(activity, "/search_condition/commuting_time/suggest_station/");
	}

}
