/*
 * Lommy Gone record carrying an ack id and a device id; its layout and size match Disconnect and
 * Logon, and only the type code differs.
 */
package com.cydanex.protocol.devices;

import com.cydanex.protocol.Ack;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.TracTracProtocol;

import java.nio.ByteBuffer;

public class LommyGone extends Ack {

    public LommyGone( long ackid, long id ) {
        super( ackid );
        this.id = id;
    }
    public LommyGone( ByteBuffer buffer ) {
        super( buffer );
        this.id = buffer.getLong();
    }

    @Override
    public RecordInfo getHeader() {
        // Fixed 16-byte payload: the ack id, then id, in the order toBuffer writes them.
        return new RecordInfo( TracTracProtocol.Major.Lommy | LommyTypes.Gone, 16 );
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        // The Ack part must go first, since the reading constructor expects it before the id.
        super.toBuffer(buffer);
        buffer.putLong( id );
    }

    public long getID() {
        return id;
    }

    @Override
    public String toString() {
        return "Lommy " + id + " GONE";
    }

    private final long id;
}
