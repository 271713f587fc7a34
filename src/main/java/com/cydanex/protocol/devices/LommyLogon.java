/*
 * Lommy Logon record: an ack id from Ack plus an 8-byte device id, decoded and encoded in that
 * order with a fixed 16-byte size.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.TracTracProtocol;

import java.nio.ByteBuffer;

public class LommyLogon extends Ack {

    public LommyLogon( long ack_id, long id ) {
        super( ack_id );
        this.id = id;
    }

    public LommyLogon( ByteBuffer buffer ) {
        super( buffer );
        this.id = buffer.getLong();
    }

    @Override
    public RecordInfo getHeader() {
        // 8 bytes of ack id plus 8 of id; this must stay in step with toBuffer.
        return new RecordInfo( TracTracProtocol.Major.Lommy | LommyTypes.Logon, 16 );
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        super.toBuffer(buffer);
        buffer.putLong( id );
    }

    public long getID() {
        return id;
    }

    @Override
    public String toString() {
        return "Lommy " + id + " LOGON";
    }

    private long id;
}
