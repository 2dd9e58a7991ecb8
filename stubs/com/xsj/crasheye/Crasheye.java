package com.xsj.crasheye;

import android.content.Context;

/** Stand-in for Crasheye (crash-report service): there is no service to report to, so init does nothing. */
public class Crasheye {
	public static void init(Context context, String appKey) {
	}
}
