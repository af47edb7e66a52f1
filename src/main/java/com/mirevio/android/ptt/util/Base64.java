package com.mirevio.android.ptt.util;

/**
 * Base64 without line breaks, on top of android.util.Base64.
 */
public class Base64 {

	public static String encodeBytes(byte[] source) {
		return android.util.Base64.encodeToString(source, android.util.Base64.NO_WRAP);
	}

	public static byte[] encodeBytesToBytes(byte[] source) {
		return android.util.Base64.encode(source, android.util.Base64.NO_WRAP);
	}

	// Characters outside the Base64 alphabet, such as line breaks, are skipped.
	public static byte[] decode(byte[] source) {
		return android.util.Base64.decode(source, android.util.Base64.DEFAULT);
	}
}
