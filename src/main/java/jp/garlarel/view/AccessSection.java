/*
 * Fills the access part of a rental detail screen: the address, a list of nearest stations, and a
 * map with a pin at the property. bind sets up the station list and a touch handler on the map
 * overlay, then calls bindMap. bindMap hides the map when the coordinates are 0,0, shows a label
 * when the position is not certain, and forwards overlay clicks to the DetailListener.
 */
package jp.garlarel.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

import jp.garlarel.api.AppUtils;
import jp.garlarel.goodroom_android.R;
import jp.garlarel.model.NearestStation;
import jp.garlarel.model.Rent;

/**
 * アクセス
 */
public class AccessSection {

    /**
     * Receives the map click from the overlay.
     */
    private DetailListener listener;
    private TextView addressView;
    private RecyclerView stationList;
    private View mapContainer;
    private View mapLayer;
    private View uncertainLabel;


    /**
     * The views are looked up once, so the item layout must contain all five ids.
     */
    public AccessSection(DetailListener detailListener, View itemView) {
        this.listener = detailListener;
        this.addressView = itemView.findViewById(R.id.addr);
        this.stationList = itemView.findViewById(R.id.nearestStations);
        this.mapContainer = itemView.findViewById(R.id.mapContainer);
        this.mapLayer = itemView.findViewById(R.id.mapLayer);
        this.uncertainLabel = itemView.findViewById(R.id.uncertainMapLabel);
    }

    public void bind(final Context context, GoogleMap map, Rent rent) {
        // A null rent leaves every view as it was.
        if (rent == null) {
            return;
        }
        addressView.setText(rent.getAddress());
        // The adapter keeps this list and calls size() on it, so it must not be null.
        final List<NearestStation> stations = rent.getNearest_stations();
        // Each bind installs a new layout manager and adapter.
        stationList.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
        stationList.setAdapter(new RecyclerView.Adapter<StationViewHolder>() {
            @Override
            public StationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                LayoutInflater li = LayoutInflater.from(context);
                View view = li.inflate(R.layout.detail_access_station_item, parent, false);
                return new StationViewHolder(view);
            }

            @Override
            public void onBindViewHolder(StationViewHolder holder, int position) {
                NearestStation item = stations.get(position);
                // Entries without a station name show only the bus-access text, in the line-name
                // view. The station and route views are emptied on this path.
                if (TextUtils.isEmpty(item.getStation_name())) {
                    // バス便のみ
                    holder.lineNameView.setText(item.getOnly_bus_access());
                    holder.stationNameView.setText("");
                    holder.toStationByView.setText("");
                } else {
                    holder.lineNameView.setText(item.getLine_name());
                    holder.stationNameView.setText(item.getStation_name());
                    String toStation = item.getTo_nearest_station_by();
                    if (AppUtils.isEmpty(item.getTo_nearest_station_by())) {
                        toStation = "";
                    }
                    // The bus part is added only when there is a stop name, and the minutes only
                    // follow a name. Example: access "walk 5 min", stop "A", minutes "3 min" gives
                    // "walk 5 min A 3 min"; with no stop name it is just "walk 5 min".
                    String busStopInfo = "";
                    if (AppUtils.isNotEmpty(item.getBusstop_name())) {
                        busStopInfo = " " + item.getBusstop_name();
                        if (AppUtils.isNotEmpty(item.getBusstop_minutes())) {
                            busStopInfo += " " + item.getBusstop_minutes();
                        }
                    }
                    holder.toStationByView.setText(toStation + busStopInfo);
                }
            }

            @Override
            public int getItemCount() {
                return stations.size();
            }
        });
        // Returning true consumes every touch on the overlay; only ACTION_UP becomes a click,
        // which runs the listener that bindMap sets.
        mapLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    view.performClick();
                }
                return true;
            }
        });
        bindMap(map, rent);
    }

    /**
     * 地図表示
     */
    public void bindMap(GoogleMap map, Rent rent) {
        if (rent == null) {
            return;
        }
        // With no map the method returns before changing visibility, so the map container keeps
        // its previous state.
        if (map == null) {
            return;
        }
        // 位置
        if ((rent.getLatitude() == 0) && (rent.getLongitude() == 0)) {
            mapContainer.setVisibility(View.GONE);
            return;
        }
        mapContainer.setVisibility(View.VISIBLE);
        // The label is visible whenever isCertainLatLng is false.
        if (rent.isCertainLatLng()) {
            uncertainLabel.setVisibility(View.GONE);
        } else {
            uncertainLabel.setVisibility(View.VISIBLE);
        }
        // The click listener is set only when the map is shown.
        mapLayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onMapClicked();
            }
        });

        LatLng pos = rent.getLatLng();

        BitmapDescriptor icon = BitmapDescriptorFactory.fromResource(R.drawable.pin);
        MarkerOptions option = new MarkerOptions();
        option.icon(icon);
        option.position(pos);

        map.addMarker(option);
        // Zoom level 14 centres the camera on the pin; moveCamera jumps there without animating.
        CameraUpdate update = CameraUpdateFactory.newLatLngZoom(pos, 14);
        map.moveCamera(update);
    }

    /**
     * 路線情報の詳細
     */
    static class StationViewHolder extends RecyclerView.ViewHolder {
        /**
         * Filled by onBindViewHolder; on the bus-only path only the line-name view gets text.
         */
        private TextView lineNameView;
        private TextView stationNameView;
        private TextView toStationByView;

        StationViewHolder(View itemView) {
            super(itemView);
            this.lineNameView = itemView.findViewById(R.id.lineName);
            this.stationNameView = itemView.findViewById(R.id.stationName);
            this.toStationByView = itemView.findViewById(R.id.toStationBy);
        }
    }
}
