package com.belrimex.util;

import java.io.UnsupportedEncodingException;

/**
 * Base64 编解码 (standard alphabet, no line breaks)
 */
public class Base64 {

	public static String encodeBase64String(byte[] data) throws UnsupportedEncodingException {
		return new String(android.util.Base64.encode(data, android.util.Base64.NO_WRAP), "US-ASCII");
	}

	public static byte[] decodeBase64(String s) throws UnsupportedEncodingException {
		return android.util.Base64.decode(s.getBytes("US-ASCII"), android.util.Base64.NO_WRAP);
	}
}
