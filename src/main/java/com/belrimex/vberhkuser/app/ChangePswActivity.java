/*
 * Changes the logged-in user's password. The button's onClick calls validate, which checks the
 * three fields in order and, if all pass, calls gotoChangePsw. gotoChangePsw sends the old and new
 * password with the stored ResID and Token through CommonTasks. On success, a dialog's OK button
 * hands control to the application's reLogin.
 */
package com.belrimex.vberhkuser.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class ChangePswActivity extends BaseActivity implements View.OnClickListener{

	private EditText et_change_old;
	private EditText et_change_new;
	private EditText et_change_rnew;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_psw);
		setview();
	}

	private void setview() {
		setBack(null);
		setTitle(getResources().getString(R.string.changepsw));
		et_change_old = (EditText) findViewById(R.id.et_change_old);
		et_change_new = (EditText) findViewById(R.id.et_change_new);
		et_change_rnew = (EditText) findViewById(R.id.et_change_rnew);
		findViewById(R.id.btn_changepsw).setOnClickListener(this);
		// Build.VERSION.SDK holds the API level as a string; the ripple background is applied on
		// API 21 (Lollipop) and above.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
			findViewById(R.id.btn_changepsw).setBackgroundResource(R.drawable.ripple_custom_button);
		}
	}

	/**
	 * Each check runs on trimmed text, and the first failure shows its toast and stops. The new
	 * password needs at least 6 characters, so "abc12" is rejected, and the repeat must equal it
	 * exactly. Only when every check passes is the request sent.
	 */
	public void validate() {
		if(et_change_old.getText().toString().trim().equals("")){
			CustomToast.show(getResources().getString(R.string.hint_oldpsw));
		}else if(et_change_new.getText().toString().trim().equals("")){
			CustomToast.show(getResources().getString(R.string.hint_Passwordnew));
		}else if(et_change_new.getText().toString().trim().length()<6){
			CustomToast.show(getResources().getString(R.string.hint_register_password));
		}else if(et_change_rnew.getText().toString().trim().length()==0){
			CustomToast.show(getResources().getString(R.string.hint_Passwordrnew));
		}else if(!et_change_new.getText().toString().trim().equals(et_change_rnew.getText().toString().trim())){
			CustomToast.show(getResources().getString(R.string.hint_Password_NotSame));
		}else{
			gotoChangePsw();
		}
	}

	private void gotoChangePsw() {
		Type classtype = new TypeToken<DataResult>() {}.getType();
		// 修改密码的地址
		String funcName = "UserModifyPwd";

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("OldPassword", et_change_old.getText().toString().trim());
		// The repeat field is sent; validate has already required it to equal the new-password
		// field.
		map.put("NewPassword", et_change_rnew.getText().toString().trim());

		new CommonTasks(true, this, funcName, classtype, map).setCallBack(
				new CommonTasks.MyCallBack() {

					@Override
					public void onGetData(Object data) {
						// The user leaves this dialog through its OK button, which passes this
						// activity to BaseApplication.reLogin.
						new BAlertDialog(ChangePswActivity.this, false).setMessage(
								getResources().getString(R.string.changepsw_sub), false).setYesButton(
										getResources().getString(R.string.ok), new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												BaseApplication.getInstance().reLogin(ChangePswActivity.this);
												
											}
										} , false).show();
						
					}
				}).execute();
		
	}

	@Override
	public void onClick(View v) {
		validate();
	}
}
