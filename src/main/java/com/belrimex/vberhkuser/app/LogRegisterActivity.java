package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.belrimex.base.BaseActivity;

/**
 * 登录/注册选择界面
 * Shown when no login is saved, and after a relogin. One button opens login, the other opens
 * registration (type 10).
 */
public class LogRegisterActivity extends BaseActivity implements View.OnClickListener {

	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log_register);
		setView();
	}

	private void setView() {
		// The title is the application's label from the manifest.
		setTitle(getApplicationInfo().loadLabel(getPackageManager()).toString());
		findViewById(R.id.btn_logreg_login).setOnClickListener(this);
		findViewById(R.id.btn_logreg_register).setOnClickListener(this);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_logreg_login).setBackgroundResource(R.drawable.ripple_custom_button);
			findViewById(R.id.btn_logreg_register).setBackgroundResource(R.drawable.ripple_custom_button);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_logreg_login:// 登录
			intent = new Intent(this, LoginActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_logreg_register:// 注册
			intent = new Intent(this, RegisterActivity.class);
			intent.putExtra("type", 10);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
}
