/*
 * Holds four system parameters as strings: InvLowAmoun, OrderHoldTime, OrderStartSpan and
 * OrderRentlong, each with a getter and setter. Values are stored unparsed, so callers must
 * convert them before numeric use.
 */
package com.belrimex.vberhkuser.bean;

public class SystemParamInfo {
	private String InvLowAmoun;
	private String OrderHoldTime;
	private String OrderStartSpan;
	private String OrderRentlong;

	public String getOrderRentlong() {
		return OrderRentlong;
	}

	public void setOrderRentlong(String orderRentlong) {
		OrderRentlong = orderRentlong;
	}

	public String getOrderHoldTime() {
		return OrderHoldTime;
	}

	public void setOrderHoldTime(String orderHoldTime) {
		OrderHoldTime = orderHoldTime;
	}

	public String getOrderStartSpan() {
		return OrderStartSpan;
	}

	public void setOrderStartSpan(String orderStartSpan) {
		OrderStartSpan = orderStartSpan;
	}

	public String getInvLowAmoun() {
		return InvLowAmoun;
	}

	public void setInvLowAmoun(String invLowAmoun) {
		InvLowAmoun = invLowAmoun;
	}
}
