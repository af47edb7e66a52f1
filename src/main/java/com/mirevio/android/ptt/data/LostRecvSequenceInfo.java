/*
 * Pairs a sequence value with an array index. Both start at 0, and the setters store values
 * unchanged.
 */
package com.mirevio.android.ptt.data;

public class LostRecvSequenceInfo {
	private int sequence = 0; // LostRecv에서 처음으로 받은 byte[3]
	private int arrayIndex = 0; //LostRecv에서 식별하기 위한 번호
	
	public int getArrayIndex() {
		return arrayIndex;
	}
	public void setArrayIndex(int arrayIndex) {
		this.arrayIndex = arrayIndex;
	}
	public int getSequence() {
		return sequence;
	}
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}	
}
