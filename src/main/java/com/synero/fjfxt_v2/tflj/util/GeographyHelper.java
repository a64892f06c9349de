/*
 * Static helpers that measure the distance between two points and offset a point by a distance and
 * bearing, with distances in kilometres.
 */
package com.synero.fjfxt_v2.tflj.util;

public class GeographyHelper {

    /**
     * 计算两个经纬度点之间的距离(公里)
     */
    public static double GetDistance(GeographicPoint point1,
                                     GeographicPoint point2) {
        // Coordinates outside ±90 latitude or ±180 longitude return 0 instead of a distance.
        if (Math.abs(point1.latitude) > 90 || Math.abs(point2.latitude) > 90
                || Math.abs(point1.longitude) > 180
                || Math.abs(point2.longitude) > 180) {
            return 0;
        }
        // Spherical law of cosines on a 6378.137 km sphere; min(1, …) stops rounding just above 1
        // from making acos return NaN for identical points.
        return Math.acos(Math.min(1D, Math.cos(point1.getRadianOfLatitude())
                * Math.cos(point2.getRadianOfLatitude())
                * Math.cos(point2.getRadianOfLongitude() // 经度
                - point1.getRadianOfLongitude())
                + Math.sin(point1.getRadianOfLatitude())
                * Math.sin(point2.getRadianOfLatitude())))
                * 6378.137;// 地球平均赤道半径
    }

    public static GeographicPoint GetGeographicPoint(GeographicPoint start,
                                                     double distance, double angle) {

        distance *= 1000;

        angle = angle * Math.PI / 180D;

        // The angle is a bearing in degrees from north toward east: 0 moves only north along dy,
        // 90 moves only east along dx.
        double dx = Math.sin(angle) * distance;
        double dy = Math.cos(angle) * distance;

        // The east offset in metres divided by the parallel's radius gives radians of longitude.
        double longitude = (dx / start.getEd() + start.getRadianOfLongitude())
                * 180D / Math.PI;

        // The north offset divided by the latitude-dependent radius gives radians; from the
        // equator, 111.32 km at 0° adds 111320 / 6378137 ≈ 0.01745 rad, about 1° of latitude.
        double latitude = (dy / start.getEc() + start.getRadianOfLatitude())
                * 180D / Math.PI;

        return new GeographicPoint(latitude, longitude);
    }
}
