/*
 * Holds one reply to an order: its ID, the order ID, content, type and time. Only the time has a
 * setter; the other fields are read-only here.
 */
package com.belrimex.vberhkuser.bean;

public class ReplyInfo {
	private String ReplyID;
	private String OrderID;
	private String ReplyContent;
	private String ReplyType;
	private String ReplyTime;

	public String getOrderID() {
		return OrderID;
	}

	public String getReplyContent() {
		return ReplyContent;
	}

	public String getReplyID() {
		return ReplyID;
	}

	public String getReplyType() {
		return ReplyType;
	}

	public String getReplyTime() {
		return ReplyTime;
	}

	public void setReplyTime(String replyTime) {
		ReplyTime = replyTime;
	}
}
