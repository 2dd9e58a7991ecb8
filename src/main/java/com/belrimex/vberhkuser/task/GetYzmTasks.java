/*
 * Requests a phone check code from "GetPhoneCheckCode" and runs a 60-second countdown on the given
 * button while the request is in flight. execute takes ResID and CodeType as its first two
 * arguments. The language sent is "en" when the app language is English and "zh_hk" otherwise. The
 * countdown Runnable and onPostExecute share the time field: onPostExecute stops the countdown
 * early by setting time to 0.
 */
package com.belrimex.vberhkuser.task;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Button;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.DataResult;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 获取验证码的网络任务
 */
public class GetYzmTasks extends AsyncTask<String, Void, DataResult>
{
	private Context context;
	private Button btn_yzm;
	/**
	 * Seconds left on the button. It is reset to 60 when the countdown ends.
	 */
	private int time=60;
	private Runnable countdown;

	public GetYzmTasks(Context context, Button button)
	{
		super();
		this.context=context;
		this.btn_yzm = button;
	}
	

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();

		// The button stays unclickable until the countdown finishes, which blocks repeat requests
		// in the meantime.
		btn_yzm.setClickable(false);
		countdown = new Runnable() {
			public void run() {
				// The first tick runs at once and turns 60 into 59, showing "59s". From 1 the
				// value drops to 0, which restores the button. From 0, set by onPostExecute, it
				// drops to -1, which also restores it.
				time--;
				if (time > 0) {
					btn_yzm.setText(time+"s");
					btn_yzm.postDelayed(this, 1000);
				} else {
					time=60;
					btn_yzm.removeCallbacks(countdown);
					btn_yzm.setClickable(true);
					btn_yzm.setText(context.getResources().getString(R.string.getyzm));
				}
			}
		};
		// post runs the first tick on the UI thread, and each tick reschedules itself one second
		// later.
		btn_yzm.post(countdown);
	}

	@Override
	protected DataResult doInBackground(String... params)
	{

		Type classtype = new TypeToken<DataResult>()
		{
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", params[0]);
		map.put("CodeType", params[1]);
		map.put("PrivateKey", SoapHttpUtils.PrivateKey);
		if (CommonUtils.getLanguage(context).equals("en")) {
			map.put("Language", "en");
		}else{
			map.put("Language", "zh_hk");
		}
		return (DataResult) NetUtils.getData("GetPhoneCheckCode", classtype, map,true);

	}

	@Override
	protected void onPostExecute(DataResult result)
	{
		super.onPostExecute(result);
		if ((((BaseActivity) context).isFinishing()))
			return;

		// On a failed or missing result, the next tick resets the button instead of counting on.
		if (CommonUtils.disposeSoapDataException(result))
			time=0;
		else
		{
			//设置验证码之后 进行提示和获取新的验证码操作
			CustomToast.show(result.getMsg());
			String resCode = result.getResCode();
			if (resCode.equals(DataResult.RESULT_TokenWrong))
			{
				
				// 获取验证码时 token过期处理
				BaseApplication.getInstance().reLogin(context);
			}
			else if (resCode.equals(DataResult.RESULT_OK))
			{

			}
			//结束倒计时
			else
			{
				// Any code other than OK or token-wrong ends the countdown. An OK or token-wrong
				// code leaves it running.
				time=0;
			}
		}

	}

}
