/*
 * Edits the user's nickname, phone, email and sex. The form is filled from LocalData when the
 * screen is created. On save, clickOk validates the fields and updateUserInfo posts them as
 * UserInfoModify. Its callback writes the values into the held UserInfo, stores it in LocalData,
 * rewrites saved login info as JSON in preferences when some exists, and then closes the screen.
 */
package com.belrimex.vberhkuser.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MyInfoActivity extends BaseActivity{
	private UserInfo userInfo;
	private EditText et_myinfo_nickname;
	private EditText et_myinfo_phone;
	private EditText et_myinfo_email;
	private RadioGroup rg_sex;
	private RadioButton rb_myinfo_man;
	private RadioButton rb_myinfo_women;
	
	/**
	 * Set to 1 by the man button and 0 by the women button. It stays 2 when the stored sex is
	 * neither "0" nor "1", and 2 is then sent as Sex.
	 */
	private int sex = 2;
	/**
	 * These hold the trimmed inputs from clickOk so that the callback in updateUserInfo stores the
	 * same values it sent.
	 */
	private String name = "";
	private String phone="";
	private String email="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_info);
		setView();
		// This must run after setView. rg_sex.check fires the listener registered there, so sex ends
		// up matching the stored value.
		setUserInfo();
	}
	
	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.title_activity_my_info));
		
		et_myinfo_nickname = (EditText) findViewById(R.id.et_myinfo_nickname);
		et_myinfo_email = (EditText) findViewById(R.id.et_myinfo_email);
		et_myinfo_phone = (EditText) findViewById(R.id.et_myinfo_phone);
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
			findViewById(R.id.btn_myinfo).setBackgroundResource(R.drawable.ripple_custom_button);
		}
		rg_sex = (RadioGroup) findViewById(R.id.rg_sex);
		rg_sex.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_myinfo_man:
					sex = 1;
					break;
				case R.id.rb_myinfo_women:
					sex = 0;
					break;
				}
			}
		});
		
		findViewById(R.id.btn_myinfo).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				clickOk();
			}
		});
	}

	 private void clickOk() {  
		 name = et_myinfo_nickname.getText().toString().trim();
		 phone = et_myinfo_phone.getText().toString().trim();
		 email = et_myinfo_email.getText().toString().trim();
		 // An empty phone or email skips its check and is sent as an empty string. A non-empty
		 // value that fails shows a toast and sends nothing; the phone is checked before the
		 // email.
		 if(phone.length()>0 && !CommonUtils.checkPhoneNoHk(phone)){
			 CustomToast.show(getResources().getString(R.string.phonewrong));
		 }else if(email.length() > 0 &&  !CommonUtils.checkEmail(email)){
			 CustomToast.show(getResources().getString(R.string.toast_emailwrong));
		 }else{
			 updateUserInfo();
		 }
	 }
	 
	public void setUserInfo(){
		userInfo = LocalData.getInstance().getUserInfo();
		et_myinfo_nickname.setText(userInfo.getNikeName());
		et_myinfo_phone.setText(userInfo.getPhone());
		et_myinfo_email.setText(userInfo.getEmail());
		if(userInfo.getSex().equals("0")){
			rg_sex.check(R.id.rb_myinfo_women);
		}else if(userInfo.getSex().equals("1")){
			rg_sex.check(R.id.rb_myinfo_man);
		}
	}
	
	private void updateUserInfo() {
		Type classtype = new TypeToken<DataResult>(){}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("NikeName", name);
		map.put("Sex", ""+sex);
		map.put("Phone", phone);
		map.put("Email", email);
		new CommonTasks(true,MyInfoActivity.this, "UserInfoModify", classtype,map).setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				// The callback does not inspect data. It copies the submitted values into
				// userInfo, the object taken from LocalData in setUserInfo.
				userInfo.setNikeName(name);
				userInfo.setPhone(phone);
				userInfo.setEmail(email);
				userInfo.setSex(""+sex);
				LocalData.getInstance().setUserInfo(userInfo);
				// Only refresh the saved login info if one was stored
				if(PreferencesUtils.
						getStringPreferences(BaseConstants.AccountManager_NAME, "LoginInfo","").length()>0){
							PreferencesUtils.setStringPreferences(BaseConstants.AccountManager_NAME,
									"LoginInfo", new Gson().toJson(userInfo));
						}
				finish();
			}
		}).showSuccessToast().execute();
	}
	
}
