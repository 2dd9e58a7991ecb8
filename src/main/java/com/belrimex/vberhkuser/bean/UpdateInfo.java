/*
 * Holds an app update description (version name, version code, download URL and change text) and
 * builds one from a Gson JsonObject through JsonUtils helpers.
 */
package com.belrimex.vberhkuser.bean;

import com.belrimex.util.JsonUtils;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

public class UpdateInfo {
	String verName;
	/**
	 * Starts at 0, so an object built without a version code compares lower than any positive
	 * code.
	 */
	int lastVerCode = 0;
	String apkUrl;
	String updateContent;

	public String getVerName() {
		return verName;
	}

	public void setVerName(String verName) {
		this.verName = verName;
	}

	public int getLastVerCode() {
		return lastVerCode;
	}

	public void setLastVerCode(int lastVerCode) {
		this.lastVerCode = lastVerCode;
	}

	public String getApkUrl() {
		return apkUrl;
	}

	public void setApkUrl(String apkUrl) {
		this.apkUrl = apkUrl;
	}

	public String getUpdateContent() {
		return updateContent;
	}

	public void setUpdateContent(String updateContent) {
		this.updateContent = updateContent;
	}

	public static UpdateInfo getFromJsonObject(JsonObject jsonObject) {
		// A null input yields null; any other input yields an object, even if reading it fails.
		UpdateInfo updateInfo = null;
		if (jsonObject != null) {
			updateInfo = new UpdateInfo();
			// Both catch blocks swallow errors, so a failure midway keeps the fields already set
			// (in the order apkUrl, lastVerCode, updateContent, verName) and leaves the rest at
			// null or 0.
			try {
				updateInfo.setApkUrl(JsonUtils.getJsonString(jsonObject
						.get("apkUrl")));
				updateInfo.setLastVerCode(JsonUtils.getJsonInt(jsonObject
						.get("lastVerCode")));
				updateInfo
						.setUpdateContent(JsonUtils.getJsonString(jsonObject
								.get("updateContent")));
				updateInfo.setVerName(JsonUtils.getJsonString(jsonObject
						.get("verName")));
			} catch (JsonParseException e) {
			} catch (Exception e) {
			}
		}
		return updateInfo;
	}
}
