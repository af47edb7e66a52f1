/*
 * Describes a speex codec entry at 8 kbit with number 97, backed by the native library
 * iwecelp_jni. init loads the library and opens the encoder at level 4 only when loading
 * succeeded.
 */
package com.mirevio.codecs;

public class IWECelp extends CodecBase implements Codec {

	static final private int DEFAULT_COMPRESSION = 4;

	
	public IWECelp() {
		CODEC_NAME = "speex";
		CODEC_USER_NAME = "speex";
		CODEC_DESCRIPTION = "8kbit";
		CODEC_NUMBER = 97;
		CODEC_DEFAULT_SETTING = "always";
	}
	
	
	@Override
	public void load() {
		try {
			System.loadLibrary("iwecelp_jni");
			super.load();
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
	
	@Override
	public void init() {
		load();
		if(isLoaded()) {
			open(DEFAULT_COMPRESSION);
		}
		
	}
	
	
	public native int open(int compression);
	@Override
	public native int encode(short[] lin, int offset, byte[] encoded, int len);
	@Override
	public native int decode(byte[] encoded, short[] lin, int len);
	
	@Override
	public native void close();
	
}
