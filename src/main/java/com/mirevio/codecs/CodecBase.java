package com.mirevio.codecs;

/**
 * Names and load state shared by the codecs. A subclass loads its own native library in load()
 * and calls super.load() once that succeeded.
 */
public class CodecBase {

	protected String CODEC_NAME;
	protected String CODEC_USER_NAME;
	protected String CODEC_DESCRIPTION;
	protected int CODEC_NUMBER;
	protected String CODEC_DEFAULT_SETTING;

	private boolean loaded = false;

	public void load() {
		loaded = true;
	}

	public boolean isLoaded() {
		return loaded;
	}

	public void init() {
		load();
	}
}
