/*
 * Holds the fields of one advertisement entry, set through setters and read back through getters,
 * with no checking or parsing. Each String field starts as null, so any getter called before its
 * setter returns null.
 */
package com.dorretec.android.bean;

public class AdverTiseListBean {

	private String adid=null;

	public boolean isBstatic() {
		return bstatic;
	}

	public String getAdult() {
		return adult;
	}

	public void setAdult(String adult) {
		this.adult = adult;
	}
	
	public void setBstatic(boolean bstatic) {
		this.bstatic = bstatic;
	}

	public String getAdid() {
		return adid;
	}
	
	public void setAdid(String adid) {
		this.adid = adid;
	}
	public String getActv() {
		return actv;
	}
	public void setActv(String actv) {
		this.actv = actv;
	}
	public String getAdurl() {
		return adurl;
	}
	public void setAdurl(String adurl) {
		this.adurl = adurl;
	}
	public String getAdtype() {
		return adtype;
	}
	public void setAdtype(String adtype) {
		this.adtype = adtype;
	}
	public String getFilename() {
		return filename;
	}
	public void setFilename(String filename) {
		this.filename = filename;
	}

	private String actv=null;
	private String adurl=null;
	private String adtype=null;	
	private String filename=null;	
	/**
	 * The flag starts false, so isBstatic reports false until setBstatic(true) runs.
	 */
	private boolean bstatic=false;
	private String adult=null;
}
