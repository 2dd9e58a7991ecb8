/*
 * Runs two flows from one form, chosen by the int extra "type": 10 registers an account and 11
 * resets the password, and a missing extra means 10. setView adjusts the title, hints and visible
 * rows for the mode. The code button sends the phone number and mode to GetYzmTasks. The submit
 * button runs check() and then either the UserRegister call through CommonTasks or
 * UserForgetPwdTask. check() fills the phone, yzm and psw fields that both requests read, so it
 * must pass first. Registration also needs the agreement checkbox and opens the login screen on
 * success; the reset task closes the screen when the server answers RESULT_OK.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.belrimex.vberhkuser.task.GetYzmTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

/**
 * 注册/忘记密码界面
 * 
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Screen mode read from the intent: 10 registers, 11 resets the password; any other value
	 * keeps the inflated layout, and submit does nothing after validation.
	 */
	private int type = 10;
	private Button btn_register_yzm, btn_register;
	private LinearLayout ll_register_tjm, ll_register_zcxy;
	private EditText et_register_phone, et_register_yzm, et_register_psw, et_register_rpsw, et_register_tjm;
	private TextView tv_register_zcxy;
	private Intent intent;
	private CheckBox cb_register_zcxy;
	/**
	 * Mirrors the agreement checkbox; it starts true, and only registration (type 10) reads it.
	 */
	boolean ischecked = true;
	private UserInfo userInfo;
	/**
	 * Filled by check() (phone also by getYzm) and read by gotoRegister and UserForgetPwdTask.
	 */
	private String phone = "", yzm = "", psw = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		setView();
		setListener();
	}

	private void setView() {
		setBack(null);
		et_register_phone = (EditText) findViewById(R.id.et_register_phone);
		et_register_yzm = (EditText) findViewById(R.id.et_register_yzm);
		et_register_psw = (EditText) findViewById(R.id.et_register_psw);
		et_register_rpsw = (EditText) findViewById(R.id.et_register_rpsw);
		et_register_tjm = (EditText) findViewById(R.id.et_register_tjm);
		et_register_rpsw.setTypeface(Typeface.DEFAULT);
		et_register_psw.setTypeface(Typeface.DEFAULT);
		btn_register_yzm = (Button) findViewById(R.id.btn_register_yzm);
		btn_register = (Button) findViewById(R.id.btn_register);
		ll_register_tjm = (LinearLayout) findViewById(R.id.ll_register_tjm);
		ll_register_zcxy = (LinearLayout) findViewById(R.id.ll_register_zcxy);
		tv_register_zcxy = (TextView) findViewById(R.id.tv_register_zcxy);
		cb_register_zcxy = (CheckBox) findViewById(R.id.cb_register_zcxy);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_register).setBackgroundResource(
					R.drawable.ripple_custom_button);
		}

		type = getIntent().getIntExtra("type", 10);
		switch (type) {
		case 10:// 注册
			setTitle(getResources().getString(R.string.register));
			ll_register_zcxy.setVisibility(View.VISIBLE);
			ll_register_tjm.setVisibility(View.VISIBLE);
			break;
		case 11:// 忘记密码
			setTitle(getResources().getString(R.string.forgetpsw));
			// Reset mode hides the agreement and referral-code rows and relabels both password
			// fields as the new password.
			ll_register_zcxy.setVisibility(View.GONE);
			ll_register_tjm.setVisibility(View.GONE);
			et_register_psw.setHint(getResources().getString(
					R.string.hint_Passwordnew));
			et_register_rpsw.setHint(getResources().getString(
					R.string.hint_Passwordrnew));
			btn_register.setText(getResources().getString(R.string.ok));
			break;
		default:
			break;
		}

		cb_register_zcxy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					ischecked = true;
				} else {
					ischecked = false;
				}
			}
		});
	}

	private void setListener() {
		btn_register_yzm.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_register_zcxy.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_register_yzm:
			getYzm();
			break;
		case R.id.tv_register_zcxy:// 注册协议
			intent = new Intent(this, WebActivity.class);
			intent.putExtra("title", getResources().getString(R.string.agreement));
			// The agreement URL ends in "en" for English and "zh_hk" for any other language.
			intent.putExtra("url", SoapHttpUtils.agreement_url + (CommonUtils.getLanguage(this).equals("en") ? "en" : "zh_hk"));
			startActivity(intent);
			break;
		case R.id.btn_register:// 注册/忘记密码
			if (check()) {
				switch (type) {
				case 10:// 注册
					if (ischecked) {
						gotoRegister();
					} else {
						CustomToast.show(getResources().getString(R.string.registerxy1));
					}
					break;
				case 11:// 忘记密码
					// Password reset skips the agreement check.
					new UserForgetPwdTask().execute();
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	private void gotoRegister() {
		String method = "UserRegister";
		// The reply is parsed as a bare DataResult; the callback ignores its data and only acts on
		// success.
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", phone);
		map.put("PhoneCode", yzm);
		map.put("Password", psw);
		// The referral code is optional and is sent trimmed, possibly empty.
		map.put("ReferCode", et_register_tjm.getText().toString().trim());
		map.put("PrivateKey", SoapHttpUtils.PrivateKey);
		if (CommonUtils.getLanguage(this).equals("en")) {
			map.put("Language", "en");
		} else {
			map.put("Language", "zh_hk");
		}
		// On success the callback opens the login screen and finishes this one; showSuccessToast
		// is set on the task before execute.
		new CommonTasks(true, this, method, classtype, map).setCallBack(
				new CommonTasks.MyCallBack() {
					@Override
					public void onGetData(Object data) {
						startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
						finish();
					}
				}).showSuccessToast().execute();
	}

	/**
	 * 获取验证码
	 * */
	private void getYzm() {
		phone = et_register_phone.getText().toString().trim();
		if (phone.length() == 0) {
			CustomToast.show(getResources().getString(R.string.hint_Account));
		} else if (!CommonUtils.checkPhoneNoHk(phone)) {
			CustomToast.show(getResources().getString(R.string.phonewrong));
		} else {
			// The mode is sent as the string "10" or "11" along with the phone number.
			new GetYzmTasks(this, btn_register_yzm).execute(phone, type + "");
		}
	}

	/**
	 * 验证输入的注册信息的完整性、合理性
	 * 
	 * @return boolean
	 */
	private boolean check() {
		// Checks run in order and stop at the first failure with a toast: empty phone, phone
		// failing checkPhoneNoHk, empty code, empty password, password under 6 characters after
		// trimming (for example "ab12c" fails), empty confirmation, then mismatch.
		phone = et_register_phone.getText().toString().trim();
		yzm = et_register_yzm.getText().toString().trim();
		if (phone.length() == 0) {
			CustomToast.show(getResources().getString(R.string.hint_Account));
		} else if (!CommonUtils.checkPhoneNoHk(phone)) {
			CustomToast.show(getResources().getString(R.string.phonewrong));
		} else if (yzm.equals("")) {
			CustomToast.show(getResources().getString(R.string.inputyzm));
		} else if (et_register_psw.getText().toString().trim().equals("")) {
			CustomToast.show(getResources().getString(R.string.hint_Password));
		} else if (et_register_psw.getText().toString().trim().length() < 6) {
			CustomToast.show(getResources().getString(R.string.hint_register_password));
		} else if ((et_register_rpsw.getText().toString().trim()).equals("")) {
			CustomToast.show(getResources().getString(R.string.hint_Passwordr));
		} else if (!(et_register_psw.getText().toString().trim())
				.equals(et_register_rpsw.getText().toString().trim())) {
			CustomToast
					.show(getResources().getString(R.string.hint_Password_NotSame));
		} else {
			// psw is assigned only after every check passes, so when true is returned it holds the
			// trimmed, confirmed password.
			psw = et_register_psw.getText().toString().trim();
			return true;
		}
		return false;
	}

	class UserForgetPwdTask extends AsyncTask<Void, Void, DataResult> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@Override
		protected DataResult doInBackground(Void... arg0) {
			String method = "UserForgetPwd";
			@SuppressWarnings("unchecked")
			Type classtype = new TypeToken<DataResult>() {
			}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ResID", phone);
			map.put("PhoneCode", yzm);
			map.put("Password", psw);
			// The same new password is sent under both Password and NewPassword.
			map.put("NewPassword", psw);
			map.put("PrivateKey", SoapHttpUtils.PrivateKey);
			for (Map.Entry<String, String> i : map.entrySet()) {
				// 密码和密钥不输出明文
				boolean secret = i.getKey().equals("Password") || i.getKey().equals("NewPassword")
						|| i.getKey().equals("PrivateKey");
				// Each parameter is printed to standard output as key-->value.
				System.out.println(i.getKey() + "-->" + (secret ? "***" : i.getValue()));
			}
			// Runs on the background thread, so the blocking NetUtils call stays off the UI
			// thread.
			return (DataResult) NetUtils.getData(method, classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult result) {
			super.onPostExecute(result);
			// Skips the dialog and result handling if the activity is already closing.
			if (!isFinishing()) {
				getlDialog().dismiss();
				// When disposeSoapDataException returns true the result is not read further;
				// otherwise the server message is toasted, and the screen closes only on
				// RESULT_OK.
				if (!CommonUtils.disposeSoapDataException(result)) {
					String resCode = result.getResCode();
					CustomToast.show(result.getMsg());
					if (resCode.equals(DataResult.RESULT_OK)) {
						finish();
					}
				}
			}
		}
	}
}
