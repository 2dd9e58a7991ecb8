package com.belrimex.util.net;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 网络请求: calls a server method through SoapHttpUtils and parses its JSON with Gson
 */
public class NetUtils {

	/**
	 * Returns the result parsed into type (a DataResult), or null on any network or parse
	 * failure. Every caller passes true for the last argument.
	 */
	public static Object getData(String method, Type type, HashMap<String, String> params, boolean flag) {
		try {
			return new Gson().fromJson(SoapHttpUtils.call(method, params), type);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
