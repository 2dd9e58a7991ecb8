/*
 * Holds a price quote as strings: a mark price, LimitNum, Per, a user ID, price and service price,
 * the Vou fields and a total. Every field has a getter and setter, and none is derived from
 * another, so TotlePrice is whatever was stored, not a sum computed here.
 */
package com.belrimex.vberhkuser.bean;

public class PriceInfo {
	private String MarkPrice;
	private String LimitNum;
	private String Per;
	private String UserID;
	private String Price;
	private String ServicePrice;
	private String VouID;
	private String VouType;
	private String VouAmount;
	private String TotlePrice;
	private String VouDes;
	/**
	 * Unlike its neighbours this field starts with a lower-case letter, so any mapping keyed on
	 * field names looks for vouTypeMode, not VouTypeMode.
	 */
	private String vouTypeMode;

	public String getMarkPrice() {
		return MarkPrice;
	}

	public void setMarkPrice(String markPrice) {
		MarkPrice = markPrice;
	}

	public String getLimitNum() {
		return LimitNum;
	}

	public void setLimitNum(String limitNum) {
		LimitNum = limitNum;
	}

	public String getPer() {
		return Per;
	}

	public void setPer(String per) {
		Per = per;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getPrice() {
		return Price;
	}

	public void setPrice(String price) {
		Price = price;
	}

	public String getServicePrice() {
		return ServicePrice;
	}

	public void setServicePrice(String servicePrice) {
		ServicePrice = servicePrice;
	}

	public String getVouID() {
		return VouID;
	}

	public void setVouID(String vouID) {
		VouID = vouID;
	}

	public String getVouType() {
		return VouType;
	}

	public void setVouType(String vouType) {
		VouType = vouType;
	}

	public String getVouAmount() {
		return VouAmount;
	}

	public void setVouAmount(String vouAmount) {
		VouAmount = vouAmount;
	}

	public String getTotlePrice() {
		return TotlePrice;
	}

	public void setTotlePrice(String totlePrice) {
		TotlePrice = totlePrice;
	}

	public String getVouDes() {
		return VouDes;
	}

	public void setVouDes(String vouDes) {
		VouDes = vouDes;
	}

	public String getVouTypeMode() {
		return vouTypeMode;
	}

	public void setVouTypeMode(String vouTypeMode) {
		this.vouTypeMode = vouTypeMode;
	}

}
