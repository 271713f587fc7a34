package com.cydanex.protocol;

/**
 * Record ids carry the major kind in the top byte and a type in the low 16 bits. Bits 16 to 23 are
 * not read here.
 */
public class TracTracProtocol { // just some constants
	public static class Major {
		private static final int Mask	= (int)0xff000000;
		public static final int SignIn	= (int)0x01000000;
		public static final int Shutdown  = (int)0x02000000; // notify connection is to close
		public static final int HandleAlias = (int)0x03000000;
		public static final int UTCTime   = (int)0x06000000;
		public static final int Ack       = (int)0x07000000;
		public static final int EventRaceWithData = (int)0x10000000;
		public static final int EventWithData = (int)0x11000000;
		public static final int HandleWithData = (int)0x12000000;
		public static final int StoredDataProviderTCP = (int)0x20000000;
		public static final int LiveDataTCP = (int)0x21000000;
		public static final int Lommy = (int)0x30000000;
		public static final int Handler = (int)0x31000000;
	};
	public static class Type {
		public static final int Mask = 0x0000ffff;
	};
	
	/**
	 * For example, 0x01000005 gives major 0x01000000 (SignIn) and type 5.
	 */
	public static int getMajor(int id) { return id & Major.Mask; }
	public static int getType(int id) { return id & Type.Mask; }
	public static int getMajor(RecordInfo info) { return getMajor(info.getID()); }
	public static int getType(RecordInfo info) { return getType(info.getID()); }
}
