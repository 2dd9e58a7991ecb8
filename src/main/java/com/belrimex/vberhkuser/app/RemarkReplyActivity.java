/*
 * Shows an order's remark and, on request, the list of replies to it. setView reads the "orderId",
 * "remark" and "reply" extras. A non-empty remark reveals the remark row. A "reply" value of "1"
 * starts GetOrderReplyTask, which sends the user's ResID and Token with the order ID to
 * GetOrderReply in the background. setDriverReply binds a successful, non-empty reply list to the
 * list view. Otherwise the server message is shown, and a token error also calls reLogin.
 */
package com.belrimex.vberhkuser.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.ReplyInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class RemarkReplyActivity extends BaseActivity {

	private String orderId;// 点击的订单的ID
	private ListView lv_driver_reply;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remark_reply);
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.remark_reply));
		orderId = getIntent().getStringExtra("orderId");
		// Both the "remark" and "reply" extras are used without a null check, so callers must
		// supply them.
		if(getIntent().getStringExtra("remark").length() > 0) {
			findViewById(R.id.ll_rr_remark).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.tv_rr_remark)).setText(getIntent().getStringExtra("remark"));
		}
		if(getIntent().getStringExtra("reply").equals("1")) {
			new GetOrderReplyTask().execute();
		}
	}
	
	/**
	 * 设置司机回复列表
	 */
	public void setDriverReply(ArrayList<ReplyInfo> list) {
		lv_driver_reply = (ListView) findViewById(R.id.lv_driver_reply);
		lv_driver_reply.setAdapter(new CommonAdapter<ReplyInfo>(this,
				list, R.layout.item_driver_reply) {
			@Override
			public void convert(ViewHolder helper, ReplyInfo item) {
				// Reply types "1" and "2" get different labels; any other value leaves the label
				// text untouched.
				if(item.getReplyType().equals("1")) {
					helper.setText(R.id.tv_rr_type, getResources().getString(R.string.driverreply));
				} else if(item.getReplyType().equals("2")) {
					helper.setText(R.id.tv_rr_type, getResources().getString(R.string.ptreply));
				}
				helper.setText(R.id.tv_rr_reply, item.getReplyContent());
				helper.setText(R.id.tv_rr_time, item.getReplyTime());
			}
		});
	}

	class GetOrderReplyTask extends AsyncTask<Void, Void, DataResult<ArrayList<ReplyInfo>>> {
		@Override
		protected void onPreExecute() {
			getlDialog().show();
			super.onPreExecute();
		}
		@SuppressWarnings("unchecked")
		@Override
		protected DataResult doInBackground(Void... par) {
			String method = "GetOrderReply";
			Type classtype = new TypeToken<DataResult<ArrayList<ReplyInfo>>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("OrderID", orderId);
			return (DataResult) NetUtils.getData(method, classtype, map, true);
		}

		@SuppressWarnings("unchecked")
		@Override
		protected void onPostExecute(DataResult<ArrayList<ReplyInfo>> result) {
			super.onPostExecute(result);
			if(!isFinishing()) {
				getlDialog().dismiss();
				// True means the result has already been handled, so nothing else is read.
				if (CommonUtils.disposeSoapDataException(result)) {
					return;
				}
				// An OK code with a null or empty list goes to the else branch and toasts the
				// message the same way as a failure.
				if (result.getResCode().equals(DataResult.RESULT_OK)
						&& result.getData() != null && result.getData().size() > 0) {
					setDriverReply(result.getData());
				} else {
					if(result.getResCode().equals(DataResult.RESULT_TokenWrong)) {
						BaseApplication.getInstance().reLogin(RemarkReplyActivity.this);
					}
					CustomToast.show(result.getMsg());
				}
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
