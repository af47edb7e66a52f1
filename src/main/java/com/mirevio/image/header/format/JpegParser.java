/*
 * Finds a JPEG's pixel size by walking its marker segments. After the start marker it skips each
 * segment by its length until a start-of-frame marker appears, then reads height and width from
 * that frame. If the end of the file comes first, the inherited width and height keep their
 * default 0.
 */
package com.mirevio.image.header.format;

import com.mirevio.android.ptt.util.Util;

import java.io.RandomAccessFile;

public class JpegParser extends ImageHeaderParser {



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
		int index = 0;
		
		f.read(headerBuf);
		index += headerBuf.length;
		
		if(    (headerBuf[0] & 0xff) != 255 
				|| (headerBuf[1] & 0xff) != 216 ) {
			
			f.close();
			throw new Exception("FILE IS NOT JPEG");
			
		}
				
		// headerBuf held the start marker and the first segment's marker. These two bytes are that
		// segment's length, which counts the length bytes themselves, hence the - 2. Example:
		// index 6 and len 16 seek to 20, the next marker.
		f.read(buf);
		index += buf.length;
				
		int len = Util.bytes2UnsignedShort(buf, 0);
		
		f.seek(index + len - 2);
		index += len - 2;
		
		// The loop ends when read returns -1 at the end of the file.
		while(f.read(buf) > 0) {
			index += buf.length;
					
			// Any start-of-frame marker (0xC0 to 0xCF, baseline, progressive and the rest) holds the
			// size; 0xC4, 0xC8 and 0xCC in that range are other segments.
			if(   (buf[0] & 0xff) == 255
					&& (buf[1] & 0xf0) == 192
					&& (buf[1] & 0xff) != 196 && (buf[1] & 0xff) != 200 && (buf[1] & 0xff) != 204 ) {
						
					// index points just past the marker; +3 skips the 2-byte length and the 1-byte
					// precision, so the next two shorts are height and then width.
					f.seek(index + 3);
					
					f.read(buf);
					height = Util.bytes2UnsignedShort(buf, 0);
					
					f.read(buf);
					width = Util.bytes2UnsignedShort(buf, 0);
		
					break;
					
			}
			else {
				// Any other marker: read its length and jump past the segment the same way as
				// above.
				f.read(buf);
				index += buf.length;
				
				len = Util.bytes2UnsignedShort(buf, 0);
				f.seek(index + len - 2);
				index += len - 2;
				
			}
			
			
		}
		
		f.close();
	}

	@Override
	public String getName() {
		return "JPEG PARSER";
	}

}
