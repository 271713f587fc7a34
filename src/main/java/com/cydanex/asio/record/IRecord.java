/*
 * A record exposes its header and encodes its own body into a buffer.
 */
package com.cydanex.asio.record;

import java.nio.ByteBuffer;

public interface IRecord {
	public IRecordHeader getHeader();
	public void toBuffer(ByteBuffer buffer);
}
