package com.belrimex.vberhkuser.bean;

/**
 * The logged-in user. UserLogin fills every field; GetUserInfoByToken leaves ResID, ID, Token and
 * Type out, so MyCenterActivity copies them over from the stored user. Saved as "LoginInfo" with
 * Gson and read back the same way.
 */
public class UserInfo {
	private String ID;
	private String ResID;
	private String Token;
	private String Type;
	private String NikeName;
	private String Phone;
	private String Email;
	/** "0" 女, "1" 男 */
	private String Sex;
	/** 可用优惠券数 */
	private String VouNum;
	/** 可开发票金额 */
	private String InvoiceAmount;

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getResID() {
		return ResID;
	}

	public void setResID(String resID) {
		ResID = resID;
	}

	public String getToken() {
		return Token;
	}

	public void setToken(String token) {
		Token = token;
	}

	public String getType() {
		return Type;
	}

	public void setType(String type) {
		Type = type;
	}

	public String getNikeName() {
		return NikeName;
	}

	public void setNikeName(String nikeName) {
		NikeName = nikeName;
	}

	public String getPhone() {
		return Phone;
	}

	public void setPhone(String phone) {
		Phone = phone;
	}

	public String getEmail() {
		return Email;
	}

	public void setEmail(String email) {
		Email = email;
	}

	public String getSex() {
		return Sex;
	}

	public void setSex(String sex) {
		Sex = sex;
	}

	public String getVouNum() {
		return VouNum;
	}

	public String getInvoiceAmount() {
		return InvoiceAmount;
	}
}
