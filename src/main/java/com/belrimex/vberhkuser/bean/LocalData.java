/*
 * Holds the logged-in user and the system parameters in one process-wide instance, made on the
 * first getInstance call; its setters neither check nor copy what they store.
 */
package com.belrimex.vberhkuser.bean;

/**
 * 全局数据: the logged-in user and the system parameters, one instance per process.
 */
public class LocalData {
	private static LocalData instance;
	private UserInfo userInfo;
	private SystemParamInfo systemParamInfo;

	/**
	 * Synchronized, so two threads' first calls cannot create two instances.
	 */
	public static synchronized LocalData getInstance() {
		if (instance == null) {
			instance = new LocalData();
		}
		return instance;
	}

	public UserInfo getUserInfo() {
		return userInfo;
	}

	public void setUserInfo(UserInfo userInfo) {
		this.userInfo = userInfo;
	}

	public SystemParamInfo getSystemParamInfo() {
		return systemParamInfo;
	}

	public void setSystemParam(SystemParamInfo systemParamInfo) {
		this.systemParamInfo = systemParamInfo;
	}
}
