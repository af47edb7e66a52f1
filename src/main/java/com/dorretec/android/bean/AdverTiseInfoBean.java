/*
 * Holds the fields of one reply as text, plus a list of AdverTiseListBean entries, each null until
 * its setter is called; only exposetype, rotationTime and adverList can be read back, while the
 * other six are set only.
 */
package com.dorretec.android.bean;

import java.util.List;

public class AdverTiseInfoBean {

	private String cmd=null;
	private String resultCode=null;
	private String version=null;
	private String resultMessage=null;
	private String transacion=null;
	/**
	 * Kept as text and never parsed here, so a caller that needs a number must convert it and
	 * handle null.
	 */
	private String totalCount=null;
	private String exposetype=null;
	private String rotationTime=null;
	private List<AdverTiseListBean> adverList=null;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public void setResultCode(String resultCode) {
		this.resultCode = resultCode;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setResultMessage(String resultMessage) {
		this.resultMessage = resultMessage;
	}

	public void setTransacion(String transacion) {
		this.transacion = transacion;
	}

	public void setTotalCount(String totalCount) {
		this.totalCount = totalCount;
	}

	public String getExposetype() {
		return exposetype;
	}

	public void setExposetype(String exposetype) {
		this.exposetype = exposetype;
	}

	public String getRotationTime() {
		return rotationTime;
	}

	public void setRotationTime(String rotationTime) {
		this.rotationTime = rotationTime;
	}

	public List<AdverTiseListBean> getAdverList() {
		return adverList;
	}

	/**
	 * Keeps the caller's list itself, so later changes to that list show through getAdverList.
	 */
	public void setAdverList(List<AdverTiseListBean> adverList) {
		this.adverList = adverList;
	}
}
