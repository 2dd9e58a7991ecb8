/*
 * Asks "UserBeforeOrder" for a price quote before an order is placed and stores the returned
 * PriceInfo on the activity through BaseActivity.setPriceInfo. execute takes ten positional
 * strings, in this order: start area, end area, order type, end time, model ID, city ID, start
 * time, IsChooseSd, total time and voucher ID. Every parameter except the token is printed to
 * standard output before the request.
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
import com.belrimex.vberhkuser.bean.PriceInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class UserBeforeOrderTask extends
		AsyncTask<String, Void, DataResult<PriceInfo>> {
	private Activity context;
	private PriceInfo priceInfo;

	public UserBeforeOrderTask(Activity context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((BaseActivity) context).getlDialog().show();
	}

	@Override
	protected DataResult doInBackground(String... params) {

		Type classtype = new TypeToken<DataResult<PriceInfo>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("StartArea", params[0]);
		map.put("EndArea", params[1]);
		map.put("OrderType", params[2]);
		// EndTime is sent only for order type "2". Even so, params[3] must still be present,
		// because the later indexes are fixed. For example, order type "1" with ten arguments
		// omits EndTime, and ModelID still comes from params[4].
		if (params[2].equals("2")) {
			map.put("EndTime", params[3]);// 包车
		}
		
		map.put("ModelID", params[4]);
		map.put("CityID", params[5]);
		map.put("StartTime", params[6]);
		map.put("IsChooseSd", params[7]);
		map.put("TotalTime", params[8]);
		map.put("VouID", params[9]);
		for (Map.Entry<String, String> i : map.entrySet()) {
			// the session token is not written to the log
			if (!"Token".equals(i.getKey())) {
				System.out.println(i.getKey()+"-->"+i.getValue());
			}
		}
		
		return (DataResult) NetUtils.getData("UserBeforeOrder", classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult<PriceInfo> result) {
		super.onPostExecute(result);
		if ((context.isFinishing()))
			return;

		((BaseActivity) context).getlDialog().dismiss();
		if (CommonUtils.disposeSoapDataException(result))
			return;

		String resCode = result.getResCode();
		// An OK code with null data falls through to the last branch and only toasts the message.
		if (resCode.equals(DataResult.RESULT_OK)&&result.getData()!=null) {
			priceInfo = result.getData();
			((BaseActivity) context).setPriceInfo(priceInfo);
		} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
			// The message is toasted before re-login starts.
			CustomToast.show(result.getMsg());
			BaseApplication.getInstance().reLogin(context);

		} else {
			CustomToast.show(result.getMsg());
		}
	}
}
