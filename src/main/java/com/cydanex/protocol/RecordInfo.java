/*
 * Eight-byte record header: an int id, whose top byte is the major record kind, then an int body
 * size that excludes the header itself.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecordHeader;

import java.nio.ByteBuffer;

public class RecordInfo implements IRecordHeader {
	public RecordInfo(int id, int size) {
		this.id = id;
		this.rsize = size;
	}
	public RecordInfo(ByteBuffer buffer) {
		this.id = buffer.getInt();
		this.rsize = buffer.getInt();
	}
	
	public int getID() { return this.id; }
	public int getHeaderSize() { return headerSize; }
	public int getRecordSize() { return rsize; }
	
	// writes the header fields
	public void toBuffer(ByteBuffer buffer) {
		buffer.putInt(id);
		buffer.putInt(rsize);
	}
	@Override
	public String toString() {
		// A SignIn with a 20-byte body prints as (header 1000000, 20).
		return "(header " + Integer.toHexString(id) + ", " + rsize + ")";
	}
	
	public static final int headerSize = 8;

	private int id;
	private int rsize;
}
