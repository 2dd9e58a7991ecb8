package com.belrimex.vberhkuser.bean;

/**
 * A voucher (优惠券). State "1" usable, "3" expired. FullAmount is the minimum spend, "0" for none.
 * VouTypeMode "1" is a free ride, "0" a cash voucher.
 */
public class BillInfo {
	private String ID;
	private String Amount;
	private String Type;
	private String VouTypeMode;
	private String FullAmount;
	private String PassTime;
	private String State;

	public String getID() {
		return ID;
	}

	public String getAmount() {
		return Amount;
	}

	public String getType() {
		return Type;
	}

	public String getVouTypeMode() {
		return VouTypeMode;
	}

	public String getFullAmount() {
		return FullAmount;
	}

	public String getPassTime() {
		return PassTime;
	}

	public String getState() {
		return State;
	}
}
