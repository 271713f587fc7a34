/*
 * Handshake record carrying a keep-alive interval in milliseconds, a custom long and optional
 * group and identifier strings. Its body is a 16-byte fixed part (int keep-alive, long custom, two
 * short lengths) followed by the raw string bytes, and getHeader, toBuffer and the parsing
 * constructor all follow that layout.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.asio.record.IRecordFactory;
import com.cydanex.utils.Duration;

import java.nio.ByteBuffer;

public class SignIn implements IRecord
{
	public static final IRecordFactory signInFactory = new ARecordFactory() {
		@Override
		public IRecord fromBuffer(RecordInfo header, ByteBuffer buffer) {
			// Returns null for any record whose major kind is not SignIn, ignoring the type bits.
			return TracTracProtocol.getMajor(header) == TracTracProtocol.Major.SignIn ? new SignIn(header, buffer) : null;
		}
	};

	public SignIn(String group, String identifier, long custom, Duration keep_alive) {
		this.group = group;
		this.identifier = identifier;
		this.custom = custom;
		// Clamps the interval to Integer.MAX_VALUE milliseconds, about 24.8 days, so the cast to
		// int cannot wrap.
		this.keep_alive = (int)Math.min(keep_alive.inMillis(), Integer.MAX_VALUE);
	}
	// handshake
	public SignIn(RecordInfo header, ByteBuffer buffer) {
		this.keep_alive = buffer.getInt(); // 4
		this.custom = buffer.getLong(); // 12
		short group_len = buffer.getShort(); // 14
		short id_len = buffer.getShort(); // 16
	
		// Checked after the fixed part is read and before any string, so a mismatched size fails
		// before text bytes are taken; group "g1" and identifier "abc" need size 21.
		if (base_size + group_len + id_len != header.getRecordSize()) 
			throw new ProtocolException("SignIn record corrupt");

		this.group = Helpers.getString(buffer, group_len);
		this.identifier = Helpers.getString(buffer, id_len);
	}

	public RecordInfo getHeader() {
		int len = base_size;
		if (group != null)
			len += group.getBytes().length;
		if (identifier != null)
			len += identifier.getBytes().length;
		return new RecordInfo(TracTracProtocol.Major.SignIn, len);
	}

	public void toBuffer(ByteBuffer buffer) {
		buffer.putInt(keep_alive);
		buffer.putLong(custom);
		
		// Null strings are sent as zero length, which the parser turns back into null.
		byte[] group_bytes = group == null ? new byte[0] : group.getBytes();
		byte[] id_bytes = identifier == null ? new byte[0] : identifier.getBytes();
		buffer.putShort((short)group_bytes.length);
		buffer.putShort((short)id_bytes.length);
		
		buffer.put(group_bytes);
		buffer.put(id_bytes);
	}
	
	public String get_group() { return group; }
	public String get_identifier()  { return identifier; }
	public long custom() { return custom; };
	public Duration get_keep_alive() { return new Duration(keep_alive, Duration.Unit.MILLISECONDS); }
	
	@Override
	public String toString() {
	    String st = new String();
        if (group != null && !group.isEmpty())
            st += "group:" + group + ", ";
        if (identifier != null && !identifier.isEmpty())
            st += "id:" + identifier + ", ";
		st += "custom:" + this.custom + ", keep-alive:" + get_keep_alive();
		return st;
	}
	
	private static final int base_size = 16;
	
	private final int keep_alive;
	private final String group;
	private final String identifier;
	private final long custom;
}
