/*
 * Turns ints and shorts into byte arrays most significant byte first and back, for packet headers.
 * The writers return new arrays, and the readers read at a fixed or given offset.
 */
package com.mirevio.android.ptt.util;

/**
 * Packet header byte conversions, big-endian (network order) like Util.
 */
public class DataUtil {

	public static byte[] intToByte(int value) {
		byte[] bytes = new byte[4];
		bytes[0] = (byte) (value >> 24);
		bytes[1] = (byte) (value >> 16);
		bytes[2] = (byte) (value >> 8);
		bytes[3] = (byte) value;
		return bytes;
	}

	public static byte[] shortToByteArray(short value) {
		byte[] bytes = new byte[2];
		bytes[0] = (byte) (value >> 8);
		bytes[1] = (byte) value;
		return bytes;
	}

	// reads the first 4 bytes
	public static int byteToInt(byte[] bytes) {
		// Masking with 0xFF stops sign extension, so bytes 00 00 01 FF give 511, not -1.
		return (bytes[0] & 0xFF) << 24 | (bytes[1] & 0xFF) << 16 | (bytes[2] & 0xFF) << 8 | (bytes[3] & 0xFF);
	}

	public static short readShort(byte[] bytes, int offset) {
		return (short) ((bytes[offset] & 0xFF) << 8 | (bytes[offset + 1] & 0xFF));
	}
}
