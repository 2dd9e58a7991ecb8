/*
 * Adds a voucher by code. Tapping the OK button trims the entered code and, when it is non-empty,
 * getVoucher sends it with the stored ResID and Token to GetVoucherByCode through CommonTasks.
 * When CommonTasks delivers data, the activity sets result code 200 and finishes.
 */
package com.belrimex.vberhkuser.app;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.DriverLocationInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class BillGetActivity extends BaseActivity{

	
	private EditText et_bill_code;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_get);
		
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.bill_add));
		et_bill_code = (EditText) findViewById(R.id.et_bill_code);
		findViewById(R.id.btn_bill_ok).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Blank or whitespace-only input is ignored: no request is made and no message is
				// shown.
				if(et_bill_code.getText().toString().trim().length()>0){
					getVoucher(et_bill_code.getText().toString().trim());
				}
				
			}
		});
		
	}

	protected void getVoucher(String code) {
		
		Type classtype = new TypeToken<DataResult<DriverLocationInfo>>() {
		}.getType();
		//获取优惠卷地址
		String funcName = "GetVoucherByCode";
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID",LocalData.getInstance().getUserInfo().getResID());
		map.put("Token",LocalData.getInstance().getUserInfo().getToken());
		map.put("Code", code);
		new CommonTasks(true, this, funcName, classtype, map)
				.setCallBack(new CommonTasks.MyCallBack() {

					@Override
					public void onGetData(Object data) {
						// No intent is attached to the result; only the code 200 is returned
						// before the screen closes.
						BillGetActivity.this.setResult(200);
						BillGetActivity.this.finish();
					}
				}).execute();
	}

}
