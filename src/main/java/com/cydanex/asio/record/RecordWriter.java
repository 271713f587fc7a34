/*
 * Encodes records into freshly allocated buffers of exact size, with the header bytes before each
 * body, flipped so they are ready to be written.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;
import java.util.Collection;

public class RecordWriter {
	
	public static ByteBuffer allocate_and_encode(IRecord record) {
		IRecordHeader header = record.getHeader();

		ByteBuffer buffer = ByteBuffer.allocate(header.getHeaderSize() + header.getRecordSize());
		header.toBuffer(buffer);
		record.toBuffer(buffer);
		
		buffer.flip();
		
		return buffer;
	}

	/**
	 * A first pass collects headers to size the buffer and a second pass encodes, so both passes
	 * depend on the collection iterating in the same order.
	 */
	public static ByteBuffer allocate_and_encode(Collection<? extends IRecord> records) {
		IRecordHeader[] headers = new IRecordHeader[records.size()];
		int totalsize = 0;
		int n = 0;
		
		for (IRecord record : records) {
			IRecordHeader header = record.getHeader();
			headers[n] = header;
			totalsize += header.getHeaderSize() + header.getRecordSize();
			++n;
		}
		
		ByteBuffer buffer = ByteBuffer.allocate(totalsize);
		
		n = 0;
		for (IRecord record : records) {
			headers[n].toBuffer(buffer);
			record.toBuffer(buffer);
			++n;
		}
		
		buffer.flip();
		
		return buffer;
	}

}
