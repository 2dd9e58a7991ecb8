/*
 * Holds one push message's type, code, key, message and extra payload, each a plain string with a
 * getter and setter.
 */
package com.belrimex.vberhkuser.bean;

public class JpushInfo {
	private String pushtype;
	private String pushcode;
	private String pushkey;
	private String pushmsg;
	/**
	 * The extra payload is kept as raw text; any structure inside it must be parsed by the caller.
	 */
	private String pushextra;

	public String getPushextra() {
		return pushextra;
	}

	public void setPushextra(String pushextra) {
		this.pushextra = pushextra;
	}

	public String getPushcode() {
		return pushcode;
	}

	public void setPushcode(String pushcode) {
		this.pushcode = pushcode;
	}

	public String getPushmsg() {
		return pushmsg;
	}

	public void setPushmsg(String pushmsg) {
		this.pushmsg = pushmsg;
	}

	public String getPushtype() {
		return pushtype;
	}

	public void setPushtype(String pushtype) {
		this.pushtype = pushtype;
	}

	public String getPushkey() {
		return pushkey;
	}

	public void setPushkey(String pushkey) {
		this.pushkey = pushkey;
	}
}
