package com.belrimex.util;

import android.app.Activity;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 状态栏着色: a view of the status bar's height at the top of the window's decor view, behind
 * the translucent status bar (API 19+; does nothing below).
 */
public class SystemBarTintManager {
	private View statusBarTintView;

	public SystemBarTintManager(Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
			statusBarTintView = new View(activity);
			statusBarTintView.setLayoutParams(new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ScreenUtils.getStatusBarHeight(activity), Gravity.TOP));
			statusBarTintView.setVisibility(View.GONE);
			decorView.addView(statusBarTintView);
		}
	}

	public void setStatusBarTintEnabled(boolean enabled) {
		if (statusBarTintView != null)
			statusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintColor(int color) {
		if (statusBarTintView != null)
			statusBarTintView.setBackgroundColor(color);
	}
}
