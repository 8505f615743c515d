/*
 * Converts a longitude difference in degrees into a signed east-west arc length in km on a sphere
 * of radius 6371.
 */
package jp.garlarel.util;

public class GeoDistance {
    public static double longitudeDistanceKm(double longitude1, double longitude2) {
        double length = 6371;
        return (longitude2 - longitude1) * 2 * Math.PI * length / 360;
    }

    public static double longitudeDistanceKmAtLatitude(double longitude1, double longitude2, double latitude) {
        double length = 6371;
        double cosine = Math.cos(Math.toRadians(latitude));
        // Scales by cos(latitude). One degree is about 111.19 km at the equator and about 55.6 km
        // at 60°.
        return (longitude2 - longitude1) * 2 * Math.PI * (cosine * length) / 360;
    }
}
