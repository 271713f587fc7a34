/*
 * Equirectangular projection in radians around a movable origin, scaling x by the cosine of the
 * constructor's reference latitude. Forward and inverse both go through normalizeAngle, so
 * longitude differences across the ±π seam wrap the short way.
 */
package com.cydanex.map;

import java.awt.geom.Point2D;

public class MapProjEqRectM extends IMapProj {
    public MapProjEqRectM(double lat1) {
        this(0, lat1);
    }
    /**
     * The cosine scale is fixed here; setOriginLonLat later moves only the origin, not the scale.
     * A reference latitude of ±π/2 makes coslat1 zero and i_coslat1 infinite.
     */
    public MapProjEqRectM(double lon1, double lat1) {
        coslat1 = Math.cos(lat1);
        i_coslat1 = 1.0/coslat1;
        setOriginLonLat(lon1, lat1);
    }
    public void setOriginLonLat(double  lonOrig, double latOrig) { // both in radians
        lonOrigin = lonOrig;
        latOrigin = latOrig;
    }
    public Point2D geoToProj(Point2D pos) { return new Point2D.Double(geoToProjX(pos.getX(), pos.getY()), geoToProjY(pos.getX(), pos.getY()));}
    public Point2D projToGeo(Point2D xy) { return new Point2D.Double(projToGeoLon(xy.getX(), xy.getY()), projToGeoLat(xy.getX(), xy.getY())); }
    private double geoToProjX(double lon, double lat) { return lonLat2Origin(lon, lonOrigin) * coslat1 * earth_radius; }
    private double geoToProjY(double lon, double lat) { return lonLat2Origin(lat, latOrigin) * earth_radius; }

    private double projToGeoLon(double x, double y) {
        return origin2LonLat(x * i_earth_radius * i_coslat1, lonOrigin);
    }
    private double projToGeoLat(double x, double y) {
        return origin2LonLat(y * i_earth_radius, latOrigin);
    }

    /**
     * Wraps by a single 2π, which covers any difference or sum of two angles in [-π, π]; for
     * example 3.0 minus -3.0 gives 6.0, returned as about -0.283.
     */
    private static double normalizeAngle(double v) {
        if (v > Math.PI) return v - 2*Math.PI;
        if (v < -Math.PI) return v + 2*Math.PI;
        return v;
    }
    private double lonLat2Origin(double ll, double llorigin) { return normalizeAngle(ll - llorigin); } // in rad
    private double origin2LonLat(double ll, double llorigin) { return normalizeAngle(ll + llorigin); }

    private final double coslat1;
    private final double i_coslat1;
    private double lonOrigin;
    private double latOrigin;
}
