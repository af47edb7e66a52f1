package com.mirevio.android.ptt.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One user connected to a channel. Parcelable so the user list can go in Intent extras and
 * saved state.
 */
public class UserInfo implements Parcelable {
	private String phone = "";		// phone number, used as the user id
	private String nick = "";		// nickname
	private String geoCode = "";	// "latitude,longitude", or "" when unknown
	
	public UserInfo() { }
	
	private UserInfo(Parcel in) {
		phone = in.readString();
		nick = in.readString();
		geoCode = in.readString();
	}
	
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getNick() {
		return nick;
	}
	public void setNick(String nick) {
		this.nick = nick;
	}
	public String getGeoCode() {
		return geoCode;
	}
	public void setGeoCode(String geoCode) {
		this.geoCode = geoCode;
	}
	
	public int describeContents() {
		return 0;
	}
	
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(phone);
		dest.writeString(nick);
		dest.writeString(geoCode);
	}
	
	public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
		public UserInfo createFromParcel(Parcel in) {
			return new UserInfo(in);
		}
		
		public UserInfo[] newArray(int size) {
			return new UserInfo[size];
		}
	};
}
