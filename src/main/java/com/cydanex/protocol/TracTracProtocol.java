/*
 * Record id constants: the top byte of an id names the major record kind and the low 16 bits the
 * type, split by the two masks. For example 0x01000005 has major 0x01000000 (SignIn) and type 5;
 * bits 16 to 23 fall in neither part.
 */
package com.cydanex.protocol;

public class TracTracProtocol { // just some constants
	public static class Major {
		/**
		 * Private, so callers extract the major kind through getMajor.
		 */
		private static final int Mask	= 0xff000000;
		public static final int SignIn	= 0x01000000;
		public static final int Shutdown  = 0x02000000; // notify connection is to close
		public static final int HandleAlias = 0x03000000;
		public static final int UTCTime   = 0x06000000;
		public static final int Ack       = 0x07000000;
		public static final int EventRaceWithData = 0x10000000;
		public static final int EventWithData = 0x11000000;
		public static final int HandleWithData = 0x12000000;
		public static final int StoredDataProviderTCP = 0x20000000;
		public static final int LiveDataTCP = 0x21000000;
		public static final int Lommy = 0x30000000;
		public static final int Handler = 0x31000000;
	};
	public static class Type {
		public static final int Mask = 0x0000ffff;
	};
	
	public static int getMajor(int id) { return id & Major.Mask; }
	public static int getType(int id) { return id & Type.Mask; }
	public static int getMajor(RecordInfo info) { return getMajor(info.getID()); }
	public static int getType(RecordInfo info) { return getType(info.getID()); }
}
