/*
 * Posts a map of string parameters to a named service through NetUtils.getData, parses the reply
 * into the given Type, and handles the result on the UI thread. The setters (setSrl,
 * tokenDontCare, showSuccessToast, setCallBack) return the same instance so they can be chained,
 * and they must be called before execute because onPostExecute reads what they set. The context
 * must be a BaseActivity: onPostExecute always casts it to check isFinishing and to reach its
 * loading dialog. An OK code passes the data to the callback. A token-wrong code finishes the
 * activity and starts re-login unless tokenDontCare was called. Any other code toasts the server
 * message.
 */
package com.belrimex.vberhkuser.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.widget.SwipeRefreshLayout;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.bean.DataResult;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class CommonTasks extends AsyncTask<Void, Void, DataResult<?>> {
	private Context context;
	private String url;
	private Type classtype;
	private HashMap<String, String> map;
	/**
	 * When true, onPreExecute shows the activity's loading dialog before the request starts.
	 */
	private Boolean showLoading;
	private Boolean showSuccessToast = false;
	/**
	 * Cleared by tokenDontCare, so a token-wrong code then drops into the last branch and only
	 * toasts the message.
	 */
	private Boolean careToken = true;
	private MyCallBack myCallBack;
	/**
	 * Optional; when set, its refresh spinner is stopped as soon as the reply arrives.
	 */
	private SwipeRefreshLayout srl;
	
	public CommonTasks(Boolean showLoading, Context context,String url, Type classtype,
			HashMap<String, String> map) {
		super();
		this.context = context;
		this.url = url;
		this.classtype = classtype;
		this.showLoading=showLoading;
		this.map = map;
	}

	public CommonTasks setSrl(SwipeRefreshLayout srl) {
		this.srl = srl;
		return this;
	}

	public CommonTasks tokenDontCare(){
		careToken = false;
		return this;
	}
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if(showLoading)
			((BaseActivity) context).getlDialog().show();
	}

	
	
	@Override
	protected DataResult<?> doInBackground(Void... params) {
		for (Map.Entry<String, String> i : map.entrySet()) {
		}
		// The reply is parsed into classtype, so classtype has to describe a DataResult type for
		// this cast to hold.
		return (DataResult<?>) NetUtils.getData(url, classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult<?> result) {
		super.onPostExecute(result);
		// For an activity that is finishing, the dialog, spinner, toast and callback are all
		// skipped.
		if ((((BaseActivity) context).isFinishing()))
			return;

		((BaseActivity) context).getlDialog().dismiss();
		if(srl!=null){
			srl.setRefreshing(false);
		}
		// When this returns true, the result counts as already handled and nothing below runs.
		if (CommonUtils.disposeSoapDataException(result))
			return;

		String resCode = result.getResCode();
		if (resCode.equals(DataResult.RESULT_OK)) {
			if(showSuccessToast){
				CustomToast.show(result.getMsg());
			}
			if(myCallBack != null){
				myCallBack.onGetData(result.getData());
			}
		}else if(careToken && resCode.equals(DataResult.RESULT_TokenWrong)){
			((BaseActivity) context).finish();
			// By this point the current activity has already been told to finish, and its context
			// is then used to start re-login.
			BaseApplication.getInstance().reLogin(context);
			CustomToast.show(result.getMsg());
		} else{
			CustomToast.show(result.getMsg());
		}
	}
	
	public CommonTasks showSuccessToast(){
		showSuccessToast = true;
		return this;
	}
	
	public CommonTasks setCallBack(MyCallBack myCallBack) {
		this.myCallBack = myCallBack;
		return this;
	}

	public interface MyCallBack{
		public void onGetData(Object object);
	}
}
