/*
 * Acknowledgement record whose whole body is a single 8-byte id, which is why its header size is
 * 8.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordHeader;

import java.nio.ByteBuffer;

public class Ack implements IRecord {
    public Ack(long ackId) { this.ackId = ackId; }
    public Ack(ByteBuffer buffer) {
        ackId = buffer.getLong();
    }

    public IRecordHeader getHeader() { return new RecordInfo(TracTracProtocol.Major.Ack, size); }
    public void toBuffer(ByteBuffer buffer) {
        buffer.putLong(ackId);
    }
    public long getAckId() { return ackId; }
    @Override
    public boolean equals(Object obj) {
        return (obj instanceof Ack) && ((Ack)obj).ackId == ackId;
    }
    @Override
    public int hashCode() { return (int)(ackId ^ (ackId >>> 32)); }
    public static final int size = 8;

    private final long ackId;
}
