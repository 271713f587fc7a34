/*
 * Holds one device status report as a Lommy UnitStat record: received and position times,
 * location, height, speed, direction and four integer readings, after the Ack's id. The reading
 * constructor and toBuffer walk the fields in the same fixed order, and getHeader states the
 * matching fixed size. Any field that is added or moved must therefore change all three together.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.TracTracProtocol;

import java.nio.ByteBuffer;

public class LommyUnitStat extends Ack {

    /**
     * The buffer must be positioned at the record start; Ack reads its id, then each field is
     * taken in exactly the order toBuffer writes it.
     */
    public LommyUnitStat( ByteBuffer buffer ) {
        super( buffer );
        this.id = buffer.getLong();
        this.receivedms = buffer.getLong();
        this.postimems = buffer.getLong();
        this.lon = buffer.getDouble();
        this.lat = buffer.getDouble();
        this.height = buffer.getDouble();
        this.speed = buffer.getDouble();
        this.dir = buffer.getDouble();
        this.satellites = buffer.getInt();
        this.voltage = buffer.getInt();
        this.signal = buffer.getInt();
        this.provider = buffer.getInt();
    }

    public LommyUnitStat(long ack_id, long id, long receivedms, long postimems, double lon, double lat, double height, double speed, double dir, int satellites, int voltage, int signal, int provider) {
        super(ack_id);
        this.id = id;
        this.receivedms = receivedms;
        this.postimems = postimems;
        this.lon = lon;
        this.lat = lat;
        this.height = height;
        this.speed = speed;
        this.dir = dir;
        this.satellites = satellites;
        this.voltage = voltage;
        this.signal = signal;
        this.provider = provider;
    }

    @Override
    public RecordInfo getHeader() {
        // Payload size: 3 longs (24) + 5 doubles (40) + 4 ints (16) = 80, plus 8 for the ack id =
        // 88.
        return new RecordInfo(TracTracProtocol.Major.Lommy | LommyTypes.UnitStat, 80 + 8);
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        // The Ack's id is written first because the reading constructor calls super(buffer) before
        // reading its own fields.
        super.toBuffer(buffer);
        buffer.putLong( id );
        buffer.putLong( receivedms );
        buffer.putLong( postimems );
        buffer.putDouble( lon );
        buffer.putDouble( lat );
        buffer.putDouble( height );
        buffer.putDouble( speed );
        buffer.putDouble( dir );
        buffer.putInt( satellites );
        buffer.putInt( voltage );
        buffer.putInt( signal );
        buffer.putInt( provider );
    }

    public long getID() {
        return id;
    }
    public long getReceivedMs() {
        return receivedms;
    }
    public long getPositionTimeMs() {
        return postimems;
    }
    public double getLongitude() {
        return lon;
    }
    public double getLatitude() {
        return lat;
    }
    public double getHeight() {
        return height;
    }
    public double getSpeed() {
        return speed;
    }
    public double getDirection() {
        return dir;
    }
    public int getSatellites() {
        return satellites;
    }
    public int getVoltage() {
        return voltage;
    }
    public int getSignal() {
        return signal;
    }
    public int getProvider() {
        return provider;
    }

    @Override
    public String toString() {
        // Omits satellites, voltage, signal and provider; only the id, times, position, height,
        // speed and direction appear.
        return "Lommy " + id + " UNITSTAT received " + receivedms + " pos-time " + postimems + " lon " + lon + " lat " + lat + " height " + height + " speed " + speed + " dir " + dir;
    }

    /**
     * Fields are protected and not final, so subclasses can set or read them directly.
     */
    protected long id;
    protected long receivedms;
    protected long postimems;
    protected double lon;
    protected double lat;
    protected double height;
    protected double speed;
    protected double dir;
    protected int satellites;
    protected int voltage;
    protected int signal;
    protected int provider;
}
