/*
 * Holds one notice with its sequence, date, title, body and email, plus a flag that marks whether
 * it was removed on the server. The String fields start as "" rather than null.
 */
package com.mirevio.android.ptt.data;

public class NoticeInfo {
	private int seq = 0;			//시퀀스
	private String date = "";	//날짜
	private String title = "";	//제목
	private String desc = "";    //내용
	private String em = "";		//이메일
	
	private boolean isGone = false;		// 서버로 부터 삭제되었는지 판별
	
	public boolean isGone() {
		return isGone;
	}
	public void setGone(boolean isGone) {
		this.isGone = isGone;
	}
	public int getSeq() {
		return seq;
	}
	public void setSeq(int seq) {
		this.seq = seq;
	}
	public String getDate() {
		return date;
	}
	/**
	 * An empty argument clears the date; any other value is appended, so "x" then "y" gives "xy".
	 * A null argument throws NullPointerException because equals is called on it.
	 */
	public void setDate(String date) {
		if(date.equals("")){
			this.date = date;
		}else{
			this.date += date;
		}
	}
	public String getTitle() {
		return title;
	}
	/**
	 * Both branches store the argument. setDesc and setEm do the same. A null argument throws
	 * NullPointerException.
	 */
	public void setTitle(String title) {
		if(title.equals("")){
			this.title = title;
		}else{
			this.title = title;
		}
	}
	public String getDesc() {
		return desc;
	}
	public void setDesc(String desc) {
		if(desc.equals("")){
			this.desc = desc;
		}else{
			this.desc = desc;
		}
	}
	public String getEm() {
		return em;
	}
	public void setEm(String em) {
		if(em.equals("")){
			this.em = em;
		}else{
			this.em = em;
		}
	}
}
