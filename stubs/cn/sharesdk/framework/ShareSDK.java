package cn.sharesdk.framework;

import android.content.Context;

/** Stand-in for ShareSDK (sharing service): there is no service to connect to, so init does nothing. */
public class ShareSDK {
	public static void initSDK(Context context) {
	}
}
