/*
 * Renders one marker icon per rent on a background thread, posting each to the fragment's handler
 * as a MarkerAdder and then posting one MarkerFinisher. Posting in list order keeps the fragment's
 * markers in the same order as the rents, and the finisher runs after all of them.
 */
package jp.garlarel.fragment;

import android.graphics.Bitmap;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.util.ArrayList;
import java.util.List;

import jp.garlarel.model.Rent;

class MarkerLoader implements Runnable {
    final SearchResultMapFragment fragment;
    /**
     * Whether MarkerFinisher moves the camera to the starting marker.
     */
    final boolean animate;
    // Copied on the main thread, which may change the fragment's rents while this runs.
    final List<Rent> rents;
    MarkerLoader(SearchResultMapFragment fragment, boolean animate) {
        this.fragment = fragment;
        this.animate = animate;
        this.rents = new ArrayList<>(fragment.rents.getRents());
    }

    @Override
    public void run() {
        for (Rent rent : rents) {
            Bitmap bitmap = fragment.createMarkerBitmap(rent, false);
            BitmapDescriptor icon = BitmapDescriptorFactory.fromBitmap(bitmap);
            fragment.handler.post(new MarkerAdder(this, rent, icon));
            bitmap.recycle();
        }

        fragment.handler.post(new MarkerFinisher(this));
    }
}
