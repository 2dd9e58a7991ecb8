/*
 * Represents one ride order as a Serializable bean, holding its money, timing, route, driver, car,
 * passenger and rating fields as strings. Only OrderID, CreateTime, StartTime, TotalPrice,
 * OrderType and State have setters. Every other field keeps whatever value was written into the
 * field directly when the object was filled, and stays null otherwise.
 */
package com.belrimex.vberhkuser.bean;

import java.io.Serializable;

public class OrderInfo implements Serializable{

	private String JobNumber;
	private String OverMoney;
	private String Photo;
	/**
	 * TransID and TranstID are separate fields with separate getters; reading one never falls back
	 * to the other.
	 */
	private String TransID;
	private String TranstID;
	/**
	 * TotleExtraMoney is distinct from ExtraMoney below; nothing here relates or sums them.
	 */
	private String TotleExtraMoney;
	private String AvgScore;
	/**
	 * IsRefuse, IsDriverReply, IsStop, IsRefund and IsPay are strings rather than booleans, so
	 * callers compare text values instead of testing truth.
	 */
	private String IsRefuse;
	private String RefuseTime;
	private String CarPhoto;
	private String IsDriverReply;
	private String ExtraMoney;
	private String IsStop;
	
	/**
	 * Score and AvgScore are independent fields; AvgScore is not computed from Score here.
	 */
	private String Score;
	private String OrderID;
	private String Comments;
	private String OrderType;
	private String CreateTime;
	private String StartTime;
	/**
	 * Nothing here derives TotalPrice from DistancePrice, ServicePrice, StopPrice or PerHourCost,
	 * so a caller that sets it must keep it consistent with those values itself.
	 */
	private String TotalPrice;
	private String State;
	private String IsRefund;
	private String RefundFee;
	private String DistancePrice;
	private String PerHourCost;
	private String CarColor;
	private String CarPlateNumber;
	private String CarModel;
	private String CarID;
	private String DriverPhone;
	private String DriverID;
	private String TakeNum;
	private String Remark;
	private String FlightNo;
	private String PayType;
	private String IsPay;
	private String OnlinePay;
	private String BalancePay;
	/**
	 * RealPay and the later RealityPay are two separate fields, and each getter returns only its
	 * own value.
	 */
	private String RealPay;
	private String FeePay;
	/**
	 * StopCount and StopPrice, like every count and amount here, are text and must be parsed
	 * before arithmetic.
	 */
	private String StopCount;
	private String StopPrice;
	private String ServicePrice;
	private String LastTime;
	private String TotalTime;
	private String TotalDistance;
	private String EndTime;
	private String EndArea;
	private String EndAddr;
	private String StartArea;
	private String StartAddr;
	private String UserSex;
	private String UserName;
	private String UserPhone;
	private String DriverAge;
	private String DriverName;
	private String DriverSex;
	private String DriverGrade;
	private String RealityPay;
	private String SumMoney;
	
	
	
	/**
	 * Only calls Object's constructor, leaving every field null until it is set.
	 */
	public OrderInfo() {
		super();
	}
	public String getRealityPay() {
		return RealityPay;
	}
	public String getSumMoney() {
		return SumMoney;
	}
	public String getJobNumber() {
		return JobNumber;
	}
	public String getTransID() {
		return TransID;
	}
	public String getTotleExtraMoney() {
		return TotleExtraMoney;
	}
	public String getPhoto() {
		return Photo;
	}
	public String getComments() {
		return Comments;
	}
	public String getExtraMoney() {
		return ExtraMoney;
	}
	public String getOverMoney() {
		return OverMoney;
	}
	public String getTranstID() {
		return TranstID;
	}
	public String getAvgScore() {
		return AvgScore;
	}
	public String getIsRefuse() {
		return IsRefuse;
	}
	public String getRefuseTime() {
		return RefuseTime;
	}
	public String getCarPhoto() {
		return CarPhoto;
	}
	public String getIsDriverReply() {
		return IsDriverReply;
	}
	public String getIsStop() {
		return IsStop;
	}
	public String getPerHourCost() {
		return PerHourCost;
	}
	public String getDistancePrice() {
		return DistancePrice;
	}
	public String getIsRefund() {
		return IsRefund;
	}
	public String getRefundFee() {
		return RefundFee;
	}
	public String getDriverName() {
		return DriverName;
	}
	public String getDriverSex() {
		return DriverSex;
	}
	public String getDriverGrade() {
		return DriverGrade;
	}
	public String getDriverAge() {
		return DriverAge;
	}
	public String getUserPhone() {
		return UserPhone;
	}
	public String getUserName() {
		return UserName;
	}
	public String getUserSex() {
		return UserSex;
	}
	public String getStartAddr() {
		return StartAddr;
	}
	public String getStartArea() {
		return StartArea;
	}
	public String getEndAddr() {
		return EndAddr;
	}
	public String getEndArea() {
		return EndArea;
	}
	public String getEndTime() {
		return EndTime;
	}
	public String getTotalDistance() {
		return TotalDistance;
	}
	public String getTotalTime() {
		return TotalTime;
	}
	public String getLastTime() {
		return LastTime;
	}
	public String getServicePrice() {
		return ServicePrice;
	}
	public String getStopPrice() {
		return StopPrice;
	}
	public String getStopCount() {
		return StopCount;
	}
	public String getFeePay() {
		return FeePay;
	}
	public String getRealPay() {
		return RealPay;
	}
	public String getBalancePay() {
		return BalancePay;
	}
	public String getOnlinePay() {
		return OnlinePay;
	}
	public String getIsPay() {
		return IsPay;
	}
	public String getPayType() {
		return PayType;
	}
	public String getFlightNo() {
		return FlightNo;
	}
	public String getRemark() {
		return Remark;
	}
	public String getTakeNum() {
		return TakeNum;
	}
	public String getDriverID() {
		return DriverID;
	}
	public String getDriverPhone() {
		return DriverPhone;
	}
	public String getCarID() {
		return CarID;
	}
	public String getCarModel() {
		return CarModel;
	}
	public String getCarPlateNumber() {
		return CarPlateNumber;
	}
	public String getCarColor() {
		return CarColor;
	}
	public String getScore() {
		return Score;
	}

	public String getOrderID() {
		return OrderID;
	}

	/**
	 * These six setters change only their own field; no related field such as a price part or time
	 * is updated with them.
	 */
	public void setOrderID(String orderID) {
		OrderID = orderID;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getTotalPrice() {
		return TotalPrice;
	}

	public void setTotalPrice(String totalPrice) {
		TotalPrice = totalPrice;
	}

	public String getOrderType() {
		return OrderType;
	}

	public void setOrderType(String orderType) {
		OrderType = orderType;
	}

	public String getState() {
		return State;
	}

	/**
	 * State is free text, and no check limits it to known order states.
	 */
	public void setState(String state) {
		State = state;
	}

}
