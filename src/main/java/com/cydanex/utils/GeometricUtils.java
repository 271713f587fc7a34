package com.cydanex.utils;

public class GeometricUtils {
    /**
     * Project a vector (length, angle) onto a line defined by an angle, return length of the projection
     * angles in GPS format:
     * 0=direction of Y axis, positive angles are clock-wise)
     */
    public static double projectVectorOntoLine(double lineAngleGPS,double vectorAngleGPS,double vectorLength) {
        // The difference is wrapped into [0, 2π); past π it is measured the other way round, so
        // angles on both sides of north (e.g. 0.1 and 6.2, or -5 and 5) are at most π apart.
        double angleVectorLine = Math.abs((vectorAngleGPS % (2.0 * Math.PI)) - (lineAngleGPS % (2.0 * Math.PI))) % (2.0 * Math.PI);
        if( angleVectorLine > Math.PI ) {
            angleVectorLine = 2.0 * Math.PI - angleVectorLine;
        }
        // Folding past π/2 gives the acute angle, so the result ignores line direction; e.g.
        // vector at π along line at 0 gives cos 0 = full length.
        if( angleVectorLine > 0.5*Math.PI ) {
            angleVectorLine = Math.PI - angleVectorLine;
        }
        return Math.cos(angleVectorLine) * vectorLength;
    }

    /**
     * Compute angle of the line from point A to point B in GPS format
     * (0=direction of Y axis, positive angles are clock-wise)
     */
    public static double computeAngleFromPoints(double xA,double yA,double xB,double yB) {
        // atan2(dx, dy) rather than (dy, dx) measures from the Y axis clockwise; e.g. B straight
        // east of A gives π/2.
        double angle = Math.atan2(xB-xA, yB-yA);
        // Maps (-π, π] onto [0, 2π).
        if( angle < 0.0 ) {
            angle += 2.0*Math.PI;
        }
        return angle;
    }    
}
