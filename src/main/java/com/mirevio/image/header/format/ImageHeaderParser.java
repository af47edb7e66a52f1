/*
 * Chooses a header parser from a file's first bytes: the JPEG start marker yields JpegParser, a
 * leading PNG signature byte yields PngParser, and anything else yields null. The caller then
 * calls process with the same path before reading width and height.
 */
package com.mirevio.image.header.format;

import java.io.RandomAccessFile;

public abstract class ImageHeaderParser {
	private static RandomAccessFile rFile;
	
	/**
	 * Static, so one buffer is shared by createInstance and every parser instance.
	 */
	protected static byte[] headerBuf = new byte[4];
	protected byte[] buf = new byte[2];
	


	protected RandomAccessFile f;
	
	protected int width,height;

	
	public static ImageHeaderParser createInstance(String filePath) throws Exception {
		rFile = new RandomAccessFile(filePath, "r");
		rFile.read(headerBuf);

		
		ImageHeaderParser parser = null;
		
		// 0xFF 0xD8 is the JPEG start-of-image marker.
		if(    (headerBuf[0] & 0xff) == 255 
				&& (headerBuf[1] & 0xff) == 216 ) {
			rFile.close();
			parser = new JpegParser();
		}
		else {
			rFile.seek(0);
			// Only the first PNG signature byte, 0x89, is compared; the remaining signature bytes
			// are not read.
			if(   (rFile.readByte() & 0xff) == 137 ) {
				rFile.close();
				parser = new PngParser();
			}
			else {
				rFile.close();
			}
		}
	

		
		
		return parser;
	}
	
	
	public abstract void process(String filePath) throws Exception;
	public abstract int getWidth() ;
	public abstract int getHeight() ;
	public abstract String getName();
	
	
}
