/*
 * First step of cancelling an order. It calls "OrderBeforeCancel" with the order ID, and on an OK
 * code shows the server's message in a confirm dialog whose yes button is this task. Clicking yes
 * starts OrderCancelTask for the same order. The order ID is saved in doInBackground so onClick
 * can reuse it after the dialog appears. The context must be a BaseActivity, for its loading
 * dialog.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.View;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.order.MyOrdersActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OrderBeforeCancelTask extends
	AsyncTask<String, Void, DataResult> implements View.OnClickListener {
	private Activity context;
	/**
	 * Set in doInBackground and read in onClick. The yes button only exists after onPostExecute,
	 * so the ID is always set by the time it is read.
	 */
	private String orderId;

	public OrderBeforeCancelTask(Activity context) {

		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((BaseActivity) context).getlDialog().show();
	}

	@Override
	protected DataResult doInBackground(String... params) {
		orderId = params[0];
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("OrderID", params[0]);
		return (DataResult) NetUtils.getData("OrderBeforeCancel", classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult result) {
		super.onPostExecute(result);
		if ((context.isFinishing()))
			return;

		((BaseActivity) context).getlDialog().dismiss();
		if (CommonUtils.disposeSoapDataException(result))
			return;

		String resCode = result.getResCode();
		if (resCode.equals(DataResult.RESULT_OK)) {
			// The static flag is raised before the dialog is shown, so it stays set even if the
			// user then declines.
			MyOrdersActivity.orderNeedRefresh = true;
			// The yes button's listener is this task; the no button has no listener and only
			// closes the dialog.
			new BAlertDialog(context, false)
					.setMessage(result.getMsg(),false)
					.setYesButton(
							context.getResources()
									.getString(R.string.ok), this,false)
					.setNoButton(
							context.getResources().getString(
									R.string.cancel), null).show();
		} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
			BaseApplication.getInstance().reLogin(context);
			CustomToast.show(result.getMsg());
		} else {
			CustomToast.show(result.getMsg());
		}
	}

	@Override
	public void onClick(View v) {
		// A new task is built for each click, because an AsyncTask instance can be executed only
		// once.
		new OrderCancelTask(context).execute(orderId);
	}

}
