/*
 * Runs the invoice request form. On open it fetches the user's record through "GetUserInfoByToken"
 * and shows the invoiceable amount in the money field's hint. The submit button validates the form
 * fields in a fixed order, showing the first problem as a toast, and then posts everything to
 * "UserInvoiceOrder". The success callback sets result code 200 and closes the screen.
 */
package com.belrimex.vberhkuser.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class InvoicingActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_invoicing_money;
	private EditText et_invoicing_title;
	private EditText et_invoicing_orderno;
	private EditText et_invoicing_mailadrs;
	private EditText et_invoicing_postcode;
	private EditText et_invoicing_addressee;
	private EditText et_invoicing_addresseetel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoicing);
		setView();
		getUserInfoForMoney();
	}

	private void getUserInfoForMoney() {
		Type classtype = new TypeToken<DataResult<UserInfo>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		// The user's own ID comes from the stored login info, so the lookup needs an active
		// session.
		map.put("UserID", LocalData.getInstance().getUserInfo().getID());
		new CommonTasks(true, this, "GetUserInfoByToken", classtype, map)
				.setCallBack(new CommonTasks.MyCallBack() {

					@Override
					public void onGetData(Object data) {
						if (data != null) {
							// The hint is the prompt text plus the amount plus the yuan suffix;
							// for example, an amount of 500 gives the prompt followed by "500" and
							// the yuan string.
							et_invoicing_money
									.setHint(getResources().getString(
											R.string.hint_invoise_money)
											+ ((UserInfo) data)
													.getInvoiceAmount()
											+ getResources().getString(
													R.string.yuan));
						}
					}
				}).execute();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.i_invoiceing));
		findViewById(R.id.btn_invoicing).setOnClickListener(this);
		et_invoicing_money = (EditText) findViewById(R.id.et_invoicing_money);
		et_invoicing_title = (EditText) findViewById(R.id.et_invoicing_title);
		et_invoicing_orderno = (EditText) findViewById(R.id.et_invoicing_orderno);
		et_invoicing_mailadrs = (EditText) findViewById(R.id.et_invoicing_mailadrs);
		et_invoicing_postcode = (EditText) findViewById(R.id.et_invoicing_postcode);
		et_invoicing_addressee = (EditText) findViewById(R.id.et_invoicing_addressee);
		et_invoicing_addresseetel = (EditText) findViewById(R.id.et_invoicing_addresseetel);
		// The SDK string is parsed as an integer, so the ripple background is only applied on API
		// 21 and above.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_invoicing).setBackgroundResource(R.drawable.ripple_custom_button);
		}
	}

	@Override
	public void onClick(View v) {
		// Only the submit button registers this listener, so the clicked view is not checked.
		String money = et_invoicing_money.getText().toString().trim();
		String title = et_invoicing_title.getText().toString().trim();
		// The order number is optional: it is never validated and is sent even when empty.
		String orderId = et_invoicing_orderno.getText().toString().trim();
		String mailadrs = et_invoicing_mailadrs.getText().toString().trim();
		String postcode = et_invoicing_postcode.getText().toString().trim();
		String addressee = et_invoicing_addressee.getText().toString().trim();
		String addresseetel = et_invoicing_addresseetel.getText().toString()
				.trim();
		// Fields are checked in this order, and only the first failing check is reported.
		if (money.length() == 0) {
			CustomToast.show(getResources().getString(
					R.string.hint_invoise_money));
		} else if (title.length() == 0) {
			CustomToast.show(getResources()
					.getString(R.string.hint_invoise_title));
		} else if (mailadrs.length() == 0) {
			CustomToast
					.show(getResources().getString(R.string.hint_mail_adrs));
		} else if (postcode.length() == 0) {
			CustomToast.show(getResources().getString(R.string.hint_postcode));
		} else if (addressee.length() == 0) {
			CustomToast.show(getResources().getString(R.string.hint_addressee));
		} else if (addresseetel.length() == 0) {
			CustomToast.show(getResources().getString(
					R.string.hint_addressee_tel));
		} else if (!CommonUtils.checkPhoneNoHk(addresseetel)) {
			CustomToast.show(getResources().getString(R.string.phonewrong));
		} else {
			// Field values reach the request already trimmed.
			invoiceing(money, title, orderId, mailadrs, postcode, addressee,
					addresseetel);
		}
	}

	private void invoiceing(String money, String title, String orderId,
			String mailadrs, String postcode, String addressee,
			String addresseetel) {
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("Amount", money);
		map.put("InvoiceTitle", title);
		map.put("OrderID", orderId);
		map.put("MailAddr", mailadrs);
		map.put("MailCode", postcode);
		map.put("LinkMan", addressee);
		map.put("TelePhone", addresseetel);
		new CommonTasks(true, this, "UserInvoiceOrder", classtype, map)
				.setCallBack(new CommonTasks.MyCallBack() {

					@Override
					public void onGetData(Object data) {
						// Code 200 is set without any data, so callers can only rely on the code
						// itself.
						setResult(200);
						finish();
					}
				}).showSuccessToast().execute();

	}

}
