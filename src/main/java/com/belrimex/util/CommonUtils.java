package com.belrimex.util;

import android.content.Context;

import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.UpdateInfo;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * 常用工具
 */
public class CommonUtils {
	/** 新版本apk的下载地址, set by needUpdate */
	public static String updateUrl;

	/**
	 * A null result means the request failed (network or parse): a toast is shown and true is
	 * returned, so the caller stops. Any other result is left to the caller.
	 */
	public static boolean disposeSoapDataException(DataResult<?> result) {
		if (result == null) {
			CustomToast.show(BaseApplication.getInstance().getString(R.string.net_error));
			return true;
		}
		return false;
	}

	/** "en" for English, otherwise the device's language code */
	public static String getLanguage(Context context) {
		return context.getResources().getConfiguration().locale.getLanguage();
	}

	/** 香港手机号: 8 digits */
	public static boolean checkPhoneNoHk(String phone) {
		return phone.matches("\\d{8}");
	}

	public static boolean checkEmail(String email) {
		return email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * Reads the version file (setting vberhk.updateUrl) and compares its lastVerCode with the
	 * installed versionCode. Runs off the main thread; any failure counts as no update.
	 */
	public static boolean needUpdate(Context context) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(System.getProperty(
					"vberhk.updateUrl", BaseConstants.updateUrl)).openConnection();
			conn.setConnectTimeout(BaseConstants.TimeoutConnection);
			conn.setReadTimeout(BaseConstants.TimeoutSocket);
			String text;
			try (InputStream in = conn.getInputStream()) {
				text = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
			} finally {
				conn.disconnect();
			}
			UpdateInfo info = UpdateInfo.getFromJsonObject(JsonParser.parseString(text).getAsJsonObject());
			int versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			if (info.getLastVerCode() > versionCode) {
				updateUrl = info.getApkUrl();
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}
}
