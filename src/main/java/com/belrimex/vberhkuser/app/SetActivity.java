/*
 * Settings screen that sends menu taps to the help and agreement web pages, the about and
 * change-password screens, or a logout confirmation. setView shows "V" plus the installed
 * versionName and, on Lollipop and later, sets ripple backgrounds. setListener makes this activity
 * the click handler for every entry. The same onClick also handles the confirmation dialog's yes
 * button by calling reLogin on the application.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.SoapHttpUtils;

/**
 * 设置界面
 * 
 */
public class SetActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_set_changepsw, tv_set_help, tv_set_agreement,
			tv_set_aboutus, tv_version;
	private Button btn_set_logout;
	private Intent intent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		setView();
		setListener();
	}
	
	private void setListener() {
		findViewById(R.id.tv_set_help).setOnClickListener(this);
		findViewById(R.id.tv_set_agreement).setOnClickListener(this);
		findViewById(R.id.tv_set_aboutus).setOnClickListener(this);
		findViewById(R.id.tv_set_changepsw).setOnClickListener(this);
		findViewById(R.id.btn_set_logout).setOnClickListener(this);
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.set));

		tv_version = (TextView) findViewById(R.id.tv_version);
		PackageManager pm = getPackageManager();
		PackageInfo pi;
		try {
			pi = pm.getPackageInfo(getPackageName(), 0);
			// versionName comes from the package manager; if the lookup throws, the stack trace is
			// printed and the label keeps its layout text.
			tv_version.setText("V"+pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		// Build.VERSION.SDK is a string, so it is parsed before comparing with Lollipop's API
		// level.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.tv_set_help).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_set_agreement).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_set_aboutus).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_set_changepsw).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.btn_set_logout).setBackgroundResource(
					R.drawable.ripple_custom_button);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_set_help:// 帮助
			intent = new Intent(this, WebActivity.class);
			// Help and agreement URLs end in "en" for English and "zh_hk" for any other language.
			intent.putExtra("url", SoapHttpUtils.help_url + (CommonUtils.getLanguage(this).equals("en")?"en":"zh_hk"));
			intent.putExtra("title", getResources().getString(R.string.help));
			startActivity(intent);
			break;
		case R.id.tv_set_agreement:// 协议
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", getResources().getString(R.string.agreement));
			intent.putExtra("url", SoapHttpUtils.agreement_url + (CommonUtils.getLanguage(this).equals("en")?"en":"zh_hk"));
			startActivity(intent);
			break;
		case R.id.tv_set_aboutus:// 关于我们
			intent = new Intent(this, AboutUsActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_set_changepsw:// 修改密码
			intent = new Intent(this, ChangePswActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_set_logout:// 退出当前账号
			(new BAlertDialog(this, false)).setMessage(
					getResources().getString(R.string.logout_), false)
					.setYesButton(getResources().getString(R.string.ok), this, false)
					.setNoButton(getResources().getString(R.string.cancel), null).show();
			break;
		// Handles a click from the view with id R.id.ok; the logout dialog above is given this
		// activity as its yes-button listener, and its no button is given null.
		case R.id.ok:
			BaseApplication.getInstance().reLogin(this);
			break;
		default:
			break;
		}
	}
}
