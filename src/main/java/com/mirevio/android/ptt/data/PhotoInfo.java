package com.mirevio.android.ptt.data;

/**
 * One entry of the shared photo grid.
 */
public class PhotoInfo {
	private String id = "";			// photo id
	private String nick = "";		// nick of the sharer
	private String phone = "";		// phone of the sharer
	private byte[] bThmnbNail;		// JPEG thumbnail bytes
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public byte[] getbThmnbNail() {
		return bThmnbNail;
	}
	public void setbThmnbNail(byte[] bThmnbNail) {
		this.bThmnbNail = bThmnbNail;
	}
}
