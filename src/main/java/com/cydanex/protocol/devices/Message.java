/*
 * Carries a device message as a Handler record. After the Ack's id come the kind, sample time, a
 * save flag, the device id, three UUIDs, a length-prefixed text and a trailing blob that fills the
 * rest of the record. The reading constructor uses the record size to split the text from the
 * blob, and getHeader computes that size from the same pieces toBuffer writes. Both constructors
 * stamp a local receive time. The event, race and transformation ids can be replaced after
 * decoding, while the sequence and tracked-object fields live only in memory.
 */
package com.cydanex.protocol.devices;

import com.cydanex.asio.record.IRecordHeader;
import com.cydanex.protocol.Ack;
import com.cydanex.protocol.Helpers;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.TracTracProtocol;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;
import java.util.UUID;

public class Message extends Ack {

    // kindWeatherStation is used when a 'message' is created based on weather station data.
    public static final int kindWeatherStation = 1000;

    /**
     * receivedTimeStamp is taken now rather than passed in, so it reflects the moment of creation
     * here.
     */
    public Message( long ackid, int kind, long sampletime, boolean saveindb, long deviceid,
                    UUID eventId, UUID raceId, UUID transformation, String text, byte[] blob ) {
        super(ackid);
        this.kind = kind;
        this.timestamp = sampletime;
        this.saveInDB = saveindb;
        this.deviceId = deviceid;
        this.eventId = eventId;
        this.raceId = raceId;
        this.transformation = transformation;
        this.text = text;
        this.blob = blob;
        this.receivedTimeStamp = TimeUtils.getUTCTime();
    }

    /**
     * sz is the whole payload size, ack id included, as getHeader reports it.
     */
    public Message( int sz, ByteBuffer buffer ) {
        super( buffer );
        this.kind = buffer.getInt();
        this.timestamp = buffer.getLong();
        this.saveInDB = buffer.getShort() != 0;
        this.deviceId = buffer.getLong();
        this.eventId = Helpers.getUUID( buffer );
        this.raceId = Helpers.getUUID(buffer);
        this.transformation = Helpers.getUUID( buffer );
        int slen = buffer.getInt();
        // The text length must be non-negative and fit in both the record and the buffer; e.g.
        // with base_size 82 and sz 100, slen may be at most 18.
        if ( slen < 0 || slen > sz - base_size || slen > buffer.remaining() )
            throw new IllegalArgumentException( "Invalid text length " + slen + " for record size " + sz );
        this.text = Helpers.getString( buffer,  slen );
        // The blob takes whatever is left: sz 100 and slen 10 leave 100 - 82 - 10 = 8 bytes.
        this.blob = Helpers.getBytes( buffer, sz - base_size-slen );
        this.receivedTimeStamp = TimeUtils.getUTCTime();
    }

    @Override
    public IRecordHeader getHeader() {
        // The size uses the same getBytes() bytes and blob length that toBuffer writes, so a null
        // text or blob counts as 0.
        return new RecordInfo(TracTracProtocol.Major.Handler, base_size + (text==null?0:text.getBytes().length) + (blob==null?0:blob.length) );
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        super.toBuffer(buffer);
        buffer.putInt( kind);
        buffer.putLong( timestamp );
        buffer.putShort( (short) (saveInDB?1:0) );
        buffer.putLong(deviceId);
        Helpers.putUUID( buffer, eventId);
        Helpers.putUUID( buffer, raceId );
        Helpers.putUUID( buffer, transformation);
        // A null text is sent as length 0, and a null blob sends no bytes at all.
        byte[] textBytes = text==null ? new byte[0] : text.getBytes();
        buffer.putInt( textBytes.length );
        buffer.put( textBytes );
        if ( blob != null )
            buffer.put( blob );
    }

	public int getKind() { return kind; }
	
    public long getSampleTime() { return timestamp; }

    public boolean getSaveInDb() {
        return saveInDB;
    }

    public long getDeviceID() {
        return deviceId;
    }

    public void setEventId(UUID eventId) {
         this.eventId = eventId;
    }


    public UUID getEventId() {
        return eventId;
    }

    public void setRaceId(UUID raceId) {
        this.raceId = raceId;
    }

    public UUID getRaceId() {
        return raceId;
    }

    public void setTransformationId(UUID id) {
        this.transformation = id;
    }

    public UUID getTransformationId() {
        return transformation;
    }


    public String getText() {
        return text;
    }

    public byte[] getBlob() {
        return blob;
    }

    public long getReceivedTime() {
        return receivedTimeStamp;
    }

    public void setSequence( long sequence ) {
        this.sequence = sequence;
    }

    public long getSequence() {
        return sequence;
    }

    public UUID getTrackedObjectId() {
        return trackedObjectId;
    }

    public void setTrackedObjectId(UUID trackedObjectId) {
        this.trackedObjectId = trackedObjectId;
    }

    public String getTrackedObjectType() {
        return trackedObjectType;
    }

    public void setTrackedObjectType(String trackedObjectType) {
        this.trackedObjectType = trackedObjectType;
    }

    private final int kind;
    private final long timestamp;
    private final boolean saveInDB;
    private final long deviceId;
    private UUID eventId;
    private UUID raceId = null;
    private UUID transformation;

    private final String text;
    private final byte[] blob;
    private final long receivedTimeStamp;
    /**
     * Stays -1 until setSequence is called; it is not part of the encoding.
     */
    private long sequence = -1;

    /**
     * The tracked-object fields are never serialized and start out null.
     */
    private UUID trackedObjectId;
    private String trackedObjectType;
	
	// ack id, kind, timestamp, save flag, device id, three UUIDs, text length
	private final static int base_size = 8 + 4 + 8 + 2 + 8 + 16*3 + 4;
}
