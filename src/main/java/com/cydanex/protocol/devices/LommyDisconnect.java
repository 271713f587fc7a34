/*
 * Lommy Disconnect record: the Ack's id followed by an 8-byte device id, written and read in that
 * same order.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.TracTracProtocol;

import java.nio.ByteBuffer;

public class LommyDisconnect extends Ack {

    public LommyDisconnect( long ackid, long id ) {
        super( ackid );
        this.id = id;
    }
    /**
     * Ack consumes its own fields first, leaving the buffer positioned at the device id.
     */
    public LommyDisconnect( ByteBuffer buffer ) {
        super( buffer );
        this.id = buffer.getLong();
    }

    @Override
    public RecordInfo getHeader() {
        // 16 bytes: 8 for the ack id written by Ack, and 8 for id.
        return new RecordInfo( TracTracProtocol.Major.Lommy | LommyTypes.Disconnect, 16 );
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        super.toBuffer(buffer);
        buffer.putLong( id );
    }

    @Override
    public String toString() {
        return "Lommy " + id + " DISCONNECT";
    }

    public long getID() {
        return id;
    }

    private final long id;
}
