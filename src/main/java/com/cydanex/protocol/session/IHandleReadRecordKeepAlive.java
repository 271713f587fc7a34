/*
 * Callback receiving records that RecordReaderKeepAlive reads, keep-alive records excluded.
 */
package com.cydanex.protocol.session;

import com.cydanex.asio.record.IRecord;

public interface IHandleReadRecordKeepAlive {
    public void handle_read_record_keep_alive(IRecord record);
}
