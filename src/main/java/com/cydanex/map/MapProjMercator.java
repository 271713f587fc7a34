/*
 * Mercator projection in degrees around a movable origin, returning meters relative to it.
 * setOriginLonLat precomputes the origin's radian longitude, its Mercator ordinate
 * ln(tan(π/4+φ/2)) and the cosine of the origin latitude, which every forward and inverse call
 * reads. Both axes are multiplied by that same cosine, so the scale comes out true at the origin
 * latitude.
 */
package com.cydanex.map;

import java.awt.geom.Point2D;

public class MapProjMercator extends IMapProj {
    public MapProjMercator(double lat1) {
        this(0, lat1);
    }
    public MapProjMercator(double lon1, double lat1) {
        setOriginLonLat(lon1, lat1);
    }
    public void setOriginLonLat(double  lon_origin, double lat_origin) { // both in degrees
        _lonOrigin = lon_origin;
        _latOrigin = lat_origin;
        _cosLatScale = Math.cos(lat_origin * deg2rad);
        _icoslatScale = 1.0 / _cosLatScale;
        _xsOrigin = lon_origin * deg2rad;
        double phi = lat_origin * deg2rad;
        _ysOrigin = Math.log(Math.tan(Math.PI / 4.0 + 0.5 * phi));
    }
    public Point2D geoToProj(Point2D pos) {
        return new Point2D.Double(geoToProjX(pos.getX(), pos.getY()),
                                  geoToProjY(pos.getX(), pos.getY()));
    }
    public Point2D projToGeo(Point2D xy) {
        return new Point2D.Double(projToGeoLon(xy.getX(), xy.getY()),
                                  projToGeoLat(xy.getX(), xy.getY()));
    }
    /**
     * With origin 0,0 the scale is 1, so one degree of longitude maps to 0.0174533 × 6372795 ≈
     * 111,226 m.
     */
    private double geoToProjX(double lon, double lat) { // to xy in meters
        double xs = lon * deg2rad;
        return (xs - _xsOrigin) * _cosLatScale * earth_radius;
    }
    private double geoToProjY(double lon, double lat) {
        double phi = lat * deg2rad;
        double ys = Math.log(Math.tan(Math.PI / 4.0 + 0.5 * phi));
        return (ys - _ysOrigin) * _cosLatScale * earth_radius;
    }

    private double projToGeoLon(double x, double y) {
        return normalizeAngle(x * i_earth_radius * _icoslatScale + _xsOrigin) * rad2deg;
    }
    /**
     * Inverts the scaled Mercator ordinate with 2·atan(e^y) − π/2, which for finite y lands in
     * (−π/2, π/2) before the degree conversion.
     */
    private double projToGeoLat(double x, double y) {
        double ys = y * _icoslatScale * i_earth_radius + _ysOrigin;
        double phi = 2.0 * Math.atan(Math.exp(ys)) - Math.PI / 2.0;
        return normalizeAngle(phi) * rad2deg;
    }

    private static double normalizeAngle(double v) {
        if (v > Math.PI) return v - 2*Math.PI;
        if (v < -Math.PI) return v + 2*Math.PI;
        return v;
    }

    private double _lonOrigin;
    private double _latOrigin;
    private double _xsOrigin;
    private double _ysOrigin;
    private double _cosLatScale;
    private double _icoslatScale;
}
