/*
 * Fixes the header format of an IRecordFactory to the 8-byte RecordInfo, leaving subclasses only
 * fromBuffer to write. readRecord casts the header back to RecordInfo, so it expects the header
 * that readHeader produced.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.asio.record.IRecordHeader;

import java.nio.ByteBuffer;

// adapter from IRecordFactory to ARecordFactory for using less boilerplate

public abstract class ARecordFactory implements IRecordFactory {
    public final int getHeaderSize() { return RecordInfo.headerSize; }
    public final RecordInfo readHeader(ByteBuffer buffer) { return new RecordInfo(buffer); }
    public final IRecord readRecord(IRecordHeader header, ByteBuffer buffer) { return fromBuffer((RecordInfo)header, buffer); }
    public abstract IRecord fromBuffer(RecordInfo header, ByteBuffer buffer);
}
