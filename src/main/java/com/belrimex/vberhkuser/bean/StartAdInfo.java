/*
 * Exposes a single launch image string through a read-only getter.
 */
package com.belrimex.vberhkuser.bean;

public class StartAdInfo {
	private String LaunchImage;

	public String getLaunchImage() {
		return LaunchImage;
	}
}
