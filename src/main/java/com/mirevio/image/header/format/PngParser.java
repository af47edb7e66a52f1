/*
 * Reads a PNG's size from its first chunk. It skips the 8-byte signature and the 4-byte chunk
 * length, and if the chunk type is IHDR it takes the next two 4-byte values as width and height;
 * otherwise both stay 0.
 */
package com.mirevio.image.header.format;

import com.mirevio.android.ptt.util.Util;

import java.io.RandomAccessFile;

public class PngParser extends ImageHeaderParser {

	/**
	 * Protected, so instances come from createInstance or from code in this package.
	 */
	protected PngParser() {

	}

	@Override
	public int getHeight() {
		return height;
	}

	@Override
	public int getWidth() {
		return width;
	}

	@Override
	public void process(String filePath) throws Exception {
		
		f = new RandomAccessFile(filePath, "r");
		
		f.skipBytes(12);
		f.read(headerBuf);
		
		// These four bytes spell IHDR in ASCII.
		if(
				(headerBuf[0] & 0xff) == 73 
				&& (headerBuf[1] & 0xff) == 72
				&& (headerBuf[2] & 0xff) == 68 
				&& (headerBuf[3] & 0xff) == 82
		  ) {
			
			f.read(headerBuf);
			width = Util.bytes2Int(headerBuf, 0);
			
			f.read(headerBuf);
			height = Util.bytes2Int(headerBuf, 0);
		}
		
		
		f.close();

	}

	@Override
	public String getName() {
		return "PNG PARSER";
	}

}
