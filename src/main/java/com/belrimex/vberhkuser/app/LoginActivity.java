/*
 * Signs a user in with a Hong Kong phone number and password, then opens the main screen. setView
 * fills the fields from the saved account preferences; the login button runs validate and, when it
 * passes, gotoLogin sends a UserLogin request. On a non-null result loginOk stores the user in
 * LocalData and writes the account. If the remember box is ticked it also writes the
 * Base64-encoded password and the user as JSON, which the next setView reads back.
 */
package com.belrimex.vberhkuser.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.Base64;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.HashMap;

/** 登录页面 */
public class LoginActivity extends BaseActivity {

	private EditText et_log_phone, et_log_psw;
	private Intent intent;
	/**
	 * Set by validate and read later by gotoLogin and loginOk, so validate must run before either
	 * of them.
	 */
	private String phone, psw;
	private UserInfo userInfo;
	private CheckBox cb_log_remenber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_log);
		setView();
	}

	private void setView() {
		setBack(null);

		cb_log_remenber = (CheckBox) findViewById(R.id.cb_log_remenber);
		
		findViewById(R.id.tv_log_forget).setOnClickListener(clickListener);
		findViewById(R.id.btn_log).setOnClickListener(clickListener);
		findViewById(R.id.tv_log_contact).setOnClickListener(clickListener);

		et_log_phone = (EditText) findViewById(R.id.et_log_phone);
		// Prefills the last account that logged in, or leaves the field empty if none was saved.
		et_log_phone.setText(PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"account",""));
		
		et_log_psw = (EditText) findViewById(R.id.et_log_psw);
		et_log_psw.setTypeface(Typeface.DEFAULT);// 设置输入的点是不透明的
		
		String p = PreferencesUtils.getStringPreferences(BaseConstants.AccountManager_NAME,"psw", "");
		// An empty saved value means the remember box was unticked at the last login, because
		// loginOk then writes an empty string; the password field then stays blank.
		if(p.length()>0){
			try {
				et_log_psw.setText(new String(Base64.decodeBase64(p)));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		
		// Build.VERSION.SDK is the API level as a string; from Lollipop on the button gets a
		// ripple background.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP)
		findViewById(R.id.btn_log).setBackgroundResource(R.drawable.ripple_custom_button);
	}

	/** 输入验证 */
	@SuppressLint("ShowToast")
	private boolean validate() {
		// Checks run in order and only the first failure is shown: an empty account, then a number
		// that fails the Hong Kong phone check, then an empty password; trimming makes input of
		// only spaces count as empty.
		phone = et_log_phone.getText().toString().trim();
		psw = et_log_psw.getText().toString().trim();
		
		if (phone.length() == 0) {
			CustomToast.show(getResources().getString(R.string.hint_Account));
		} else if (!CommonUtils.checkPhoneNoHk(phone)) {
			CustomToast.show(getResources().getString(R.string.phonewrong));
		} else if (psw.length() == 0) {
			CustomToast.show(getResources().getString(R.string.hint_Password));
		} else
			return true;
		return false;
	}

	protected void gotoLogin() {
		Type classtype = new TypeToken<DataResult<UserInfo>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", phone);
		map.put("Password", psw);
		// The JPush registration id tells the server which device to push messages to.
		map.put("PushID", JPushInterface.getRegistrationID(this));
		map.put("PrivateKey", SoapHttpUtils.PrivateKey);
		// Any app language other than en is sent as zh_hk.
		if (CommonUtils.getLanguage(this).equals("en"))
			map.put("Language", "en");
		else
			map.put("Language", "zh_hk");

		new CommonTasks(true, this, "UserLogin", classtype, map).setCallBack(new CommonTasks.MyCallBack() {

			@Override
			public void onGetData(Object data) {
				// A null result leaves the user on this screen with the fields as typed.
				if (data != null)
					loginOk((UserInfo) data);
			}
		}).execute();
	}

	private void loginOk(UserInfo data) {
		userInfo = data;
		LocalData.getInstance().setUserInfo(userInfo);
		// The account is saved on every successful login; the password only when the remember box
		// is ticked, otherwise an empty string replaces any earlier one.
		PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "account", phone);
		try {
			PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME, "psw",
					cb_log_remenber.isChecked()?Base64.encodeBase64String(psw.getBytes()):"");
		} catch (UnsupportedEncodingException e2) 
		{e2.printStackTrace();}
		
		if(cb_log_remenber.isChecked()){
			PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,"LoginInfo",new Gson().toJson(userInfo));
		}
		
		// After 300 ms this screen closes and the main screen starts; LocalData must already hold
		// the user, since MainActivity reads it in onCreate.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				LoginActivity.this.finish();
				LoginActivity.this.startActivity(new Intent(LoginActivity.this, MainActivity.class));
			}
		}, 300);
	}

	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_log_forget:// 忘记密码
				intent = new Intent(LoginActivity.this, RegisterActivity.class);
				intent.putExtra("type", 11);
				startActivity(intent);
				break;
			case R.id.btn_log:// 登录
				if (validate()) {
					gotoLogin();
				}
				break;
			case R.id.tv_log_contact:// 关于我们
				intent = new Intent(LoginActivity.this, AboutUsActivity.class);
				startActivity(intent);
				break;
			}
		}
	};
}
