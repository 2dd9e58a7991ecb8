/*
 * Wraps a single client token string behind a getter and setter.
 */
package com.belrimex.vberhkuser.bean;

public class ClientToken {
	private String ClientToken;

	public String getClientToken() {
		return ClientToken;
	}

	public void setClientToken(String clientToken) {
		ClientToken = clientToken;
	}
}
