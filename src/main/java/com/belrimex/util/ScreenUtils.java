package com.belrimex.util;

import android.content.Context;

/**
 * 屏幕尺寸工具
 */
public class ScreenUtils {

	/** dp 转 px */
	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** 状态栏高度 (px), 0 when the system has none */
	public static int getStatusBarHeight(Context context) {
		int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
	}
}
