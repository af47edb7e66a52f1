/*
 * Holds one channel's details and the list of users in it, as mutable fields set through setters.
 * The setters for ip, moderatorId, masterId and title append to the current value instead of
 * replacing it, so one value can be built up over several calls. channelNum, privates and maxUser
 * are replaced outright.
 */
package com.mirevio.android.ptt.data;

import java.util.ArrayList;

public class ChannelInfo { //채널정보
	private String channelNum;      //채널 번호
	private String title;        //채널 제목
	private String privates;        //채널 비공개/공개 여부
	private String maxUser;			//최대 접속가능 유저수
	private String masterId; 		//채널 마스터의 userId
	private String moderatorId; 	//채널 매니저의 userId
	private String ip;			//채널에 들어온 유저의 IP정보 
	private ArrayList<UserInfo> userInfo; //채널 접속 유저 정보  
	
	/**
	 * title is not set here and stays null until the first setTitle; every other String starts as
	 * "", and the user list starts empty.
	 */
	public ChannelInfo(){
		channelNum = "";
		privates = "";
		maxUser = "";
		masterId = "";
		moderatorId = "";
		ip = "";
		userInfo = new ArrayList<UserInfo>();
	}
	public String getIp() {
		return ip;
	}
	/**
	 * Because the constructor sets ip to "", the null branch is not reached and each call appends:
	 * setIp("a") then setIp("b") gives "ab". moderatorId and masterId behave the same way.
	 */
	public void setIp(String ip) {
		if(this.ip == null){
			this.ip = ip;
		}else{
			this.ip += ip;
		}
	}
	public String getModeratorId() {
		return moderatorId;
	}
	public void setModeratorId(String moderatorId) {
		if(this.moderatorId == null){
			this.moderatorId = moderatorId;
		}else{
			this.moderatorId += moderatorId;
		}
	}
	public String getMasterId() {
		return masterId;
	}
	public void setMasterId(String masterId) {
		if(this.masterId == null){
			this.masterId = masterId;
		}else{
			this.masterId += masterId;
		}
	}
	public String getTitle() {
		return title;
	}
	/**
	 * title starts null, so the first call assigns and later calls append.
	 */
	public void setTitle(String title) {
		if(this.title == null){
			this.title = title;
		}else{
			this.title += title;
		}
	}
	public String getChannelNum() {
		return channelNum;
	}
	public void setChannelNum(String channelNum) {
		this.channelNum = channelNum;
	}
	public String getPrivates() {
		return privates;
	}
	public void setPrivates(String privates) {
		this.privates = privates;
	}
	public String getMaxUser() {
		return maxUser;
	}
	public void setMaxUser(String maxUser) {
		this.maxUser = maxUser;
	}
	/**
	 * Returns the live list, so changes made by the caller also change this channel.
	 */
	public ArrayList<UserInfo> getUserInfo() {
		return userInfo;
	}
	/**
	 * Replaces the list; passing null makes a later addUser throw NullPointerException.
	 */
	public void setUserInfo(ArrayList<UserInfo> userInfo) {
		this.userInfo = userInfo;
	}
	public void addUser(UserInfo userInfo) {
		this.userInfo.add(userInfo);
	}
	
}
