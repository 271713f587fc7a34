/*
 * Checks that MapProjMercator and MapProjEqRectM map points to projected coordinates and back
 * within a tolerance, including origins next to the ±180 meridian. It also checks
 * IMapProj.distanceMeters on fixed pairs and the degree/radian helpers. As the inputs show, the
 * Mercator projection takes degrees while MapProjEqRectM takes radians.
 */
package com.cydanex.map;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.geom.Point2D;

import org.junit.jupiter.api.Test;

class MapProjTest {

    /**
     * Compares the two axes separately, so a failure message says which axis failed and shows the
     * whole actual point.
     */
    private static void assertPoint(Point2D expected, Point2D actual, double tolerance) {
        assertEquals(expected.getX(), actual.getX(), tolerance, "x of " + actual);
        assertEquals(expected.getY(), actual.getY(), tolerance, "y of " + actual);
    }

    @Test
    void mercatorProjectsAndBack() {
        MapProjMercator mercator = new MapProjMercator(10.0, 55.0);
        Point2D point = new Point2D.Double(10.3, 55.2);
        assertPoint(point, mercator.projToGeo(mercator.geoToProj(point)), 1e-9);
        // The origin itself must project to (0,0).
        assertPoint(new Point2D.Double(0, 0), mercator.geoToProj(new Point2D.Double(10.0, 55.0)), 1e-6);
        // near the origin the scaled axes are in meters: 0.01 degree of latitude is about 1112 m
        assertEquals(1112.3, mercator.geoToProj(new Point2D.Double(10.0, 55.01)).getY(), 1.0);
        // With the origin at -179.5, the point at 179.5 lies one degree away on the other side of
        // the date line, so the round trip has to handle the longitude wrap.
        mercator.setOriginLonLat(-179.5, 0);
        Point2D acrossDateLine = new Point2D.Double(179.5, 0.5);
        assertPoint(acrossDateLine, mercator.projToGeo(mercator.geoToProj(acrossDateLine)), 1e-9);
    }

    @Test
    void equirectangularProjectsAndBackAcrossTheDateLine() {
        MapProjEqRectM eqRect = new MapProjEqRectM(Math.toRadians(179), Math.toRadians(60));
        Point2D point = new Point2D.Double(Math.toRadians(-179), Math.toRadians(60.5));
        Point2D xy = eqRect.geoToProj(point);
        // The longitude difference across the date line is 2 degrees, not 358. The 0.5 is the
        // cosine of the 60 degree origin latitude, which scales the x axis. y is the 0.5 degree
        // latitude difference times the radius.
        assertEquals(Math.toRadians(2) * 0.5 * IMapProj.earth_radius, xy.getX(), 1e-6);
        assertEquals(Math.toRadians(0.5) * IMapProj.earth_radius, xy.getY(), 1e-6);
        assertPoint(point, eqRect.projToGeo(xy), 1e-12);
    }

    @Test
    void distanceOfKnownPairs() {
        // the chord through the Earth: the polar and the equatorial diameter of WGS84
        assertEquals(12713504.6, IMapProj.distanceMeters(0, 90, 0, -90), 0.1);
        assertEquals(12756274.0, IMapProj.distanceMeters(new Point2D.Double(0, 0), new Point2D.Double(180, 0)), 0.1);
        assertEquals(0.0, IMapProj.distanceMeters(12, 55, 12, 55), 1e-9);
        // Distance must not depend on the order of its two endpoints.
        assertEquals(IMapProj.distanceMeters(12, 55, 12.01, 55), IMapProj.distanceMeters(12.01, 55, 12, 55), 1e-9);
        Point2D degrees = new Point2D.Double(180, 90);
        // 180 and 90 degrees must survive the conversion to radians and back.
        assertPoint(degrees, IMapProj.toDegrees(IMapProj.toRadians(degrees)), 1e-12);
    }
}
