/*
 * Decodes records: fixed header size, header parsing, then body parsing guided by that header.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public interface IRecordFactory {
	public int getHeaderSize();
	public IRecordHeader readHeader(ByteBuffer buffer);
	public IRecord readRecord(IRecordHeader header, ByteBuffer buffer);
}
