/*
 * Lets the user pick a large area from a list and stores the choice. Each onResume asks the server
 * for the area list, and onResult parses a successful reply with Gson. applyLargeAreas then stores
 * a non-empty list and rebuilds the rows. When the reply is missing, not successful or unreadable,
 * the rows are rebuilt from the list that onCreateView loaded from AppPreferences. A tap on a
 * different area saves it and clears the activity search's location and area code, then leaves
 * through closeOrGoBack.
 */
package jp.garlarel.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.LargeArea;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.LargeAreas;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.AnalyticsTracker;
import jp.garlarel.util.Logger;
import jp.garlarel.view.TitleHeader;

import org.json.JSONException;
import org.json.JSONObject;

public class LargeAreaFragment extends BaseFragment implements ApiClient.ApiCallback {
    View rootView;

    ListView listView;
    SimpleAdapter adapter;

    LargeAreas largeAreas;

    @Override
    public void onResume() {
        super.onResume();

        // Runs on every resume, so returning to the screen fetches the list again; the reply
        // arrives in onResult with type LARGE_AREAS.
        activity.sendRequest("/pages/area", null, this, ApiRequest.LARGE_AREAS);
        AnalyticsTracker.getInstance().logScreenOpen(getContext(), "/profile/select-area");
    }

    /**
     * Falls back to the main fragment when there is no fragment manager or getBackStackEntryCount() reports zero.
     */
    private void closeOrGoBack() {
        FragmentManager fm = getFragmentManager();
        if (fm == null || fm.getBackStackEntryCount() == 0) {
            activity.showMainFragment();
        } else {
            fm.popBackStack();
        }
    }

    private void applyLargeAreas(LargeAreas areas) {
        if (areas == null) {
            return;
        }

        // An empty list keeps the current data and saves nothing, so a reply without areas leaves
        // the stored list as it was.
        if (areas.getLarge_areas() == null || areas.getLarge_areas().size() < 1) {
            return;
        }

        largeAreas = areas;
        AppPreferences.saveLargeAreas(largeAreas);
        refreshAreaList();
    }

    private void refreshAreaList() {
        // areaItems is the list the adapter was built with in onCreateView, so it is cleared and
        // refilled in place and notifyDataSetChanged below redraws it; onCreateView must have run
        // first.
        areaItems.clear();

        ArrayList<LargeArea> areas = largeAreas.getLarge_areas();

        for (int i = 0; i < areas.size(); i++) {
            LargeArea area = areas.get(i);
            Map<String, String> mapList = new HashMap<>();
            mapList.put("largeAreaName", area.getLarge_area_detail_name());
            // Stored as the text "true" or "false" because rows are string maps;
            // LargeAreaListAdapter compares it with "true". Rows match the chosen area by English
            // name here, while a tap compares codes.
            mapList.put("isSelected", area.getLarge_area_ename().equals(AppPreferences.loadLargeArea().getLarge_area_ename()) + "");
            mapList.put("largeAreaCode", area.getLarge_area_cd());

            areaItems.add(mapList);
        }

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                String largeAreaCode = areaItems.get(i).get("largeAreaCode");
                LargeArea largeArea = largeAreas.getLargeAreaByCode(largeAreaCode);
                if (largeArea == null) {
                    return;
                }

                // Tapping the area already chosen only closes the screen, with no save, search
                // reset or analytics event.
                if (largeArea.getLarge_area_cd().equals(AppPreferences.loadLargeArea().getLarge_area_cd())) {
                    closeOrGoBack();
                    return;
                }

                AppPreferences.saveLargeArea(largeArea);
                AnalyticsTracker.getInstance().setLargeArea();

                // The activity's search loses its location and gets an empty area code, so it no
                // longer holds the old area's conditions.
                activity.getSearch().resetLocation();
                activity.getSearch().setLargeAreaCd("");

                AnalyticsTracker.getInstance().logEvent("select-area", "select", largeArea.getLarge_area_ename());
                closeOrGoBack();
            }
        });

        adapter.notifyDataSetChanged();
    }

    /**
     * Row data for the adapter: one map per area, with keys largeAreaName, isSelected and
     * largeAreaCode, in the order of the area list.
     */
    List<Map<String, String>> areaItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_set_large_area, container, false);
        new TitleHeader(rootView, "地域変更", getContext(), this);

        largeAreas = AppPreferences.loadLargeAreas();
        areaItems = new ArrayList<>();

        listView = rootView.findViewById(R.id.largearea_list);
        adapter = new LargeAreaListAdapter(this.activity, areaItems, R.layout.list_large_area_item, new String[]{"largeAreaName"}, new int[]{R.id.large_area_name_text});
        listView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onResult(JSONObject res, ApiRequest type) {
        if (!isActive()) {
            return;
        }

        boolean handled = false;

        try {
            if (res != null && res.get("result").equals("success")) {
                Gson jsonHelper = new Gson();

                switch (type) {
                    case LARGE_AREAS:
                        LargeAreas areas = jsonHelper.fromJson(res.toString(), LargeAreas.class);
                        applyLargeAreas(areas);
                        // Set even when applyLargeAreas ignored a null or empty list, so that case
                        // does not fall through to the rebuild below.
                        handled = true;
                        break;
                    default:
                        break;
                }
            }
        } catch (JSONException ex) {
            Logger.logException(ex);
        }

        // Any other outcome for this request still fills the rows from the stored list: a null
        // reply, a result other than success, or a JSONException from a missing result key.
        if (!handled && type == ApiRequest.LARGE_AREAS) {
            refreshAreaList();
        }
    }

    /**
     * Extends SimpleAdapter to show or hide each row's check image from its isSelected entry.
     */
    public static class LargeAreaListAdapter extends SimpleAdapter {

        public LargeAreaListAdapter(Context context, List<? extends Map<String, ?>> data, int resource, String[] from, int[] to) {
            super(context, data, resource, from, to);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = super.getView(position, convertView, parent);

            Map<String, String> mapList = (Map<String, String>) getItem(position);

            boolean isSelected = mapList.get("isSelected").equals("true");
            ImageView isSelectedImageView = v.findViewById(R.id.is_selected_area);
            isSelectedImageView.setVisibility(isSelected ? View.VISIBLE : View.GONE);

            return v;
        }
    }
}
