/*
 * Carries a packet number, its XML text and a transfer start time.
 */
package com.mirevio.android.ptt.data;

public class DataMessage {
	public short pktNum;
	public String xml;
	public long start;		//파일전송 시간
}
