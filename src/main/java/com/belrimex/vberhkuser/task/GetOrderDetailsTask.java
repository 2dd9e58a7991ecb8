/*
 * Loads one order's details from "GetOrderDetails" and passes the parsed OrderInfo to
 * OrderDtCallBack. The order ID is the first execute argument, and the current user's ResID and
 * Token are sent with it. The context must be a BaseActivity, because it is cast to show and
 * dismiss the loading dialog and to check isFinishing. Token-wrong codes start re-login. Other
 * failures, including an OK code with no data, show the server message.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.OrderInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class GetOrderDetailsTask extends
		AsyncTask<String, Void, DataResult<OrderInfo>> {
	private Context context;
	private OrderDtCallBack orderDtCallBack;

	public GetOrderDetailsTask(Context context, OrderDtCallBack orderDtCallBack) {
		this.context = context;
		this.orderDtCallBack = orderDtCallBack;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((BaseActivity) context).getlDialog().show();
	}

	@Override
	protected DataResult doInBackground(String... params) {

		// The TypeToken subclass keeps the OrderInfo type argument, so getData can build a typed
		// DataResult.
		Type classtype = new TypeToken<DataResult<OrderInfo>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("OrderID", params[0]);
		return (DataResult) NetUtils.getData("GetOrderDetails", classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult<OrderInfo> result) {
		super.onPostExecute(result);
		// For an activity that is finishing, nothing is shown or called back.
		if ((((Activity) context).isFinishing()))
			return;

		((BaseActivity) context).getlDialog().dismiss();
		if (CommonUtils.disposeSoapDataException(result))
			return;

		String resCode = result.getResCode();
		if (resCode.equals(DataResult.RESULT_OK) && result.getData() != null) {
			// The callback is called without a null check, so the constructor must be given a
			// non-null one.
			orderDtCallBack.onGetOrderDt(result.getData());

		} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
			BaseApplication.getInstance().reLogin(context);
			CustomToast.show(result.getMsg());
		} else {
			CustomToast.show(result.getMsg());
		}

	}

	public interface OrderDtCallBack {
		public void onGetOrderDt(OrderInfo order);
	}
}
