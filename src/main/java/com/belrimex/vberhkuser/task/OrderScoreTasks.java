/*
 * Submits a score for an order to "OrderScore", with the order ID and the score as the first two
 * execute arguments. On success it calls ScoreCallBack.scoreOk, and the callback may be null.
 * MainActivity.openOrder is cleared for every result. A token-wrong code starts re-login.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.app.MainActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class OrderScoreTasks extends AsyncTask<String, Void, DataResult> {
	private Activity context;
	private ScoreCallBack scoreCallBack;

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
		map.put("OrderID", params[0]);
		// The score is sent exactly as the caller passed it, with no parsing or range check here.
		map.put("Score", params[1]);
		return (DataResult) NetUtils.getData("OrderScore", classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult result) {
		super.onPostExecute(result);
		// Cleared before the finishing and exception checks, so the clearing also happens when the
		// activity is closing or the request failed.
		MainActivity.openOrder="";
		
		if ((context.isFinishing()))
			return;

		((BaseActivity) context).getlDialog().dismiss();
		if (CommonUtils.disposeSoapDataException(result))
			return;
		String resCode = result.getResCode();
		// The message is shown for any result code that gets this far; scoreOk runs only on "00".
		CustomToast.show(result.getMsg());
		// With a null callback, an OK result only shows the toast.
		if (resCode.equals(DataResult.RESULT_OK) && scoreCallBack!=null) {
			scoreCallBack.scoreOk();
		} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
			BaseApplication.getInstance().reLogin(context);
		}

	}

	public OrderScoreTasks(Activity context, ScoreCallBack scoreCallBack) {
		super();
		this.context = context;
		this.scoreCallBack = scoreCallBack;
	}



	public interface ScoreCallBack {
		public void scoreOk();
	}
}
