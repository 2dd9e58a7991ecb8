/*
 * Wraps one server reply as a generic envelope: a result code checked against the constants below,
 * a message, a token, order and paging data, and a typed payload of type T. Every instance field
 * carries Gson's @Expose, so a Gson instance set to skip unannotated fields still reads and writes
 * all of them.
 */
package com.belrimex.vberhkuser.bean;

import com.google.gson.annotations.Expose;

public class DataResult<T> {
	public static final String RESULT_OK = "00";// 正常
	public static final String RESULT_TokenWrong = "01";// Token错误
	public static final String RESULT_FAIL = "08";// 操作失败
	public static final String RESULT_Done = "09";// 操作成功
	public static final String RESULT_PrivateKeyWrong = "10";// 私钥错误
	public static final String RESULT_formatWrong = "03";// 格式不正确
	public static final String RESULT_alreadyRegistered = "04";// 用户已注册
	public static final String RESULT_yzmOutOfTime = "05";// 验证码过期
	public static final String RESULT_yzmWrong = "06";// 验证码错误
	public static final String RESULT_yzmisWrong = "07";
	public static final String RESULT_QUIT = "-1";// 退出信号
	public static final Object RESULT_Cache = "-2";// 缓存信号
	@Expose
	private String command = "";
	@Expose
	private String rescode = RESULT_FAIL;
	@Expose
	private String msg = "";
	@Expose
	private String token = "";
	@Expose
	private String orderid;
	@Expose
	private String totlecount;
	@Expose
	private String waittime;
	@Expose
	private int[] page;
	@Expose
	private T data;

	public int[] getPage() {
		// Lazily created as three zeros so callers can index it without a null check; the array is
		// stored and returned, so writes to it persist.
		if (page == null)
			page = new int[3];
		return page;
	}

	public String getResCode() {
		return rescode;
	}

	public void setResCode(String resCode) {
		this.rescode = resCode;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public T getData() {
		return data;
	}

	public void setData(T data) {
		this.data = data;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getOrderId() {
		return orderid;
	}

	public void setOrderId(String orderid) {
		this.orderid = orderid;
	}

	public String getWaitTime() {
		return waittime;
	}

	public void setWaitTime(String waittime) {
		this.waittime = waittime;
	}

	public String getTotleCount() {
		return totlecount;
	}

	public int getTotleCountInt() {
		// Falls back to 1 for null, empty, or the literal text "null"; otherwise it parses, so
		// "25" gives 25 and "abc" throws NumberFormatException.
		int count = 1;
		if (totlecount != null && !totlecount.equals("")
				&& !totlecount.equals("null"))
			count = Integer.parseInt(totlecount);
		return count;
	}

	public void setTotleCount(String totlecount) {
		this.totlecount = totlecount;
	}
}
