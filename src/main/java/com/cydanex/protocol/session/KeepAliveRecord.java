/*
 * Record type with ID 0 and no payload, used as the keep-alive message. Reading from a buffer and
 * toBuffer both do nothing, so only its header identifies it.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.record.IRecord;
import com.cydanex.protocol.RecordInfo;

import java.nio.ByteBuffer;

class KeepAliveRecord implements IRecord {
    protected final static int id = 0;
    
    public KeepAliveRecord() {}
    
    public KeepAliveRecord(ByteBuffer buffer) {}
    
    public RecordInfo getHeader() {
        return new RecordInfo(id,0);
    }
    
    public void toBuffer(ByteBuffer buffer) {}
}
