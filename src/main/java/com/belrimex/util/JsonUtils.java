package com.belrimex.util;

import com.google.gson.JsonElement;

/**
 * Gson 取值, a missing or null element gives null / 0
 */
public class JsonUtils {

	public static String getJsonString(JsonElement e) {
		return e == null || e.isJsonNull() ? null : e.getAsString();
	}

	public static int getJsonInt(JsonElement e) {
		return e == null || e.isJsonNull() ? 0 : e.getAsInt();
	}
}
