// Stand-in for the Google Maps SDK's BitmapDescriptor: holds the bitmap or the drawable resource id.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** Test hook: the bitmap given to fromBitmap (a copy), or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** Test hook: the resource id given to fromResource, or 0. */
    public int getResourceId() {
        return resourceId;
    }
}
