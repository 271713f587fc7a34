/*
 * Blocking counterparts of the record reader and writer for data streams. Writing encodes through
 * RecordWriter; reading pulls exactly the header size, decodes the header, then pulls exactly the
 * body size it names.
 */
package com.cydanex.asio.record;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

public class StreamHelpers {
	
	public static void writeRecordToStream(IRecord record, DataOutputStream out) throws IOException {
		ByteBuffer buffer = RecordWriter.allocate_and_encode(record);

		byte[] bytes = new byte[buffer.remaining()];
		buffer.get(bytes);
		out.write(bytes);
	}
	
	private static ByteBuffer readBufferFromStream(DataInputStream in, int size) throws IOException {
		byte[] bytes = new byte[size];
		// readFully blocks until every byte arrives and throws EOFException if the stream ends
		// first.
		in.readFully(bytes);
		return ByteBuffer.wrap(bytes);
	}

	public static IRecord readRecordFromStream(DataInputStream in, IRecordFactory factory) throws IOException {
		IRecordHeader header = factory.readHeader(readBufferFromStream(in, factory.getHeaderSize()));
		return factory.readRecord(header, readBufferFromStream(in, header.getRecordSize()));
	}
	
}
