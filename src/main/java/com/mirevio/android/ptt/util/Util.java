/*
 * Converts ints and shorts to and from big-endian bytes at a given offset; callers supply arrays
 * with room for 4 or 2 bytes.
 */
package com.mirevio.android.ptt.util;

/**
 * 각종 유틸모음
 *
 */
public class Util { 
	public static void int2Bytes(int value, byte[] bytes, int begin) {
		bytes[begin] = (byte) (value >> 24);
		bytes[begin + 1] = (byte) (value >> 16);
		bytes[begin + 2] = (byte) (value >> 8);
		bytes[begin + 3] = (byte) (value & 0x000000ff);
	}

	public static void short2Bytes(short value, byte[] bytes, int begin) {
		bytes[begin] = (byte) (value >> 8);
		bytes[begin + 1] = (byte) (value & 0x000000ff);
	}
	
	public static int bytes2Int(byte[] bytes, int begin) {	
		// Masking with 0xFF stops sign extension: byte 0x80 reads as 128, not -128.
		return  (bytes[begin] & 0xFF) << 24 | (bytes[begin + 1] & 0xFF) << 16 | (bytes[begin + 2] & 0xFF) << 8 | bytes[begin + 3] & 0x000000FF;
	}
	
	public static short bytes2Short(byte[] bytes, int begin) {
		return (short) ((bytes[begin] & 0x00ff) << 8 | (bytes[begin + 1] & 0x00ff));
	}
	
	/**
	 * Bytes FF FF give 65535 here, while bytes2Short gives -1.
	 */
	public static int bytes2UnsignedShort(byte[] bytes, int begin) {
		return ((bytes[begin] & 0x00ff) << 8 | (bytes[begin + 1] & 0x00ff));
	}
}
