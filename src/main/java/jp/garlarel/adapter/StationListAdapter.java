/*
 * Backs an expandable list for choosing stations. A flat list holds each Railroad followed by its
 * Lines, every entry is a group, and only Line groups have children, which are that line's
 * stations. Station lists are fetched from the API for one line when needed, stored on the Line,
 * and the list is then refreshed. Ticking a station or a whole line adds or removes station codes
 * in the shared Station selection and notifies the conditions listener. A line's checkbox is
 * recomputed from that selection whenever its row is drawn, and lines holding an already selected
 * station are loaded and expanded at creation.
 */
package jp.garlarel.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import jp.garlarel.api.ApiEndpoints;
import jp.garlarel.api.AppPreferences;
import jp.garlarel.api.ApiRequest;
import jp.garlarel.data.Station;
import jp.garlarel.fragment2.StationSelectDialog;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.Line;
import jp.garlarel.model.Railroad;
import jp.garlarel.model.Stations;
import jp.garlarel.network.ApiClient;
import jp.garlarel.util.ApiResponseChecker;
import jp.garlarel.util.Logger;
import jp.garlarel.util.OnItemCheckedListener;
import jp.garlarel.view.ConditionsChangeListener;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class StationListAdapter extends BaseExpandableListAdapter {
    private OnItemCheckedListener listener;
    private Station selectedStation;
    private ConditionsChangeListener conditionsChangeListener;
    /**
     * Railroads and Lines interleaved: railroad A with lines L1 and L2 then railroad B with L3
     * gives [A, L1, L2, B, L3], so group positions index this list directly.
     */
    private List<Object> items = new ArrayList<>();
    /**
     * Line codes to expand when their row is drawn; filled in the constructor and cleared for a
     * line when its title is tapped.
     */
    private Set<String> expandedLineCodes = new HashSet<>();

    /**
     * Shared by header, line and station rows; each row type fills only the fields its layout has.
     */
    private static class StationViewHolder {
        public ImageView arrowIcon;
        public CheckBox parentCheckBox;
        public CheckBox childCheckBox;
        public TextView titleText;
    }

    public StationListAdapter(List<Railroad> railroads, Station selectedStation, ConditionsChangeListener conditionsChangeListener) {
        this.selectedStation = selectedStation;
        this.conditionsChangeListener = conditionsChangeListener;

        for (Railroad railroad : railroads) {
            items.add(railroad);
            items.addAll(railroad.getLines());

            for (final Line line : railroad.getLines()) {
                // The break stops after the first matching id, so each line is loaded and marked
                // for expansion once.
                for (String id : this.selectedStation.getIds()) {
                    if (line.contains(id)) {
                        loadStations(line);
                        expandedLineCodes.add(line.getLine_code());
                        break;
                    }
                }
            }
        }
    }

    /**
     * Copies the line's checked flag onto every loaded station, adding or deleting each code.
     * Stations not yet loaded are not touched, so for a line ticked before its fetch completes
     * onStationsLoaded applies the selection again.
     */
    private void applySelection(Line line) {
        // 路線内の駅条件を一斉に移す
        for (final Iterator<Stations.Station> ite = line.getStations().iterator(); ite.hasNext();) {
            Stations.Station target = ite.next();

            if(line.is_checked()) {
                selectedStation.add(target.getStation_code(), target.getStation_name());
            } else {
                selectedStation.delete(target.getStation_code(), target.getStation_name());
            }
        }
        conditionsChangeListener.onConditionsChanged();
    }

    // 駅の項目追加処理
    private void loadStations(final Line line) {
        // Lines that already hold stations are not fetched again.
        if (line.getStations().size() > 0) {
            return;
        }

        String apiPath = ApiEndpoints.stationListPath(line.getLine_code(), AppPreferences.loadLargeAreaCode());
        ApiClient.ApiRequest request = new ApiClient.ApiRequest(apiPath, ApiRequest.STATION_LIST);
        request.setCallback(new ApiClient.ApiCallback() {
            @Override
            public void onResult(JSONObject response, ApiRequest req) {
                if (ApiResponseChecker.isSuccess(response)) {
                    Gson jsonHelper = new Gson();

                    try {
                        // Only the first entry of the lines array is used; a missing key or empty
                        // array throws JSONException, which is logged and leaves the line without
                        // stations.
                        String json = String.valueOf(response.getJSONArray("lines").get(0));
                        Stations stations = jsonHelper.fromJson(json, Stations.class);
                        int listIndex = items.indexOf(line);    // その項目のIndexを取得する
                        onStationsLoaded(stations, listIndex);
                    } catch (JSONException e) {
                        Logger.logException(e);
                    }
                }
            }
        });
        // Every station request carries the same tag, the dialog's class name.
        request.setTag(StationSelectDialog.class.getName());
        request.send();
    }

    // 駅リスト挿入
    private void onStationsLoaded(Stations stations, int listIndex) {
        Object item = items.get(listIndex);

        if(!(item instanceof Line)) {
            return;
        }

        Line line = (Line)item;
        line.setStations(stations.getStations());
        // A line ticked before its stations arrived gets the selection applied now that the
        // stations exist.
        if (line.is_checked()) {
            applySelection(line);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        Object group = items.get(groupPosition);  // 親取得

        if (group instanceof Railroad) {  // 親要素がRailroadだったら子はないよ
            return null;
        } else if (group instanceof Line) {  // 親がLineの場合は子要素を返す
            return ((Line) group).getStations().get(childPosition);
        }

        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Children are only asked for under Line groups, because getChildrenCount returns 0 for
        // railroads; the cast depends on that.
        Line line = (Line) items.get(groupPosition);
        Stations.Station station = line.getStations().get(childPosition);
        StationViewHolder holder;

        // Unlike group rows, station rows reuse convertView through the holder.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.check_child, parent, false);
            holder = new StationViewHolder();
            holder.childCheckBox = convertView.findViewById(R.id.checkbox_child);
            holder.titleText = convertView.findViewById(R.id.text_parent);
            convertView.setTag(holder);
        }
        else {
            holder = (StationViewHolder) convertView.getTag();
        }

        String name = station.getStation_name();
        // A station with 12 rents reads name（12）; with 0 the count is left off.
        String text = (station.getRent_count() > 0) ? name + "（" + station.getRent_count() + "）" : name;
        holder.childCheckBox.setText(text);

        boolean isSelected = selectedStation.contains(station.getStation_code());
        holder.childCheckBox.setChecked(isSelected);
        holder.childCheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toggle follows the current selection rather than the checkbox state, and the
                // redraw below makes the line checkbox recomputed.
                if (selectedStation.contains(station.getStation_code())) {
                    selectedStation.delete(station.getStation_code(), station.getStation_name());
                } else {
                    selectedStation.add(station.getStation_code(), station.getStation_name());
                }

                conditionsChangeListener.onConditionsChanged();
                notifyDataSetChanged();
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        Object group = items.get(groupPosition);

        if (group instanceof Railroad) {
            return 0;
        } else if (group instanceof Line) {
            return ((Line) group).getStations().size();
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Every railroad and every line counts as a group.
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded, View convertView, ViewGroup parent) {
        // Group rows are inflated anew on every call; convertView is not reused.
        LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Object groupObject = items.get(groupPosition);

        if (groupObject instanceof Railroad) {
            Railroad railroad = (Railroad) items.get(groupPosition);

            convertView = inflater.inflate(R.layout.check_header, parent, false);

            StationViewHolder holder = new StationViewHolder();
            holder.titleText = convertView.findViewById(R.id.text);
            holder.titleText.setText(railroad.getRailroad_name());

            convertView.setTag(holder);
        } else {
            final Line line = (Line) items.get(groupPosition);
            convertView = inflater.inflate(R.layout.check_parent_arrow, parent, false);
            StationViewHolder holder = new StationViewHolder();
            holder.parentCheckBox = convertView.findViewById(R.id.checkbox_parent);
            holder.arrowIcon = convertView.findViewById(R.id.arrow);
            holder.titleText = convertView.findViewById(R.id.text_parent);
            String name = line.getLine_name();
            String text = (line.getRent_count() > 0) ? name + "（" + line.getRent_count() + "）" : name;
            holder.parentCheckBox.setText(text);

            // 駅が読み込まれていて全て選択済みの場合のみチェック
            boolean isSelected = line.is_checked();

            // A line whose stations are loaded shows as checked only when every one of them is
            // selected. A line whose stations are not loaded keeps the flag it was given.
            if(line.getStations().size() >= 1) {
                isSelected = true;
                for(Iterator<Stations.Station> station = line.getStations().iterator(); station.hasNext();) {
                    if(!selectedStation.contains(station.next().getStation_code())) {
                        isSelected = false;
                        break;
                    }
                }
            }
            // Stored back so the click toggle and applySelection start from the state shown.
            line.setIs_checked(isSelected);
            holder.parentCheckBox.setChecked(line.is_checked());
            // The arrow image reflects whether the group is expanded.
            holder.arrowIcon.setImageResource(isExpanded ? R.drawable.more02_2 : R.drawable.more02);
            convertView.setTag(holder);

            // Toggles the line, starts a fetch if its stations are missing, then moves all loaded
            // stations into or out of the selection. setListener must have been called before a
            // line is clicked.
            holder.parentCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    line.setIs_checked(! line.is_checked());
                    loadStations(line);
                    applySelection(line);
                    listener.onItemChecked(groupPosition, isExpanded);
                    notifyDataSetChanged();
                }
            });

            // Fetches stations and reports to the listener without changing the selection;
            // removing the code means later redraws no longer force this group open.
            holder.titleText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    loadStations(line);
                    listener.onItemChecked(groupPosition, isExpanded);
                    expandedLineCodes.remove(line.getLine_code());
                }
            });

            // The cast assumes the parent passed in is the ExpandableListView itself.
            if (expandedLineCodes.contains(line.getLine_code())) {
                ((ExpandableListView)parent).expandGroup(groupPosition);
            }
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they are not stable.
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public void setListener(OnItemCheckedListener listener) {
        this.listener = listener;
    }
}
