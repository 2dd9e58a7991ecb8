/*
 * Holds one invoice record: title, mailing address, mail code, recipient, phone, ID, creation
 * time, owning user ID and amount. Every field is a string with a matching getter and setter, so
 * values are stored exactly as given, with no parsing or checks.
 */
package com.belrimex.vberhkuser.bean;

public class InvoiceInfo {
	private String InvoiceTitle;
	private String MailAddr;
	private String MailCode;
	private String RecipientMan;
	private String TelePhone;
	private String ID;
	/**
	 * CreateTime is kept as text, with no date parsing or format check.
	 */
	private String CreateTime;
	private String UserID;
	/**
	 * The amount is text, not a number, so totals or comparisons require parsing it first.
	 */
	private String InvoiceAmount;

	public String getInvoiceTitle() {
		return InvoiceTitle;
	}

	public void setInvoiceTitle(String invoiceTitle) {
		InvoiceTitle = invoiceTitle;
	}

	public String getMailAddr() {
		return MailAddr;
	}

	public void setMailAddr(String mailAddr) {
		MailAddr = mailAddr;
	}

	public String getMailCode() {
		return MailCode;
	}

	public void setMailCode(String mailCode) {
		MailCode = mailCode;
	}

	public String getRecipientMan() {
		return RecipientMan;
	}

	public void setRecipientMan(String recipientMan) {
		RecipientMan = recipientMan;
	}

	public String getTelePhone() {
		return TelePhone;
	}

	public void setTelePhone(String telePhone) {
		TelePhone = telePhone;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getCreateTime() {
		return CreateTime;
	}

	public void setCreateTime(String createTime) {
		CreateTime = createTime;
	}

	public String getUserID() {
		return UserID;
	}

	public void setUserID(String userID) {
		UserID = userID;
	}

	public String getInvoiceAmount() {
		return InvoiceAmount;
	}

	public void setInvoiceAmount(String invoiceAmount) {
		InvoiceAmount = invoiceAmount;
	}
}
