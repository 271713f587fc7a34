/*
 * Static readers and writers for length-given byte and string fields and 16-byte UUIDs in protocol
 * buffers.
 */
package com.cydanex.protocol;

import java.nio.ByteBuffer;
import java.util.UUID;

public class Helpers {
	// reads len bytes from the buffer, returns null for a zero length
	public static byte[] 					getBytes(ByteBuffer buffer, int len) {
		if (len==0)
			return null;	
		
		// Cap of 1048576 bytes; a negative len passes both checks and throws
		// NegativeArraySizeException at the allocation.
		if (len > 1024*1024) // bad length value
			throw new RuntimeException("Length too large " + len);

		byte [] bytes = new byte[len];
		buffer.get(bytes);
		return bytes;
	}
	public static byte[] 					getBytesNotNull(ByteBuffer buffer, int len) {
		byte[] bytes = getBytes(buffer, len);
		return bytes==null ? new byte [0] : bytes; 
	}
	public static String 					getString(ByteBuffer buffer, int len) {
		byte[] bytes = getBytes(buffer, len);
		// Decodes with the platform default charset, the same one String.getBytes uses when the
		// records write their text.
		return bytes == null ? null : new String(bytes);
	}
	public static UUID 						getUUID(ByteBuffer buffer) {
		long most = buffer.getLong(); // 8
		long least = buffer.getLong(); // 16
		// All-zero bits read back as null, the inverse of putUUID writing zeros for null.
		return most == 0 && least == 0 ? null : new UUID(most, least);
	}
	public static void 						putUUID(ByteBuffer buffer, UUID id) {
		if (id == null) {
			buffer.putLong(0);
			buffer.putLong(0);
		} else {
			buffer.putLong(id.getMostSignificantBits());
			buffer.putLong(id.getLeastSignificantBits());
		}
	}

  	private static final int 				sizeUUID = 16;
	public static final int 				sizeEvent = 16;
	public static final int 				sizeRace = 16;
}
