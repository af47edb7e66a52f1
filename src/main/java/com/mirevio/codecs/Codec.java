package com.mirevio.codecs;

/**
 * A voice codec backed by a native library.
 */
public interface Codec {

	void load();

	boolean isLoaded();

	void init();

	// Encodes len samples of lin from offset into encoded; returns the encoded byte count.
	int encode(short[] lin, int offset, byte[] encoded, int len);

	// Decodes len bytes of encoded into lin; returns the decoded sample count.
	int decode(byte[] encoded, short[] lin, int len);

	void close();
}
