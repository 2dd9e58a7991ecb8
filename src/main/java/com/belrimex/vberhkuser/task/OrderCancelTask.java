/*
 * Second step of cancelling an order, started from OrderBeforeCancelTask's confirm dialog. It
 * calls "OrderCancel" with the order ID and the current user's ResID and Token. On an OK code, the
 * activity finishes with result code 200 so whoever started it can see the cancel in
 * onActivityResult. A token-wrong code starts re-login.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

class OrderCancelTask extends
		AsyncTask<String, Void, DataResult> {
	private Activity context;

	public OrderCancelTask(Activity context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((BaseActivity) context).getlDialog().show();
	}

	@Override
	protected DataResult doInBackground(String... params) {

		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("OrderID",params[0]);
		return (DataResult) NetUtils.getData("OrderCancel", classtype, map,true);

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
		// The message is toasted before the branch, so it appears for success, token-wrong and
		// every other code.
		CustomToast.show(result.getMsg());
		if (resCode.equals(DataResult.RESULT_OK)) {
			// setResult comes before finish so that the 200 is delivered to the caller.
			context.setResult(200);
			context.finish();
		} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
			BaseApplication.getInstance().reLogin(context);
		}
	}
}
