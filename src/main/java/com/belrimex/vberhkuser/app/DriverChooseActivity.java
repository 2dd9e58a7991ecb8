/*
 * Shows a paged list of free drivers fetched from the "GetFreeDriverList" service and lets the
 * user pick one for an order, returning the choice to the caller with result code 200. onCreate
 * finds the views, wires the listeners and then loads page 1. Pull-to-refresh starts over at page
 * 1, and the next page is loaded when scrolling stops at the last row; that scroll listener is
 * attached only while the latest page came back full. Tapping a row runs OrderSelectDriverTask,
 * which reads the row by position from the shared driverList, while the title-bar button returns a
 * random-driver choice with an empty ID.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.RoundImageView;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.DriverInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class DriverChooseActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Created on the first successful load, so it stays null until then; onRefresh checks for that
	 * before notifying it.
	 */
	private CommonAdapter<DriverInfo> adapter;
	/**
	 * Backing list shown by the adapter; click positions index into it, so rows must stay in
	 * display order.
	 */
	private ArrayList<DriverInfo> driverList = new ArrayList<DriverInfo>();
	private SwipeRefreshLayout srl_drivers;
	private ListView lv_drivers;
	/**
	 * 1-based number of the next page to request; it only advances after a full page arrives.
	 */
	private int page = 1;
	private int pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setView must run before setListener, because the listeners are attached to the views
		// that setView looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_driver);
		setView();
		setListener();
		getFreeDriverList();
	}

	private void setListener() {
		srl_drivers.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Resetting the page and clearing the list first makes the reload ask for page 1
				// and empties the display, so the old rows are not kept.
				page = 1;
				driverList.clear();
				if (adapter != null)
					adapter.onDateChange(driverList);
				// Because driverList is now empty, setAdapter replaces it with the fresh result
				// instead of appending to it.
				getFreeDriverList();
			}
		});
		lv_drivers.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id) {
				// No header views are added to this list, so pos equals the index of the tapped
				// driver in driverList.
				new OrderSelectDriverTask(pos).execute();
			}

		});
	}

	// 为订单选择司机
	class OrderSelectDriverTask extends AsyncTask<Void, Void, DataResult> {

		private int selectPos;

		public OrderSelectDriverTask(int selectPos) {
			super();
			this.selectPos = selectPos;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog stays up until onPostExecute dismisses it.
			getlDialog().show();
		}

		@Override
		protected DataResult doInBackground(Void... params) {
			Type classtype = new TypeToken<DataResult>() {
			}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			// Besides the login ResID and Token, the order details come from the launching
			// Intent's OrderType, StartTime, EndTime and TotalTime extras, so the caller must
			// supply them.
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("OrderType", getIntent().getStringExtra("OrderType"));
			map.put("StartTime", getIntent().getStringExtra("StartTime"));
			map.put("EndTime", getIntent().getStringExtra("EndTime"));
			map.put("TotalTime", getIntent().getStringExtra("TotalTime"));
			map.put("HopeDriverID", driverList.get(selectPos).getID());
			return (DataResult) NetUtils.getData(
					"OrderSelectDriver", classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult result) {
			super.onPostExecute(result);
			// When the activity is already closing, the result is dropped and no dialog or
			// navigation is attempted.
			if (!isFinishing()) {
				getlDialog().dismiss();
				// A true return means disposeSoapDataException already handled a failed call, so
				// the result code is only read when it returns false.
				if (!CommonUtils.disposeSoapDataException(result)) {
					if (result.getResCode().equals(DataResult.RESULT_OK)) {
						Intent intent = new Intent();
						intent.putExtra("driverName", driverList.get(selectPos)
								.getTrueName());
						intent.putExtra("driverId", driverList.get(selectPos)
								.getID());
						// Result code 200 with driverName and driverId extras, the same shape that
						// onClick returns for a random choice.
						setResult(200, intent);
						finish();
					} else {
						// Any non-OK code keeps the screen open and shows the server's message in
						// a dialog.
						new BAlertDialog(DriverChooseActivity.this, false)
								.setMessage(result.getMsg(), false)
								.setYesButton(
										getResources().getString(R.string.ok),
										null, false).show();
					}
				}
			}
		}

	}

	private AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			// The next page is fetched once scrolling stops with the last row visible; for
			// example, with 10 rows loaded, getLastVisiblePosition must be 9.
			if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
					&& view.getLastVisiblePosition() == view.getCount() - 1) {
				getFreeDriverList();
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount) {

		}
	};

	private void setView() {
		setTitle(getResources().getString(R.string.driverchooose));
		setBack(null);
		// The right title button routes to onClick through this activity.
		setRight(getResources().getString(R.string.radom), this);
		srl_drivers = (SwipeRefreshLayout) findViewById(R.id.srl_drivers);
		lv_drivers = (ListView) findViewById(R.id.lv_drivers);
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		intent.putExtra("driverName", getResources()
				.getString(R.string.radomdriver));
		// An empty driverId marks a random choice rather than a specific driver.
		intent.putExtra("driverId", "");
		setResult(200, intent);
		finish();
	}

	private void setAdapter(ArrayList<DriverInfo> result) {
		// The first load adopts the result list itself as driverList and builds the adapter over
		// it.
		if (adapter == null) {
			driverList = result;
			adapter = new CommonAdapter<DriverInfo>(this, driverList,
					R.layout.item_drivers) {
				@Override
				public void convert(ViewHolder helper, DriverInfo item) {
					RoundImageView riv = (RoundImageView) helper
							.getView(R.id.riv_driver_head);
					// The photo URL is the service base URL plus the driver's photo path, and the
					// moren drawable is passed in as the image option.
					ImageLoader.getInstance().displayImage(
							SoapHttpUtils.url + item.getPhoto(), riv,
							getOptions(R.drawable.moren));
					helper.setText(R.id.tv_driver_name, item.getTrueName());
					helper.setText(R.id.tv_driver_phone,
							getResources().getString(R.string.tel)
									+ item.getPhone());
					helper.setText(R.id.tv_drive_carno,
							getResources().getString(R.string.car_num)
									+ item.getPlateNumber());
					helper.setText(R.id.tv_drive_service,
							getResources().getString(R.string.car_service)
									+ item.getComments());
				}
			};
			lv_drivers.setAdapter(adapter);
		} else {
			// After a refresh the list is empty, so it is replaced by the result; otherwise the
			// new page is appended after the existing rows.
			if (driverList == null || driverList.size() == 0) {
				driverList = result;
			} else {
				for (int i = 0; i < result.size(); i++) {
					driverList.add(result.get(i));
				}
			}
			adapter.onDateChange(driverList);
		}
	}

	// 获得空闲司机列表
	private void getFreeDriverList() {
		Type classtype = new TypeToken<DataResult<ArrayList<DriverInfo>>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		// Both values are sent as strings; for example, the second page goes out as PageIndex "2"
		// with PageSize "10".
		map.put("PageIndex", page + "");
		map.put("PageSize", pageSize + "");
		// The city and model filters come from the "cityId" and "ModelID" extras of the launching
		// Intent.
		map.put("CityID", getIntent().getStringExtra("cityId"));
		map.put("ModelID", getIntent().getStringExtra("ModelID"));
		// The swipe layout is handed to the task through setSrl.
		new CommonTasks(true, this, "GetFreeDriverList", classtype, map)
				.setCallBack(new CommonTasks.MyCallBack() {

					@SuppressWarnings("unchecked")
					@Override
					public void onGetData(Object data) {
						if (data != null) {
							// A full page means more rows may follow. With 10 rows returned, page
							// goes from 1 to 2 and the scroll listener is attached; with 7 rows
							// the listener is removed and no further pages load.
							if (((ArrayList<DriverInfo>) data).size() == pageSize) {
								page++;
								lv_drivers
										.setOnScrollListener(onScrollListener);
							} else {
								lv_drivers.setOnScrollListener(null);
							}
							setAdapter((ArrayList<DriverInfo>) data);
						}
					}
				}).setSrl(srl_drivers).execute();
	}
}
