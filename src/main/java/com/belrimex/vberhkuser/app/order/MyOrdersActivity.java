/*
 * Shows the signed-in user's orders in two lists: current orders come from one request, and
 * history orders come page by page as the scroll view reaches its bottom. onCreate and refresh
 * start both background tasks. Each task's onPostExecute posts a message to the handler, which
 * closes the loading dialog and stops the swipe spinner only after both tasks have reported.
 * Tapping a row opens one of three detail screens, chosen by order type and state. A rating dialog
 * opens when the launching intent carries an orderId or when an "apprise" broadcast arrives.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.BottomScrollView;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.ListViewForScrollView;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.OrderInfo;
import com.belrimex.vberhkuser.bean.StatusInfo;
import com.belrimex.vberhkuser.task.OrderScoreTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的订单
 *
 */
public class MyOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private ListViewForScrollView lv_orders_current, lv_orders_history;
	private ArrayList<OrderInfo> ordersCur = new ArrayList<>();
	private ArrayList<OrderInfo> ordersHis = new ArrayList<>();
	private CommonAdapter<OrderInfo> adapterCur;
	private CommonAdapter<OrderInfo> adapterHis;
	private Map<String, StatusInfo> statusMap;
	private Intent intent;
	private BottomScrollView bscrollview;
	/**
	 * page is the next history page to request: it starts at 1 and advances only after a full page
	 * arrives. pageSize is both the request size and the test for whether more pages may exist.
	 */
	private int page = 1;
	private int pageSize = 10;
	private SwipeRefreshLayout srl_order;
	/**
	 * Holds the latest history task, so refresh can cancel it and the bottom-scroll listener can
	 * check that it has finished before starting another.
	 */
	private GetUserOrderListTask hisTask;
	/**
	 * 如果在订单详情页有改变，需要刷新订单列表
	 */
	public static boolean orderNeedRefresh = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_orders);
		initMyBroadCast();
		setView();
		setListener();
		getlDialog().show();
		new GetUserNowOrderListTask().execute();
		(hisTask = new GetUserOrderListTask()).execute();

		// An orderId extra opens the rating dialog right away, on top of the loading dialog.
		if(getIntent().hasExtra("orderId")){
			showAppriseDialog(getIntent().getStringExtra("orderId"));
		}

	}


	public BroadcastReceiver broadCast;
	/**
	 * Registered here and unregistered in onDestroy. Each broadcast with action "apprise" opens
	 * the rating dialog for the orderId extra it carries.
	 */
	void initMyBroadCast() {
		broadCast = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				showAppriseDialog(intent.getStringExtra("orderId"));
			}
		};
		registerReceiver(broadCast, new IntentFilter(
				"apprise"));
	}

	private void showAppriseDialog(final String orderId) {
		// The yes button sends the order id and the rating bar's value as a string (for example
		// "4.5") to OrderScoreTasks. The no button has no listener.
		bAlertDialog = new BAlertDialog(this,false).setMessage(getResources().getString(R.string.apprise_for)+getResources().getString(R.string.apprise_for_end), false).setRatingbar().setYesButton(getResources().getString(R.string.ok), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new OrderScoreTasks(MyOrdersActivity.this, null).execute(orderId, bAlertDialog.getRatingbar().getRating() + "");

			}
		}, false).setNoButton(getResources().getString(R.string.cancel), null);
		bAlertDialog.show();

	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.myorder));
		lv_orders_current = (ListViewForScrollView) findViewById(R.id.lv_orders_current);
		lv_orders_history = (ListViewForScrollView) findViewById(R.id.lv_orders_history);
		bscrollview = (BottomScrollView) findViewById(R.id.bscrollview);
		srl_order= (SwipeRefreshLayout) findViewById(R.id.srl_order);
		// Both adapters look up each row's state code here for its label and background, so this
		// map must be set before any row is drawn.
		statusMap = getStatusMap();
	}

	private void setListener() {
		lv_orders_current.setOnItemClickListener(this);
		lv_orders_history.setOnItemClickListener(this);
		srl_order.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refresh();
			}
		});
	}

	public void refresh(){
		// The lists stay hidden while they reload; setCurAdapter and setHisAdapter make them
		// visible again once data arrives.
		lv_orders_current.setVisibility(View.GONE);
		lv_orders_history.setVisibility(View.GONE);
		ordersCur.clear();
		ordersHis.clear();
		// Starts history paging over. The cleared lists keep old rows from being duplicated when
		// the first page loads again, and a history page still loading is dropped.
		page=1;
		// Resets the handler's flags, so the dialog and spinner wait for both new tasks.
		cur = his = false;
		// With cancel(false) a running request may still finish, but AsyncTask then skips its
		// onPostExecute, so its rows never reach the cleared list.
		hisTask.cancel(false);
		new GetUserNowOrderListTask().execute();
		(hisTask = new GetUserOrderListTask()).execute();
	}

	/***
	 * 当前订单列表Adapter
	 */
	private void setCurAdapter() {
		// The first call builds the adapter over ordersCur. Later calls pass the list to
		// onDateChange, because the task replaces ordersCur with a new list instead of filling the
		// old one.
		if (null == adapterCur) {
			adapterCur = new CommonAdapter<OrderInfo>(this, ordersCur, R.layout.item_myorders) {
				@Override
				public void convert(ViewHolder helper, OrderInfo item) {
					TextView tv_orders_status = helper.getView(R.id.tv_orders_status);
					// The ripple background is applied only when the parsed SDK level is LOLLIPOP
					// or higher.
					if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
						helper.getConvertView().setBackgroundResource(R.drawable.ripple_menu);
					}
					// Order types "0" and "1" get their own labels; any other value, including
					// "2", gets the third label.
					if (item.getOrderType().equals("0")){
						helper.setText(R.id.tv_order_type, getResources().getString(R.string.jie));
					} else if (item.getOrderType().equals("1")) {
						helper.setText(R.id.tv_order_type, getResources().getString(R.string.song));
					} else {
						helper.setText(R.id.tv_order_type, getResources().getString(R.string.fu));
					}
					helper.setText(R.id.tv_orders_time, getResources().getString(R.string.order_time) + item.getCreateTime());
					helper.setText(R.id.tv_orders_money, getResources().getString(R.string.money) + item.getTotalPrice());
					// State "8" with isPay "1" shows the unpaid label on red with white text
					// instead of the map entry. Every other state takes its label and background
					// from statusMap.
					if (item.getState().equals("8") && item.getIsPay().equals("1")) {
						tv_orders_status.setText(getResources().getString(R.string.status_wzf));
						tv_orders_status.setBackgroundResource(R.drawable.shape_red);
						tv_orders_status.setTextColor(getResources().getColor(android.R.color.white));
					}else{
						tv_orders_status.setText(statusMap.get(item.getState()).getStatusName());
						tv_orders_status.setBackgroundResource(statusMap.get(item.getState()).getShapeId());
						tv_orders_status.setTextColor(getResources().getColor(R.color.text));
					}

				}
			};
			lv_orders_current.setAdapter(adapterCur);
		} else {
			adapterCur.onDateChange(ordersCur);
		}
		lv_orders_current.setVisibility(View.VISIBLE);

	}

	/***
	 * 历史订单列表Adapter
	 */
	private void setHisAdapter() {
		if (null == adapterHis) {
			adapterHis = new CommonAdapter<OrderInfo>(this, ordersHis, R.layout.item_myorders) {
				@Override
				public void convert(ViewHolder helper, OrderInfo item) {
					if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP){
						helper.getConvertView().setBackgroundResource(R.drawable.ripple_menu);
					}
					if (item.getOrderType().equals("0")){
						helper.setText(R.id.tv_order_type, getResources().getString(R.string.jie));
					} else if (item.getOrderType().equals("1")) {
						helper.setText(R.id.tv_order_type, getResources().getString(R.string.song));
					} else {
						helper.setText(R.id.tv_order_type, getResources().getString(R.string.fu));
					}
					helper.setText(R.id.tv_orders_time, getResources().getString(R.string.order_time) + item.getCreateTime());
					// Unlike current rows, history amounts add the yuan string after the price.
					helper.setText(R.id.tv_orders_money,
							getResources().getString(R.string.money) + item.getTotalPrice() + getResources().getString(R.string.yuan));
					TextView tv_status = helper.getView(R.id.tv_orders_status);
					if (item.getState().equals("8") && item.getIsPay().equals("1")) {
						tv_status.setText(getResources().getString(R.string.status_wzf));
						tv_status.setBackgroundResource(R.drawable.shape_red);
						tv_status.setTextColor(getResources().getColor(android.R.color.white));
					}else{
						tv_status.setText(statusMap.get(item.getState()).getStatusName());
						tv_status.setBackgroundResource(statusMap.get(item.getState()).getShapeId());
						tv_status.setTextColor(getResources().getColor(R.color.text));
					}
				}
			};
			lv_orders_history.setAdapter(adapterHis);
		} else {
			adapterHis.onDateChange(ordersHis);
		}
		lv_orders_history.setVisibility(View.VISIBLE);

	}

	@Override
	public void onItemClick(AdapterView<?> parentView, View view, int pos, long id) {
		switch (parentView.getId()) {
			case R.id.lv_orders_current:
				// Type "2" opens the hire detail. Otherwise state "2" or "3" opens the taxi
				// detail, and any other state opens the map detail with the driver id. For
				// example, type "0" with state "5" opens the map detail.
				if (ordersCur.get(pos).getOrderType().equals("2")) {
					intent = new Intent(MyOrdersActivity.this, OrderDetailHireActivity.class);
				} else if (ordersCur.get(pos).getState().equals("2") || ordersCur.get(pos).getState().equals("3")) {
					intent = new Intent(MyOrdersActivity.this, OrderDetailTaxiActivity.class);
				} else {
					intent = new Intent(MyOrdersActivity.this, OrderDetailMapActivity.class);
					intent.putExtra("driverId",ordersCur.get(pos).getDriverID());
				}
				intent.putExtra("status", ordersCur.get(pos).getState());
				intent.putExtra("orderId", ordersCur.get(pos).getOrderID());
				startActivity(intent);
				// Set only for current orders, so coming back from their detail reloads both lists
				// in onRestart; history taps do not set it.
				orderNeedRefresh=true;
				break;
			case R.id.lv_orders_history:
				// History rows open the hire detail for type "2" and the taxi detail otherwise,
				// and pass only the orderId.
				if (ordersHis.get(pos).getOrderType().equals("2")) {
					intent = new Intent(MyOrdersActivity.this, OrderDetailHireActivity.class);
				} else {
					intent = new Intent(MyOrdersActivity.this, OrderDetailTaxiActivity.class);
				}
				intent.putExtra("orderId", ordersHis.get(pos).getOrderID());
				startActivity(intent);
				break;
			default:
				break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// The reload happens once per set flag; clearing it keeps later restarts from reloading
		// again.
		if(orderNeedRefresh){
			getlDialog().show();
			refresh();
			orderNeedRefresh=false;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(broadCast);
	}

	class GetUserOrderListTask extends AsyncTask<Void, Void, DataResult<ArrayList<OrderInfo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataResult doInBackground(Void... params) {
			@SuppressWarnings("serial")
			Type classtype = new TypeToken<DataResult<ArrayList<OrderInfo>>>() {

			}.getType();

			HashMap<String, String> map = new HashMap<>();
			// ResID and Token come from the stored user info. page is read when the background
			// work runs, not when the task is created.
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("PageIndex",""+page);
			map.put("PageSize",""+pageSize);

			return (DataResult) NetUtils.getData("GetUserOrderList", classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult<ArrayList<OrderInfo>> result) {
			super.onPostExecute(result);
			if (isFinishing())
				return;
			// Message 1 is posted before the result is checked, so the dialog can close even when
			// the request fails.
			handle.sendEmptyMessage(1);
			if (!CommonUtils.disposeSoapDataException(result)) {
				if (!result.getResCode().equals(DataResult.RESULT_OK)) {
					CustomToast.show(result.getMsg());
				} else {
					if(null!=result.getData()){
						// Rows are appended, so each page extends the list; refresh clears it
						// before page 1 is loaded again.
						ordersHis.addAll(result.getData());
						setHisAdapter();
						if(page==1){
							// On the first page the scroll view is brought back near the top.
							bscrollview.smoothScrollTo(10, 10);
						}
						// A full page (10 rows with pageSize 10) means more may exist, so the
						// bottom listener is set and page advances. A short page, for example 7
						// rows, removes the listener, and no further page is asked for.
						if(result.getData().size()==pageSize){
							bscrollview.setOnScrollToBottomLintener(new BottomScrollView.OnScrollToBottomListener() {
								@Override
								public void onScrollBottomListener(boolean isBottom) {
									// The next page is asked for only once the previous one has come back.
									if (hisTask.getStatus() == AsyncTask.Status.FINISHED)
										(hisTask = new GetUserOrderListTask()).execute();
								}
							});
							page++;
						}else{
							bscrollview.setOnScrollToBottomLintener(null);
						}
					}
				}
			}
		}
	}
	class GetUserNowOrderListTask extends AsyncTask<Void, Void, DataResult<ArrayList<OrderInfo>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataResult doInBackground(Void... params) {
			@SuppressWarnings("serial")
			Type classtype = new TypeToken<DataResult<ArrayList<OrderInfo>>>() {

			}.getType();

			HashMap<String, String> map = new HashMap<>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());

			return (DataResult) NetUtils.getData("GetUserNowOrderList", classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult<ArrayList<OrderInfo>> result) {
			super.onPostExecute(result);
			if (isFinishing())
				return;
			// Message 0 tells the handler that the current-order task has reported.
			handle.sendEmptyMessage(0);
			if (!CommonUtils.disposeSoapDataException(result)) {
				String resCode = result.getResCode();
				if (resCode.equals(DataResult.RESULT_OK)) {
					if(null!=result.getData()){
						// The list is replaced rather than appended, so repeated loads do not
						// duplicate rows.
						ordersCur = result.getData();
						setCurAdapter();
					}

				} else {
					CustomToast.show(result.getMsg());
					// A token error shows the server message and then sends the user to log in
					// again through the application.
					if (resCode.equals(DataResult.RESULT_TokenWrong)) {// token过期
						BaseApplication.getInstance().reLogin(MyOrdersActivity.this);
					}
				}
			}
		}
	}

	/**
	 * cur and his record which task has reported since the last reset: message 0 sets cur and
	 * message 1 sets his.
	 */
	boolean cur = false;
	boolean his = false;
	private Handler handle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
				case 0:
					cur = true;
					break;
				case 1:
					his = true;
					break;
				default:
					break;
			}
			// Only when both flags are true are the dialog and spinner closed; the flags are then
			// cleared for the next round.
			if (cur == true && his == true) {
				getlDialog().dismiss();
				srl_order.setRefreshing(false);
				cur = false;
				his = false;
			}
		}
	};

}
