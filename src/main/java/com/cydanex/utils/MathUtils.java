package com.cydanex.utils;

public class MathUtils {
	// Alternative remainder.
	public static double remainder(double x, double d) {
		return x - d * Math.floor(x / d);
	}

	// Interpolates between two angles (in degrees) according to a. a=1 prev, a=0 pres.
	public static double interpolate_direction(double pres, double prev, double a) {
		double dir;
		// A difference over 180 means the short way around crosses 0/360, so one angle is shifted
		// by 360 before blending.
		if (pres - prev > 180) {
			dir = (1 - a) * (pres - 360) + a * prev;
			if (dir < 0)
				dir += 360;
		} else if (pres - prev < -180) {
			dir = (1 - a) * (pres + 360) + a * prev;
			if (dir > 360)
				dir -= 360;
		} else {
			dir = (1 - a) * pres + a * prev;
		}
		return dir;
	}
}
