package com.belrimex.vberhkuser.app;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;

/**
 * 关于我们
 * Shows the application's name and version and the two service numbers; tapping a number offers
 * to call it.
 */
public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_us);
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.lb_aboutus));
		((TextView) findViewById(R.id.tv_about_name)).setText(getApplicationInfo()
				.loadLabel(getPackageManager()));
		try {
			// Shown as "V" plus versionName, as on the settings screen.
			((TextView) findViewById(R.id.tv_about_version)).setText("V"
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.tv_about_call1)).setText(getResources()
				.getString(R.string.call) + "：" + BaseConstants.ser_telephone);
		((TextView) findViewById(R.id.tv_about_call2)).setText(getResources()
				.getString(R.string.call) + "：" + BaseConstants.ser_telephone1);
		findViewById(R.id.tv_about_call1).setOnClickListener(this);
		findViewById(R.id.tv_about_call2).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_about_call1:
			callService(getResources().getString(R.string.call) + "?",
					BaseConstants.ser_telephone);
			break;
		case R.id.tv_about_call2:
			callService(getResources().getString(R.string.call) + "?",
					BaseConstants.ser_telephone1);
			break;
		default:
			break;
		}
	}
}
