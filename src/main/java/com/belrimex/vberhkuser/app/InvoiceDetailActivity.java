/*
 * Loads one invoice by the "id" extra through the "GetInvoiceInfoByID" service and fills six text
 * views with its amount, title, mailing details and recipient. The request starts in onCreate
 * right after the title and back button are set up.
 */
package com.belrimex.vberhkuser.app;

import android.os.Bundle;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.InvoiceInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class InvoiceDetailActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invoice_detail);
		setView();
		getInvoiceInfo();
	}

	private void getInvoiceInfo() {
		Type classtype = new TypeToken<DataResult<InvoiceInfo>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		// The caller must put the invoice ID under the "id" extra.
		map.put("ID", getIntent().getStringExtra("id"));
		new CommonTasks(true, this, "GetInvoiceInfoByID", classtype, map)
				.setCallBack(new CommonTasks.MyCallBack() {

					@Override
					public void onGetData(Object data) {
						// If no invoice comes back, the views keep their layout defaults.
						if (data != null) {
							setData((InvoiceInfo) data);
						}
					}
				}).execute();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.invoise_detail));
	}

	/**
	 * The amount is shown with the currency suffix appended; for example, an amount of 100 is
	 * displayed as "100" followed by the yuan string.
	 */
	public void setData(InvoiceInfo info) {
		((TextView) findViewById(R.id.tv_invoicedt_money)).setText(info
				.getInvoiceAmount()
				+ getResources().getString(R.string.yuan));
		((TextView) findViewById(R.id.tv_invoicedt_title)).setText(info
				.getInvoiceTitle());
		((TextView) findViewById(R.id.tv_invoicedt_mailadrs)).setText(info
				.getMailAddr());
		((TextView) findViewById(R.id.tv_invoicedt_postcode)).setText(info
				.getMailCode());
		((TextView) findViewById(R.id.tv_invoicedt_addressee)).setText(info
				.getRecipientMan());
		((TextView) findViewById(R.id.tv_invoicedt_addresseetel)).setText(info
				.getTelePhone());
	}
}
