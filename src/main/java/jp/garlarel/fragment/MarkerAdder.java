/*
 * Adds one rent's marker to the map on the main thread; MarkerLoader posts it with an icon that is
 * already rendered.
 */
package jp.garlarel.fragment;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import jp.garlarel.model.Rent;

class MarkerAdder implements Runnable {
    final MarkerLoader loader;
    final Rent rent;
    final BitmapDescriptor icon;
    MarkerAdder(MarkerLoader loader, Rent rent, BitmapDescriptor icon) {
        this.loader = loader;
        this.rent = rent;
        this.icon = icon;
    }

    @Override
    public void run() {
        GoogleMap map = loader.fragment.getMap();
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.position(rent.getLatLng());
        markerOptions.icon(icon);
        // Anchor fractions of the icon: centered horizontally and 85% down, so that point of the
        // pin sits on the rent's position.
        markerOptions.anchor(0.5f, 0.85f);
        Marker marker = map.addMarker(markerOptions);
        marker.setTag(rent.getRent_id());

        // Added to the list even when it is removed below, so markers keeps one entry per rent in
        // rent order, which moveToMarker checks by size.
        loader.fragment.markers.add(marker);

        if (rent.hasEmptyLatLng()) {
            marker.remove();
        }
    }
}
