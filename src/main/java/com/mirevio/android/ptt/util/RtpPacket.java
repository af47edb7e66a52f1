package com.mirevio.android.ptt.util;

/**
 * RTP packet over a byte buffer: a 12-byte header, the CSRC list, then the payload.
 * The buffer is used in place, not copied.
 *
 *  byte 0     : version(2) padding(1) extension(1) CSRC count(4)
 *  byte 1     : marker(1) payload type(7)
 *  byte 2-3   : sequence number
 *  byte 4-7   : timestamp
 *  byte 8-11  : SSRC
 *  byte 12-   : CSRC list, 4 bytes each
 */
public class RtpPacket {

	private byte[] packet;
	private int packetLength;

	public RtpPacket(byte[] buffer, int length) {
		packet = buffer;
		packetLength = length;
	}

	public byte[] getPacket() {
		return packet;
	}

	public int getLength() {
		return packetLength;
	}

	public void setPayloadType(int payloadType) {
		packet[1] = (byte) ((packet[1] & 0x80) | (payloadType & 0x7F));
	}

	public int getSequenceNumber() {
		return (int) getLong(2, 2);
	}

	public void setSequenceNumber(int seq) {
		setLong(seq, 2, 2);
	}

	// only the low 32 bits are sent
	public void setTimestamp(long timestamp) {
		setLong(timestamp, 4, 4);
	}

	public long getSscr() {
		return getLong(8, 4);
	}

	public void setSscr(long ssrc) {
		setLong(ssrc, 8, 4);
	}

	public void setCscrCount(int count) {
		packet[0] = (byte) ((packet[0] & 0xF0) | (count & 0x0F));
	}

	public void setCscrList(long[] cscr) {
		for (int i = 0; i < cscr.length; i++) {
			setLong(cscr[i], 12 + 4 * i, 4);
		}
	}

	private int getHeaderLength() {
		return 12 + 4 * (packet[0] & 0x0F);
	}

	// The packet ends right after the payload.
	public void setPayload(byte[] payload, int length) {
		int header = getHeaderLength();
		System.arraycopy(payload, 0, packet, header, length);
		packetLength = header + length;
	}

	// Copies the payload into buf at offset and returns its size.
	public int getPayload(byte[] buf, int offset) {
		int header = getHeaderLength();
		int size = packetLength - header;
		System.arraycopy(packet, header, buf, offset, size);
		return size;
	}

	private void setLong(long value, int begin, int size) {
		for (int i = begin + size - 1; i >= begin; i--) {
			packet[i] = (byte) value;
			value >>= 8;
		}
	}

	private long getLong(int begin, int size) {
		long value = 0;
		for (int i = begin; i < begin + size; i++) {
			value = (value << 8) | (packet[i] & 0xFF);
		}
		return value;
	}
}
