/*
 * Holds one contact's name, phone, app flag, link and block values. phone, link and block are
 * built by appending across setter calls.
 */
package com.mirevio.android.ptt.data;

public class FriendInfo { //친추정보
	private String name; // 이름
	/**
	 * Stored as int, unlike the other fields, which are Strings.
	 */
	private int app; // 어플 설치 여부
	private String phone; // 전화번호
	private String link; // 연락처에 등록되어 있는지 여부
	
	private String block; // 차단
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getApp() {
		return app;
	}
	public void setApp(int app) {
		this.app = app;
	}
	public String getPhone() {
		return phone;
	}
	/**
	 * The first call assigns; later calls append, so setPhone("12") then setPhone("34") gives
	 * "1234". setLink and setBlock work the same way.
	 */
	public void setPhone(String phone) {
		if(this.phone == null){
			this.phone = phone;
		}else{
			this.phone += phone;
		}
	}
	public String getLink() {
		return link;
	}
	public void setLink(String link) {
		if(this.link == null){
			this.link = link;
		}else{
			this.link += link;
		}
	}
	
	
	public String getBlock() {
		return block;
	}
	public void setBlock(String block) {
		if(this.block == null){
			this.block = block;
		}else{
			this.block += block;
		}
	}
}
