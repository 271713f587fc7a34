/*
 * Base for map projections that turn geographic points into planar meters and back, with static
 * WGS84 helpers for distances and degree/radian conversion. Subclasses implement geoToProj and
 * projToGeo around the spherical earth_radius, while the distance helpers use the ellipsoid
 * constants at the end of the class. Points carry longitude in x and latitude in y.
 */
package com.cydanex.map;

import java.awt.geom.Point2D;

public abstract class IMapProj {
    public static final double rad2deg = 180.0 / Math.PI;
    public static final double deg2rad = Math.PI / 180.0;

    /**
     * Spherical radius used by the projection subclasses; the distance helpers below use wgs84_a
     * instead.
     */
    public static final double earth_radius = 6372795.0;
    public static final double i_earth_radius = 1.0 / earth_radius;

    // convert to meters
    public abstract Point2D geoToProj(Point2D pos);

    public abstract Point2D projToGeo(Point2D xy);

    public static double distanceMeters(double lonfrom, double latfrom, double lonto, double latto) {
        return Math.sqrt(distanceMeters2(lonfrom, latfrom, lonto, latto));
    }
    public static double distanceMeters(Point2D from, Point2D to) {
        return distanceMeters(from.getX(), from.getY(), to.getX(), to.getY());
    }
    /**
     * Takes degrees and returns the squared distance in square meters; distanceMeters takes its
     * root.
     */
    public static double distanceMeters2(double lonfrom, double latfrom, double lonto, double latto) {
        return distanceMeters2Rad(Math.toRadians(lonfrom), Math.toRadians(latfrom),
                                  Math.toRadians(lonto), Math.toRadians(latto));
    }

    /**
     * Places both points at ellipsoid height zero in earth-centered Cartesian coordinates, using
     * the prime vertical radius a/sqrt(1-e2·sin²lat), and returns the squared straight-line chord
     * between them. Two equator points one degree apart give a chord of about 111.3 km.
     */
    public static double distanceMeters2Rad(double lonfrom, double latfrom, double lonto, double latto) {
        final double vfrom = wgs84_a / Math.sqrt(1 - wgs84_e2*Math.sin(latfrom)*Math.sin(latfrom));
        final double vto   = wgs84_a / Math.sqrt(1 - wgs84_e2*Math.sin(latto)*Math.sin(latto));
        final double xd = vfrom * Math.cos(latfrom) * Math.cos(lonfrom) - vto * Math.cos(latto) * Math.cos(lonto);
        final double yd = vfrom * Math.cos(latfrom) * Math.sin(lonfrom) - vto * Math.cos(latto) * Math.sin(lonto);
        final double zd = vfrom * (1 - wgs84_e2) * Math.sin(latfrom) - vto * (1 - wgs84_e2) * Math.sin(latto);
        return xd*xd+yd*yd+zd*zd;
    }
    public static double distanceMeters2(Point2D from, Point2D to) {
        return distanceMeters2(from.getX(), from.getY(), to.getX(), to.getY());
    }

    public static Point2D toDegrees(Point2D p) {
        return new Point2D.Double(Math.toDegrees(p.getX()), Math.toDegrees(p.getY()));
    }
    public static Point2D toRadians(Point2D p) {
        return new Point2D.Double(Math.toRadians(p.getX()), Math.toRadians(p.getY()));
    }

    private static final double wgs84_a = 6378137.0;
    private static final double wgs84_f = 1 / 298.257223563;
    private static final double wgs84_e2 = 2 * wgs84_f - wgs84_f*wgs84_f; // Square of first eccentricity
}
