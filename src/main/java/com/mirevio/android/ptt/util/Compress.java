/*
 * Packs a byte array into one uncompressed (STORED) zip entry in memory, and reads the first
 * entry's data back out of a byte range. zipBytes computes the CRC-32 and size before opening the
 * entry, because STORED needs both in advance. unzipBytes reads entries through their local
 * headers with ZipInputStream.
 */
package com.mirevio.android.ptt.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * zip 유틸
 *
 */
public class Compress {

	/**
	 * byte[] zipping
	 * @param bytes
	 * @param entryName
	 * @return
	 * @throws IOException
	 */
	public static byte[] zipBytes(byte bytes[], String entryName) throws IOException
	{
		byte[] buf;
		// The size is only the starting capacity; the array grows to fit the entry header as well.
		ByteArrayOutputStream baos = new ByteArrayOutputStream(bytes.length);
		BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(baos);
		ZipOutputStream zos = new ZipOutputStream(bufferedOutputStream);
		CRC32 crc32 = new CRC32();

		//CRC값 계산
		crc32.update(bytes, 0, bytes.length);
		ZipEntry zipEntry = new ZipEntry(entryName);

		//압축이 아닌 저장으로 한다.(저장 방식은 크기와 crc값을 미리 지정해야 한다.)
		zipEntry.setMethod(ZipEntry.STORED);
		zipEntry.setSize(bytes.length);
		zipEntry.setCrc(crc32.getValue());
		zos.putNextEntry(zipEntry);
		
		//내장 직접 채우기
		zos.write(bytes, 0, bytes.length);
		zos.flush();
		buf = baos.toByteArray();
		zos.close();

		return buf;
	}
	
	
	/**
	 * byte[] unzipping
	 * @param bytesData
	 * @param arrayStart
	 * @param arrayLength
	 * @return
	 * @throws IOException
	 */
	public static byte[] unzipBytes(byte[] bytesData, int arrayStart, int arrayLength) throws IOException {
		byte[] buf = null;
		ByteArrayInputStream bais = new ByteArrayInputStream(bytesData, arrayStart, arrayLength);
		BufferedInputStream bufferedInputStream = new BufferedInputStream(bais);
		ZipInputStream zis = new ZipInputStream(bufferedInputStream);
		ZipEntry zipEntry;
		zipEntry = zis.getNextEntry();
		// An empty range, or one with no entry header, gives null rather than an empty array.
		if(zipEntry != null) {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			byte[] chunk = new byte[4096];
			int n;
			// read returns -1 at the end of the current entry, so only the first entry's data is
			// collected and any later entries are ignored.
			while ((n = zis.read(chunk)) != -1) {
				baos.write(chunk, 0, n);
			}
			buf = baos.toByteArray();
		}
		zis.close();
		
		
		return buf;

	}
	
}
