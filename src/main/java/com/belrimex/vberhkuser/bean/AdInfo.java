package com.belrimex.vberhkuser.bean;

/**
 * A banner of the home page. AdPhoto is relative to SoapHttpUtils.url, Linkurl a full address.
 */
public class AdInfo {
	private String AdPhoto;
	private String Linkurl;

	public String getAdPhoto() {
		return AdPhoto;
	}

	public String getLinkurl() {
		return Linkurl;
	}
}
