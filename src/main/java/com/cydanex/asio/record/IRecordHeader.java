/*
 * A header reports its own and its body's byte sizes and encodes itself.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public interface IRecordHeader {
	public int getHeaderSize();
	public int getRecordSize();
	public void toBuffer(ByteBuffer buffer);
}
