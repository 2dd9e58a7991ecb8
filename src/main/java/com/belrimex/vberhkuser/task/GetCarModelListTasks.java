/*
 * Fetches the car models for one city from the "GetCarModelList" service and hands the list to
 * GetCarListCallBack. The city ID is the first execute argument, and the user's ResID and Token
 * come from LocalData's current user. The activity passed in must be a BaseActivity: its loading
 * dialog is shown before the call and dismissed after it, unless the activity is finishing.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.bean.CarTypeInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class GetCarModelListTasks extends
		AsyncTask<String, Void, DataResult<ArrayList<CarTypeInfo>>> {

	private Activity context;
	private GetCarListCallBack getCarListCallBack;

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		((BaseActivity) context).getlDialog().show();
	}

	@Override
	protected DataResult doInBackground(String... params) {

		// The anonymous TypeToken subclass keeps the full generic type, so the reply parses into
		// DataResult<ArrayList<CarTypeInfo>> rather than a raw DataResult.
		Type classtype = new TypeToken<DataResult<ArrayList<CarTypeInfo>>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		// params[0] is the city ID, so execute needs at least one argument.
		map.put("CityID", params[0]);
		return (DataResult) NetUtils.getData("GetCarModelList", classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult<ArrayList<CarTypeInfo>> result) {
		super.onPostExecute(result);
		if ((context.isFinishing()))
			return;

		((BaseActivity) context).getlDialog().dismiss();
		if (CommonUtils.disposeSoapDataException(result))
			return;

		String resCode = result.getResCode();
		// An OK code with null data is treated as a failure and only the server message is shown.
		if (resCode.equals(DataResult.RESULT_OK)&&result.getData()!=null) {
			
			// The callback is invoked without a null check, so the constructor must be given one.
			getCarListCallBack.CarListLoadOk(result.getData());
		} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
			// Unlike CommonTasks, this does not finish the current activity before re-login.
			BaseApplication.getInstance().reLogin(context);
			CustomToast.show(result.getMsg());
		} else {
			CustomToast.show(result.getMsg());
		}
	}

	public GetCarModelListTasks(Activity context,
			GetCarListCallBack getCarListCallBack) {
		super();
		this.context = context;
		this.getCarListCallBack = getCarListCallBack;
	}



	public interface GetCarListCallBack {
		public void CarListLoadOk(ArrayList<CarTypeInfo> carlist);
	}
}
