package com.belrimex.vberhkuser.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

/**
 * 极光推送接收器
 * Passes each custom message on as the broadcast "JpushReceiver" ("msg": the JpushInfo JSON,
 * "notificationId"), which BaseApplication's receiver handles.
 */
public class JpushReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
			Intent i = new Intent("JpushReceiver");
			i.putExtra("msg", intent.getStringExtra(JPushInterface.EXTRA_MESSAGE));
			i.putExtra("notificationId",
					intent.getIntExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 0));
			context.sendBroadcast(i);
		}
	}
}
