// Stand-in for the Google Maps SDK's Projection: the camera target sits at the centre of the map's view,
// and one pixel spans 360 / (256 * 2^zoom) degrees on both axes (the span halves per zoom level).
package com.google.android.gms.maps;

import android.graphics.Point;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class Projection {

    private final View view;
    private final CameraPosition camera;

    Projection(View view, CameraPosition camera) {
        this.view = view;
        this.camera = camera;
    }

    public LatLng fromScreenLocation(Point point) {
        double degreesPerPixel = 360 / (256 * Math.pow(2, camera.zoom));
        return new LatLng(camera.target.latitude - (point.y - view.getHeight() / 2.0) * degreesPerPixel,
                camera.target.longitude + (point.x - view.getWidth() / 2.0) * degreesPerPixel);
    }
}
