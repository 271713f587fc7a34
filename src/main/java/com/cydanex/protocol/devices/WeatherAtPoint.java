/*
 * Holds weather at one place and time: position, altitude, pressure and wind, with a fixed 32-byte
 * encoding of everything except the time. toBytes and the byte-array constructor use the same
 * big-endian field order. A caller therefore stores the time separately and passes it back in when
 * decoding.
 */
package com.cydanex.protocol.devices;

import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class WeatherAtPoint {
    public WeatherAtPoint( long time, double lon, double lat, float altitude, float pressure, float windDir, float windSpeed ) {
        this.time = time;
        this.longitude = lon;
        this.latitude = lat;
        this.altitude = altitude;
        this.pressure = pressure;
        this.windDir = windDir;
        this.windSpeed = windSpeed;
    }

    /**
     * Only the time is known; every measurement is set to zero.
     */
    public WeatherAtPoint( long time ) {
        this.time = time;
        this.latitude = this.longitude = this.windSpeed = this.windDir = this.pressure = this.altitude = 0;
    }

    /**
     * The time is not part of the bytes; fewer than 32 bytes makes ByteBuffer throw
     * BufferUnderflowException partway through.
     */
    public WeatherAtPoint( long time, byte[] bytes ) {
        this.time = time;
        ByteBuffer bb = ByteBuffer.wrap(bytes);
        this.longitude = bb.getDouble();
        this.latitude = bb.getDouble();
        this.altitude = bb.getFloat();
        this.pressure = bb.getFloat();
        this.windDir = bb.getFloat();
        this.windSpeed = bb.getFloat();
    }

    public byte[] toBytes() {
        // Two doubles (16) plus four floats (16) give 32 bytes.
        byte[] b = new byte[8*2 + 4*4];
        ByteBuffer bb = ByteBuffer.wrap(b);
        bb.putDouble(longitude);
        bb.putDouble(latitude);
        bb.putFloat(altitude);
        bb.putFloat(pressure);
        bb.putFloat(windDir);
        bb.putFloat(windSpeed);
        return b;
    }

    public long getTime() {
        return time;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public float getAltitude() {
        return altitude;
    }

    public float getPressure() {
        return pressure;
    }

    public float getWindDir() {
        return windDir;
    }

    public float getWindSpeed() {
        return windSpeed;
    }

    @Override
    public String toString() {
        // windDir is passed through Math.toDegrees, so it is treated as radians here; other values
        // print as stored.
        return "time: " + TimeUtils.formatDate(time) +
                ", lon: " + longitude +
                ", lat: " + latitude +
                ", alt " + altitude +
                ", pressure: " + pressure +
                ", wind dir: " + Math.toDegrees(windDir) +
                ", wind speed: " + windSpeed;
    }

    private final long time;
    private final double longitude;
    private final double latitude;
    private final float altitude;
    private final float pressure;
    private final float windDir;
    private final float windSpeed;
}
