/*
 * Shows a dialog that lists large areas and saves the user's pick in AppPreferences.
 * onCreateDialog loads the saved area list into largeAreas and gives the adapter an empty items
 * list. onResume then requests /pages/area, and onResult passes a successful reply to
 * onLargeAreasLoaded, which saves the new list and calls populateList. populateList rebuilds the
 * row maps, marks the row matching the saved area and installs the click handler. When the user
 * picks a different area, that handler saves it, clears the activity search's location and area
 * code, and dismisses. The adapter holds items by reference, so the list is cleared and refilled
 * in place before notifyDataSetChanged.
 */
package jp.garlarel.fragment2;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.garlarel.api.ApiRequest;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.data.LargeArea;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.LargeAreas;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.TitleHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeAreaDialog extends BaseDialogFragment implements ApiClient.ApiCallback {

	private ListView listView;
	private SimpleAdapter adapter;
	/**
	 * Row maps backing the adapter; this same list instance is given to LargeAreaAdapter in
	 * onCreateDialog, so it must be changed in place and never replaced.
	 */
	private List<Map<String, String>> items;
	/**
	 * Current area list, first taken from preferences and replaced only by a non-null reply whose
	 * list is not empty.
	 */
	private LargeAreas largeAreas;


	private void closeDialog() {
		dismiss();
	}

	public static LargeAreaDialog newInstance() {
		LargeAreaDialog dialog = new LargeAreaDialog();
		Bundle args = new Bundle();
		dialog.setArguments(args);
		return dialog;
	}


	/**
	 * A null reply or an empty list returns early and leaves both the held list and the saved copy
	 * as they were; otherwise the list is adopted, saved for the next opening and redrawn.
	 */
	private void onLargeAreasLoaded(LargeAreas large_areas) {
		if (large_areas == null) {
			return;
		}
		if (large_areas.getLarge_areas() == null || large_areas.getLarge_areas().size() < 1) {
			return;
		}

		largeAreas = large_areas;
		AppPreferences.saveLargeAreas(large_areas);
		populateList();
	}

	/**
	 * Each map holds three values: the display name, the string "true" or "false" for the check
	 * icon, and the code the click handler uses to look the area up again.
	 */
	private void populateList() {
		items.clear();
		ArrayList<LargeArea> large_areas = largeAreas.getLarge_areas();

		for (int i = 0; i < large_areas.size(); i++) {
			LargeArea large_area = large_areas.get(i);
			Map<String, String> item = new HashMap<>();
			item.put("largeAreaName", large_area.getLarge_area_detail_name());
			// The check mark compares the English name with the saved area, while the click
			// handler compares area codes.
			item.put("isSelected", "" + (large_area.getLarge_area_ename()).equals(AppPreferences.loadLargeArea().getLarge_area_ename()));
			item.put("largeAreaCode", large_area.getLarge_area_cd());
			items.add(item);
		}

		// The listener is replaced on every rebuild; position indexes straight into items, which
		// lines up with the rows because no header view is added here.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String largeAreaCd = items.get(position).get("largeAreaCode");
				LargeArea selectedLargeArea = largeAreas.getLargeAreaByCode(largeAreaCd);

				// When the code lookup returns null, the dialog stays open and nothing is saved.
				if (selectedLargeArea != null) {
					// Tapping the area already saved only closes the dialog, so the search
					// location is not reset.
					if (selectedLargeArea.getLarge_area_cd().equals(AppPreferences.loadLargeArea().getLarge_area_cd())) {
						closeDialog();
						return;
					}

					AppPreferences.saveLargeArea(selectedLargeArea);
					AnalyticsTracker.getInstance().setLargeArea();
					// A new area makes earlier location filters meaningless, so the shared search
					// loses both its location and its own area code.
					activity.getSearch().resetLocation();
					activity.getSearch().setLargeAreaCd("");

					AnalyticsTracker.getInstance().logEvent("select-area", "select", selectedLargeArea.getLarge_area_ename());
					closeDialog();
				}
			}
		});

		adapter.notifyDataSetChanged();
	}


	/**
	 * Binds the name through SimpleAdapter, then shows the check icon only on rows whose
	 * isSelected value is the string "true".
	 */
	public static class LargeAreaAdapter extends SimpleAdapter {

		public LargeAreaAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = super.getView(position, convertView, parent);
			Map<?, ?> map = (Map<?, ?>) getItem(position);
			boolean isSelect = ((String) map.get("isSelected")).equals("true");

			ImageView selectIcon = view.findViewById(R.id.is_selected_area);
			selectIcon.setVisibility(isSelect ? View.VISIBLE : View.GONE);

			return view;
		}
	}


	@Override
	public void onResult(JSONObject jsonObject, ApiRequest apiRequest) {
        // Replies that arrive once the dialog is no longer ready are dropped.
        if (!this.isReady()) {
            return;
        }
        boolean success = false;
        try {
            // Only a body whose result field equals "success" is parsed, and Gson maps the whole
            // JSON onto LargeAreas.
            if (jsonObject != null && jsonObject.get("result").equals("success")) {
                com.google.gson.Gson helper = new com.google.gson.Gson();
				switch (apiRequest) {
				case LARGE_AREAS:
					onLargeAreasLoaded(helper.fromJson(jsonObject.toString(), LargeAreas.class));
					success = true;
					break;
				}
			}
		} catch (JSONException ex) {
			Logger.logException(ex);
		}
		// On any failure for this request, including a missing result field that throws, the list
		// is still drawn from the copy loaded from preferences in onCreateDialog.
		if (!success && apiRequest == ApiRequest.LARGE_AREAS) {
			populateList();
		}
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		View view = View.inflate(activity, R.layout.fragment_set_large_area, null);
		new TitleHeader(view, "地域変更", getContext(), this);

		// The saved list gives the dialog something to show before the network reply arrives.
		largeAreas = AppPreferences.loadLargeAreas();
		items = new ArrayList<Map<String, String>>();
		listView = view.findViewById(R.id.largearea_list);
		adapter = new LargeAreaAdapter(activity, items, R.layout.list_large_area_item,
				new String[] { "largeAreaName" }, new int[] { R.id.large_area_name_text });
		listView.setAdapter(adapter);

		dialog.setContentView(view);
		return dialog;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The area list is requested again every time the dialog resumes.
		ApiClient.ApiRequest request = new ApiClient.ApiRequest("/pages/area", ApiRequest.LARGE_AREAS);
		request.setTag(this.getClass().getName());
		request.setCallback(this);
		request.send();
        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/profile/select-area");
	}
}
