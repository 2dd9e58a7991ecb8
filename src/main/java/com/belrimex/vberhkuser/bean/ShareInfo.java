/*
 * A read-only holder for share data: a title, content text, logo and link, with getters but no
 * setters.
 */
package com.belrimex.vberhkuser.bean;

public class ShareInfo {
	private String shareTitle;
	private String shareContent;
	private String shareLogo;
	private String shareLink;

	public String getShareTitle() {
		return shareTitle;
	}

	public String getShareContent() {
		return shareContent;
	}

	public String getShareLogo() {
		return shareLogo;
	}

	public String getShareLink() {
		return shareLink;
	}
}
