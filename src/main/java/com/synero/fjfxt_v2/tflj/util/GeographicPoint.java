/*
 * Holds a latitude and longitude in degrees, with radian conversions and latitude-dependent radii
 * that GeographyHelper uses to offset points.
 */
package com.synero.fjfxt_v2.tflj.util;

public class GeographicPoint {
    public static final double EARTH_RADIUS = 6378137.0;// 地球半径;
    public static final double POLAR_RADIUS = 6356725.0;// 极地半径

    public double longitude;
    public double latitude;

    public GeographicPoint() {

    }

    public GeographicPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getRadianOfLatitude() {
        return latitude * Math.PI / 180D;
    }

    public double getRadianOfLongitude() {
        return longitude * Math.PI / 180D;
    }

    /**
     * Interpolates linearly from the polar radius at 90° to EARTH_RADIUS at 0°; at 45° it gives
     * 6356725 + 45 × 21412 / 90 = 6367431 metres.
     */
    public double getEc() {

        return POLAR_RADIUS + (90 - latitude) * (EARTH_RADIUS - POLAR_RADIUS)
                / 90D;
    }

    /**
     * Scales that radius by cos(latitude) to get the radius of the parallel, which is zero at the
     * poles.
     */
    public double getEd() {
        return getEc() * Math.cos(getRadianOfLatitude());
    }
}
