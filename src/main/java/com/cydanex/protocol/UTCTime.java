/*
 * Record holding one long time value as its whole 8-byte body; toString formats it through
 * TimeUtils.formatDate.
 */
package com.cydanex.protocol;

import com.cydanex.asio.record.IRecord;
import com.cydanex.utils.TimeUtils;

import java.nio.ByteBuffer;

public class UTCTime implements IRecord {
	public UTCTime(long utc_time) { this.utc_time = utc_time; }
	public UTCTime(ByteBuffer buffer) {
		utc_time = buffer.getLong();
	}
	public RecordInfo getHeader() {return new RecordInfo(TracTracProtocol.Major.UTCTime, 8); }
	public void toBuffer(ByteBuffer buffer) {
		buffer.putLong(utc_time);
	}
	public long getTime() { return utc_time; }
	@Override
	public String toString() { return TimeUtils.formatDate(utc_time); }
	
	private final long utc_time;
}
