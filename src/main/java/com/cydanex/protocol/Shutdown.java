/*
 * Record announcing that a connection will close, carrying an int severity and an optional message
 * whose length comes only from the header size.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;

import java.nio.ByteBuffer;

public class Shutdown implements IRecord {
	public Shutdown(int severity, String message) { this.severity = severity; this.message = message; }
	
	// return null on badly formatted record
	public static Shutdown create(RecordInfo header, ByteBuffer buffer) {
		// The body holds no length prefix, so the text length is the record size minus the 4
		// severity bytes; "bye" gives size 7 and strlen 3, and zero yields a null message.
		int strlen = header.getRecordSize() - base_size;
		if (strlen < 0)
			return null;
	
		int severity = buffer.getInt(); // 4
		String mes = Helpers.getString(buffer, strlen);
		return new Shutdown(severity, mes);
	}

	@Override
	public RecordInfo getHeader() {
		int len = base_size;
		if (message != null)
			len += message.getBytes().length;
		
		return new RecordInfo(TracTracProtocol.Major.Shutdown, len);
	}

	@Override
	public void toBuffer(ByteBuffer buffer) {
		buffer.putInt(severity);
		if (message != null) 
			buffer.put(message.getBytes());
	}
	
	public int getSeverity() { return severity; }
	@Override
	public String toString() {
	    String st = "Severity " + severity;
		if (message != null && !message.isEmpty())
	        st += ", " + message;
	    return st;
	}

	private static final int base_size = 4;
	private final int severity;
	private final String message;
}
