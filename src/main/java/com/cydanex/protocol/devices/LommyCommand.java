/*
 * Carries a text command for a device id as a Lommy Command record: an 8-byte id, then the command
 * bytes.
 */
package com.cydanex.protocol.devices;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.RecordInfo;
import com.cydanex.protocol.TracTracProtocol;

import java.nio.ByteBuffer;

public class LommyCommand implements IRecord {

    public LommyCommand( long gpsid, String cmd ) {
        this.gpsid = gpsid;
        this.cmd = cmd;
    }
    public LommyCommand( RecordInfo rh, ByteBuffer buffer ) {
        this.gpsid = buffer.getLong();
        // The command runs to the end of the record, so its length is the record size minus the
        // 8-byte id.
        this.cmd = new String( buffer.array(), buffer.position(), rh.getRecordSize()-8 );
    }

    @Override
    public RecordInfo getHeader() {
        // The size counts the same getBytes() output that toBuffer writes, so the two stay equal.
        return new RecordInfo( TracTracProtocol.Major.Lommy | LommyTypes.Command, 8+cmd.getBytes().length );
    }

    @Override
    public void toBuffer(ByteBuffer buffer) {
        buffer.putLong( gpsid );
        buffer.put( cmd.getBytes() );
    }

    public long getGPSID() {
        return gpsid;
    }

    public String getCommand() {
        return cmd;
    }

    private long gpsid;
    private String cmd;
}
