package com.belrimex.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.belrimex.base.BaseApplication;

/**
 * SharedPreferences 读写, in the file named by prefsName
 */
public class PreferencesUtils {

	private static SharedPreferences getPreferences(String prefsName) {
		return BaseApplication.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public static String getStringPreferences(String prefsName, String key, String defValue) {
		return getPreferences(prefsName).getString(key, defValue);
	}

	public static void setStringPreferences(String prefsName, String key, String value) {
		getPreferences(prefsName).edit().putString(key, value).apply();
	}
}
