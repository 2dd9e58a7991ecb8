/*
 * Shows the user's profile summary and a menu of account screens. Each onResume reloads the
 * profile through GetUserInfoByToken and the saved card count through an AsyncTask, so values
 * edited in a child screen appear on return. The profile callback merges the session fields from
 * LocalData into the fresh UserInfo, displays it, then stores it back in LocalData. Every request
 * here reads ResID and Token from LocalData.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.app.order.MyOrdersActivity;
import com.belrimex.vberhkuser.bean.CardInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class MyCenterActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Reused by each branch of onClick, so it holds only the last launched intent.
	 */
	private Intent intent;
	private UserInfo userInfo;
	private TextView tv_my_name;
	private TextView tv_my_phone;
	private TextView tv_my_cardcount;
	private TextView tv_my_billcount;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_center);
		setView();
		setListener();
	}

	private void setListener() {
		findViewById(R.id.rl_my_info).setOnClickListener(this);
		findViewById(R.id.ll_my_card).setOnClickListener(this);
		findViewById(R.id.ll_my_bill).setOnClickListener(this);
		findViewById(R.id.tv_my_order).setOnClickListener(this);
		findViewById(R.id.tv_my_invoice).setOnClickListener(this);
		findViewById(R.id.tv_my_request).setOnClickListener(this);
		findViewById(R.id.tv_my_feedback).setOnClickListener(this);
		findViewById(R.id.tv_my_set).setOnClickListener(this);
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.mycenter));
		tv_my_name = (TextView) findViewById(R.id.tv_my_name);
		tv_my_phone = (TextView) findViewById(R.id.tv_my_phone);
		tv_my_cardcount = (TextView) findViewById(R.id.tv_my_cardcount);
		tv_my_billcount = (TextView) findViewById(R.id.tv_my_billcount);
		// Ripple drawables need API 21 (Lollipop), so older devices keep the backgrounds set in
		// the layout.
		if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
			findViewById(R.id.ll_my_card).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.ll_my_bill).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_my_order).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_my_invoice).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_my_request).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_my_feedback).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_my_set).setBackgroundResource(R.drawable.ripple_menu);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_my_info:
			intent = new Intent(this, MyInfoActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_card:
			intent = new Intent(this, MyBankCardActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_my_bill:
			intent = new Intent(this, MyBillActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_my_order:
			intent = new Intent(this, MyOrdersActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_my_invoice:
			intent = new Intent(this, MyInvoiceActivity.class);
			startActivity(intent);
			break;
		// This entry opens no screen; it only shows a toast.
		case R.id.tv_my_request:
			CustomToast.show(getResources().getString(R.string.nofunction));
			break;
		case R.id.tv_my_feedback:
			intent = new Intent(this, FeedBackActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_my_set:
			intent = new Intent(this, SetActivity.class);
			startActivity(intent);
			break;
		}
	}
	
	public void setUserInfo(UserInfo userInfo){
		((TextView)findViewById(R.id.tv_my_name)).setText(userInfo.getNikeName());
		((TextView)findViewById(R.id.tv_my_phone)).setText(userInfo.getPhone());
		tv_my_billcount.setText(userInfo.getVouNum());
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Both loads also run on the first resume after onCreate, which is where the screen gets
		// its initial data.
		getUserInfo();
		new GetBraintreeCreditCardListTask().execute();
	}
	
	private void getUserInfo() {
		Type classtype = new TypeToken<DataResult<UserInfo>>(){}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("UserID", LocalData.getInstance().getUserInfo().getID());
		new CommonTasks(false,this, "GetUserInfoByToken", classtype,map).setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				if(data != null){
					userInfo = (UserInfo) data;
					// The response object replaces the stored UserInfo, so ResID, ID, Token and
					// Type are first copied from the current LocalData; later requests read ResID
					// and Token from it.
					userInfo.setResID(LocalData.getInstance().getUserInfo().getResID());
					userInfo.setID(LocalData.getInstance().getUserInfo().getID());
					userInfo.setToken(LocalData.getInstance().getUserInfo().getToken());
					userInfo.setType(LocalData.getInstance().getUserInfo().getType());
					setUserInfo(userInfo);
					LocalData.getInstance().setUserInfo(userInfo);
				}
			}
		}).execute();
	}
	
	/**
	 * Fetches the saved card list off the UI thread and writes its size into tv_my_cardcount,
	 * showing the base dialog while the request runs.
	 */
	class GetBraintreeCreditCardListTask extends AsyncTask<Void, Void,  DataResult<CardInfo>>{

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}
		
		@Override
		protected DataResult doInBackground(Void... params) {
			Type classtype = new TypeToken<DataResult<CardInfo>>(){}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			return (DataResult) NetUtils.getData("GetBraintreeCreditCardList", classtype, map, true);
		}
		
		@Override
		protected void onPostExecute( DataResult<CardInfo>result) {
			super.onPostExecute(result);
			// Once the activity is finishing, the result is ignored and the views are not touched.
			if (!isFinishing()) {
				getlDialog().dismiss();
				// When disposeSoapDataException returns true, the result is not examined further.
				// Otherwise the response code decides between showing the count and showing the
				// server message.
				if (!CommonUtils.disposeSoapDataException(result)) {
					String resCode = result.getResCode();
					if(resCode.equals(DataResult.RESULT_OK)){
						if(result.getData() != null)
							tv_my_cardcount.setText(""+result.getData().getList().size());
					}else{
						CustomToast.show(result.getMsg());
						// "01": session expired, log in again
						if(resCode.equals(DataResult.RESULT_TokenWrong)){
							BaseApplication.getInstance().reLogin(MyCenterActivity.this);
						}
					}
				}
			}
		}
	}
	
}
