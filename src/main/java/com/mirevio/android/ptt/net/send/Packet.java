/*
 * Base type for outgoing packets: framed bytes plus packet number.
 */
package com.mirevio.android.ptt.net.send;

public abstract class Packet {
	
	public abstract byte[] getSendByte();
	public abstract short getPacketNum();
	
}
