/*
 * Collects a card's security code, expiry, phone and verification code, checks them in a fixed
 * order, then submits the card number, expiry and security code with the stored ResID and Token
 * through CommonTasks. onClick routes the two buttons. The code button starts a 60-second
 * countdown: a Timer counts down on a background thread, and each tick reaches the button through
 * handler. The confirm button runs validate and, when it passes, goToAdd.
 */
package com.belrimex.vberhkuser.app;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Second step of adding a bank card. It collects the security code, expiry, phone and verification
 * code, then adds the card and shows a success dialog.
 */
public class AddBankCardNextActivity extends BaseActivity implements View.OnClickListener{

	
	private Button btn_yzm;
	private EditText et_bank_cvn2; //cav2安全码
	private EditText et_bank_expiry;//有效期
	private EditText et_bank_phone; //手机号
	private EditText et_bank_yzm;
	
	private CheckBox cb_bank_agree;
	
	/**
	 * Trimmed field values captured by validate; goToAdd reads cvn2 and expiry from here, so it
	 * must run after a successful validate.
	 */
	private String cvn2 = "";
	private String expiry = "";
	private String phone = "";
	private String yzm = "";
	
	/**
	 * timer and timerTask are created fresh by each startCount; count holds the seconds left and
	 * is decremented on the timer thread.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private int count;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bankcard_next);
		
		setView();
		setListener();
		
	}
	private void setListener() {
		btn_yzm.setOnClickListener(this);
		findViewById(R.id.btn_bank_confirm).setOnClickListener(this);
	}
	private void setView() {
		setTitle(getResources().getString(R.string.title_activity_add_bank_card));
		setBack(null);
		btn_yzm = (Button) findViewById(R.id.btn_addbank_getyxm);
		et_bank_cvn2 = (EditText) findViewById(R.id.et_bank_cvn2);
		et_bank_expiry = (EditText) findViewById(R.id.et_bank_expiry);
		et_bank_phone = (EditText) findViewById(R.id.et_bank_phone);
		et_bank_yzm = (EditText) findViewById(R.id.et_bank_yzm);
		cb_bank_agree = (CheckBox) findViewById(R.id.cb_bank_agree);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_addbank_getyxm:
			// The button stays unclickable until the countdown message with value 0 re-enables it,
			// so taps during the countdown do not start a second timer.
			btn_yzm.setClickable(false);
			startCount();
			break;
		case R.id.btn_bank_confirm:
			if(validate()){
				goToAdd();
			}
			
			break;
		default:
			break;
		}
		
	}
	private void goToAdd() {
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		// The card number is not entered on this screen; it is read from the launching intent's
		// "cardNo" extra.
		map.put("CardNo", getIntent().getStringExtra("cardNo"));
		map.put("ExpirationDate", expiry);
		map.put("CVV", cvn2);
		new CommonTasks(true, this, "AddBraintreeCreditCard", classtype, map).setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				new BAlertDialog(AddBankCardNextActivity.this, true).setMessage(getResources().getString(R.string.toast_addsuccess), false).show();
			}
		}).execute();
	}
	/**
	 * Checks the fields in order and stops at the first failure, showing that field's hint as a
	 * toast. For example, a filled security code with an empty expiry shows hint_expiry and
	 * returns false. Returns true only when every field is filled, the phone passes checkPhoneNoHk
	 * and the agreement box is ticked.
	 */
	private boolean validate() {
		boolean flag = false;
		cvn2 = et_bank_cvn2.getText().toString().trim();
		expiry = et_bank_expiry.getText().toString().trim();
		phone = et_bank_phone.getText().toString().trim();
		yzm = et_bank_yzm.getText().toString().trim();
		if(cvn2.length() == 0){
			CustomToast.show(getResources().getString(R.string.hint_cvn2));
		}else		
		if(expiry.length() == 0 ){
			CustomToast.show(getResources().getString(R.string.hint_expiry));
		}else
		if(phone.length() == 0){
			CustomToast.show(getResources().getString(R.string.hint_bankphone));
		}else
		if(!CommonUtils.checkPhoneNoHk(phone)){
			CustomToast.show(getResources().getString(R.string.phonewrong));
		}else
		if(yzm.length() == 0){
			CustomToast.show(getResources().getString(R.string.inputyzm));
		}else
		if(!cb_bank_agree.isChecked()){
			CustomToast.show(getResources().getString(R.string.toast_agree));
		}else{
			flag = true;
		}
		
		return flag;
	}
	private void startCount() {
		count = 60;
		timer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				// With count starting at 60, the ticks send 60, 59, ... 0, which is 61 messages,
				// one per second from time zero. The next tick sees -1 and cancels the timer.
				if(count<0){
					timer.cancel();
				}else{
					Message  message = new Message();
					message.what = count;
					handler.sendMessage(message);
					count--;
				}
				
			}
		};
		timer.schedule(timerTask,0,1000);
	}
	/**
	 * Created with the activity on the UI thread, so messages posted from the timer thread are
	 * handled on the thread where views may be changed.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int count = msg.what;
			// Positive values show the seconds left; 0 restores the button label and makes it
			// clickable again.
			if(count>0){
				btn_yzm.setText(count+"");
			}else{
				btn_yzm.setText(getResources().getString(R.string.addbank_getyxm));
				btn_yzm.setClickable(true);
			}
		}
		
	};
}
