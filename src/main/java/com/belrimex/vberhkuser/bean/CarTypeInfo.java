package com.belrimex.vberhkuser.bean;

/**
 * A car model of GetCarModelList. Photo is a path relative to SoapHttpUtils.url.
 */
public class CarTypeInfo {
	private String ID;
	private String Model;
	private String EnModel;
	private String Photo;
	/** 限乘人数 */
	private String LimitNum;

	public String getID() {
		return ID;
	}

	public String getModel() {
		return Model;
	}

	public String getEnModel() {
		return EnModel;
	}

	public String getPhoto() {
		return Photo;
	}

	public String getLimitNum() {
		return LimitNum;
	}
}
