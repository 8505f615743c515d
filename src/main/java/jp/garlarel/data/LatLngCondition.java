/*
 * Stores a map search condition: the center coordinates, horizontal and vertical search scopes,
 * and a zoom level. hasQuery counts a position as set only when latitude and longitude are both
 * non-zero. Every *Value getter and getQuery return "" otherwise, so an untouched instance adds
 * nothing to a request. zoomLevel is only stored and never enters a query.
 */
package jp.garlarel.data;

import java.io.Serializable;

import jp.garlarel.util.Logger;

public final class LatLngCondition implements Cloneable, Serializable {

    private double latitude;
    private double longitude;
    private double horizontalSearchScope;
    private double verticalSearchScope;
    private float zoomLevel;

    /**
     * Cloneする
     */
    @Override
    public LatLngCondition clone() {
        // Every field is a primitive, so super.clone already yields an independent copy. The
        // instance made first is returned only if super.clone throws.
        LatLngCondition clone = new LatLngCondition();

        try {
            clone = (LatLngCondition) super.clone();
        } catch (Exception e) {
            Logger.logException(e);
        }

        return clone;
    }

    public final double getHorizontalSearchScope() {
        return horizontalSearchScope;
    }

    public final String getHorizontalSearchScopeValue() {
        String value = "";
        if (hasQuery()) {
            value = String.valueOf(horizontalSearchScope);
        }
        return value;
    }

    public final double getLatitude() {
        return latitude;
    }

    public final String getLatitudeValue() {
        String value = "";
        if (hasQuery()) {
            value = String.valueOf(latitude);
        }
        return value;
    }

    public final double getLongitude() {
        return longitude;
    }

    public final String getLongitudeValue() {
        String value = "";
        if (hasQuery()) {
            value = String.valueOf(longitude);
        }
        return value;
    }

    /**
     * Has no leading "&", unlike the other getQuery methods in this package. Example: lat 35.0,
     * lng 139.0, scopes 0.01 and 0.02 give
     * "latitude=35.0&longitude=139.0&horizontal_search_scope=0.01&vertical_search_scope=0.02".
     */
    public final String getQuery() {
        String query = "";
        if (hasQuery()) {
            query = "latitude=" + latitude + "&longitude=" + longitude + "&horizontal_search_scope=" + horizontalSearchScope + "&vertical_search_scope=" + verticalSearchScope;
        }
        return query;
    }

    public final double getVerticalSearchScope() {
        return verticalSearchScope;
    }

    public final String getVerticalSearchScopeValue() {
        String value = "";
        if (hasQuery()) {
            value = String.valueOf(verticalSearchScope);
        }
        return value;
    }

    public final float getZoomLevel() {
        return zoomLevel;
    }

    /**
     * Example: latitude 35.6 with longitude 0 returns false, so a point lying exactly on the
     * equator or the prime meridian is treated as unset.
     */
    public final boolean hasQuery() {
        return latitude != 0 && longitude != 0;
    }

    public final void setHorizontalSearchScope(double value) {
        horizontalSearchScope = value;
    }

    public final void setLatitude(double value) {
        latitude = value;
    }

    public final void setLongitude(double value) {
        longitude = value;
    }

    public final void setVerticalSearchScope(double value) {
        verticalSearchScope = value;
    }

    public final void setZoomLevel(float value) {
        zoomLevel = value;
    }
}
