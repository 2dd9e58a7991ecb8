/*
 * Shows one order on an AMap 2D map with the user's own position and, for orders in state "4", the
 * driver's polled position. onCreate builds the map, then GetOrderDetailsTask fetches the order by
 * the intent's orderId. Its result either starts a Timer that runs GetDriverPositionTask every 30
 * seconds (state "4") or switches the screen to the trip panel through setIngView (state "5"). The
 * activity is also the map's LocationSource: activate starts an AMapLocationClient whose fixes
 * move myMarker, and deactivate stops it. orderInfo, myIcon and both markers are shared between
 * these callbacks, and onDestroy releases the map, location client and timer.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationClientOption.AMapLocationMode;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.LocationSource.OnLocationChangedListener;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.RemarkReplyActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.DriverLocationInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.OrderInfo;
import com.belrimex.vberhkuser.task.OrderBeforeCancelTask;
import com.belrimex.vberhkuser.task.OrderScoreTasks;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements OnClickListener for the cancel button only, because setListener registers this on
 * that one view.
 */
public class OrderDetailMapActivity extends BaseActivity implements
		OnClickListener, LocationSource, AMapLocationListener {
	private MapView mapView;
	private AMap aMap;
	private OnLocationChangedListener mListener;
	private AMapLocationClient mlocationClient;
	private AMapLocationClientOption mLocationOption;
	/**
	 * myMarker follows this device's fixes and driverMarker the polled driver position; each stays
	 * null until its first fix or response arrives.
	 */
	private Marker myMarker, driverMarker;
	private OrderInfo orderInfo;
	private Intent intent;
	private LatLng latlng;
	private ImageView iv_map_reply;
	private String reply = "";
	/**
	 * Icon for myMarker; setIngView switches it to taxi, after which setMyLocation also shows the
	 * marker's info window on every fix.
	 */
	private int myIcon = R.drawable.point;
	/**
	 * Period in milliseconds (30000 = 30 s), used both as the driver polling period and as the
	 * location client's update interval.
	 */
	private static final long time = 30000;
	/**
	 * Created only for state "4" orders; cancelled in setIngView and onDestroy so that polling
	 * stops.
	 */
	private Timer timer;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mapView.onCreate must receive the saved state before setUpMap calls getMap, and setView
		// must run before the task because it sets orderId, which the task's doInBackground reads.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_map);
		mapView = (MapView) findViewById(R.id.map);
		mapView.onCreate(savedInstanceState);
		setView();
		setListener();
		setUpMap();
		new GetOrderDetailsTask().execute();
	}

	/**
	 * With zero delay the first driver fetch starts at once, then repeats every 30000 ms on the
	 * Timer's own thread; each tick starts a fresh GetDriverPositionTask with the same driverId.
	 */
	private void initTimer(final String driverId) {
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				new GetDriverPositionTask().execute(driverId);
			}
		}, 0, time);

	}

	private void setListener() {
		findViewById(R.id.btn_map_cancle).setOnClickListener(this);
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.current_orders));
		// The right button opens the driver popup only once orderInfo has loaded, because
		// showPopupWindow reads its fields without null checks.
		setRight(getResources().getString(R.string.driver_info),
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						if (orderInfo != null)
							showPopupWindow();
					}
				});
		orderId = getIntent().getStringExtra("orderId");
		iv_map_reply = (ImageView) findViewById(R.id.iv_map_reply);
		// Build.VERSION.SDK is a string, so it is parsed before the comparison; the ripple
		// background is applied only on API 21 and above, where ripple drawables exist.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_map_cancle)
					.setBackgroundResource(R.drawable.ripple_custom_button);
		}
	}

	private void setUpMap() {
		aMap = mapView.getMap();
		aMap.getUiSettings().setScaleControlsEnabled(true);// 显示比例尺
		if (CommonUtils.getLanguage(this).equals("en")) {
			aMap.setMapLanguage("en");// 英文地图
		}
		aMap.getUiSettings().setZoomControlsEnabled(false);// 不显示默认的缩放控件
		aMap.getUiSettings().setCompassEnabled(false);// 不显示指南针
		aMap.getUiSettings().setMyLocationButtonEnabled(false);// 地图上不要显示我的位置按钮
		// Until the first fix arrives, the camera starts at BaseConstants.lat/lng at zoom level
		// 12.
		CameraUpdate mUpdate = CameraUpdateFactory.changeLatLng(new LatLng(
				BaseConstants.lat, BaseConstants.lng));
		aMap.moveCamera(mUpdate);
		aMap.moveCamera(CameraUpdateFactory.zoomTo(12));
		MyLocationStyle myLocationStyle = new MyLocationStyle();
		myLocationStyle.myLocationIcon(BitmapDescriptorFactory
				.fromBitmap(BitmapFactory.decodeResource(getResources(),
						R.drawable.kb)));
		// A fully transparent stroke and fill hide the accuracy circle, leaving only the kb icon.
		myLocationStyle.strokeColor(Color.argb(0, 0, 0, 0));// 设置圆形的边框颜色
		myLocationStyle.radiusFillColor(Color.argb(0, 0, 0, 0));// 设置圆形的填充颜色
		aMap.setMyLocationStyle(myLocationStyle);
		// The location source must be set before the layer is enabled, so that enabling it makes
		// the map call activate on this activity.
		aMap.setLocationSource(this);// 设置定位监听
		aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
	}

	@Override
	public void onClick(View v) {
		// Any click here is the cancel button, so the order is passed to OrderBeforeCancelTask.
		new OrderBeforeCancelTask(this).execute(orderId);
	}

	@Override
	public void activate(OnLocationChangedListener listener) {
		mListener = listener;
		if (mlocationClient == null) {
			mlocationClient = new AMapLocationClient(getApplicationContext());
			mLocationOption = new AMapLocationClientOption();
			mlocationClient.setLocationListener(this);
			mLocationOption
					.setLocationMode(AMapLocationMode.Hight_Accuracy);
			mLocationOption.setInterval(time);
			mlocationClient.setLocationOption(mLocationOption);
			mlocationClient.startLocation();// 启动定位
		}
	}

	@Override
	public void deactivate() {
		// Clearing the listener makes onLocationChanged ignore late fixes, and nulling the client
		// lets a later activate build a new one.
		mListener = null;
		if (mlocationClient != null) {
			mlocationClient.stopLocation();
			mlocationClient.onDestroy();
		}
		mlocationClient = null;
	}

	@Override
	public void onLocationChanged(AMapLocation amapLocation) {
		// A fix is forwarded only between activate and deactivate, and only when its error code is
		// 0; failed fixes leave both the map and myMarker unchanged.
		if (mListener != null && amapLocation != null) {
			if (amapLocation != null && amapLocation.getErrorCode() == 0) {
				mListener.onLocationChanged(amapLocation);
				setMyLocation(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));
			} else {
				String errText = getResources().getString(R.string.loc_failed) + amapLocation.getErrorCode() + ": " + amapLocation.getErrorInfo();
			}
		}
	}
	

	private void setMyLocation(LatLng latlng) {
		// The marker is created lazily on the first fix with the current myIcon; later fixes only
		// move it.
		if (myMarker == null) {
			myMarker = aMap.addMarker(new MarkerOptions().title(getResources().getString(R.string.my_loc))
					.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), myIcon)))
					.draggable(true).position(latlng));
		} else {
			myMarker.setPosition(latlng);
		}
		if (myIcon == R.drawable.taxi) {
			myMarker.showInfoWindow();
		}
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
		// deactivate stops location updates, and cancelling the timer stops further driver polling
		// ticks.
		deactivate();
		if (timer != null) {
			timer.cancel();
		}
	}

	class GetOrderDetailsTask extends
			AsyncTask<Void, Void, DataResult<OrderInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@Override
		protected DataResult doInBackground(Void... params) {
			// The TypeToken keeps the generic type, so NetUtils can deserialize the response as
			// DataResult<OrderInfo>.
			final Type classtype = new TypeToken<DataResult<OrderInfo>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("OrderID", orderId);
			return (DataResult) NetUtils.getData("GetOrderDetails",
					classtype, map, true);
		}

		@Override
		protected void onPostExecute(final DataResult<OrderInfo> result) {
			super.onPostExecute(result);
			// If the activity is closing, the handler returns before touching the dialog or any
			// views.
			if (isFinishing()) {
				return;
			}
			getlDialog().dismiss();
			// When this helper returns true, the result counts as handled and nothing else runs.
			if (CommonUtils.disposeSoapDataException(result)) {
				return;
			}
			final String resCode = result.getResCode();
			if (resCode.equals(DataResult.RESULT_OK) && result.getData() != null) {
				orderInfo = result.getData();
				// The reply icon is shown and made clickable only when IsDriverReply is "1".
				if (orderInfo.getIsDriverReply().equals("1")) {
					iv_map_reply.setVisibility(View.VISIBLE);
					iv_map_reply.setOnClickListener(optionClickListener);
				}
				// State "4" starts polling with the order's driver ID and builds the status
				// dialog; the Handler shows the dialog 200 ms later on the main thread.
				if (orderInfo.getState().equals("4")) {// 已接单
					initTimer(orderInfo.getDriverID());
					bAlertDialog = new BAlertDialog(OrderDetailMapActivity.this,
							true)
							.setMessage(
									getResources()
											.getString(R.string.order_status)
											+ getResources().getString(
													R.string.status_yjd), false)
							.setYesButton(
									getResources().getString(
											R.string.alert_yjd), null, true);
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							bAlertDialog.show();
						}
					}, 200);
				} else if (orderInfo.getState().equals("5")) {
					setIngView();
				}
			} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
				// A token error triggers re-login and still shows the server message.
				BaseApplication.getInstance().reLogin(OrderDetailMapActivity.this);
				CustomToast.show(result.getMsg());
			} else {
				CustomToast.show(result.getMsg());
			}
		}
	}

	/**
	 * Clears what state "4" set up (dialog, polling timer, driver marker) and switches myIcon to
	 * taxi, so the current and future own-position markers use that icon with the info window
	 * open. It reads orderInfo, so it needs a loaded order.
	 */
	private void setIngView() {
		if (bAlertDialog != null && bAlertDialog.isShowing()) {
			bAlertDialog.dismiss();
		}
		if (timer != null) {
			timer.cancel();
		}
		if (driverMarker != null) {
			driverMarker.destroy();
		}
		myIcon = R.drawable.taxi;
		if (myMarker != null) {
			myMarker.setIcon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), myIcon)));
			myMarker.showInfoWindow();
		}
		findViewById(R.id.btn_map_cancle).setVisibility(View.GONE);
		findViewById(R.id.ll_xingchengzhong).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_curorder_status_xcz)).setText(getResources().getString(R.string.order_status)
				+ getResources().getString(R.string.status_jxz));
		((TextView) findViewById(R.id.tv_curorder_start)).setText(orderInfo.getStartAddr());
		((TextView) findViewById(R.id.tv_curorder_end)).setText(orderInfo.getEndAddr());
		((TextView) findViewById(R.id.tv_curorder_expecttime)).setText(orderInfo.getTotalTime());
		((TextView) findViewById(R.id.tv_curorder_distance)).setText(orderInfo.getTotalDistance() + "km");
		((TextView) findViewById(R.id.tv_curorder_expectpay)).setText(orderInfo.getTotalPrice()
				+ getResources().getString(R.string.yuan));
	}


	class GetDriverPositionTask extends
			AsyncTask<String, Void, DataResult<DriverLocationInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected DataResult doInBackground(String... params) {
			final Type classtype = new TypeToken<DataResult<DriverLocationInfo>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			// params[0] is the driver ID passed in from initTimer.
			map.put("DriverID", params[0]);
			return (DataResult) NetUtils.getData("GetDriverPosition",
					classtype, map, true);
		}

		@Override
		protected void onPostExecute(final DataResult<DriverLocationInfo> result) {
			super.onPostExecute(result);
			if (isFinishing()) {
				return;
			}
			if (CommonUtils.disposeSoapDataException(result)) {
				return;
			}
			if (result.getResCode().equals(DataResult.RESULT_OK) && result.getData() != null) {
				// The latitude and longitude arrive as strings; a non-numeric value makes
				// Double.parseDouble throw NumberFormatException.
				latlng = new LatLng(Double.parseDouble(result.getData()
						.getLat()), Double.parseDouble(result.getData()
						.getLng()));
				// The old marker is removed and a new one is added on each poll, so the map holds
				// one driver marker at a time.
				if (driverMarker != null) {
					driverMarker.remove();
				}
				driverMarker = aMap.addMarker(new MarkerOptions().title(getResources().getString(R.string.driver_loc))
						.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.taxi)))
						.draggable(true).position(latlng));
				driverMarker.showInfoWindow();
			}
		}
	}

	/**
	 * Dispatches by view id. For ok, the rating must be above 0: 0 stars shows the score_for
	 * toast, while 4 stars sends orderId and "4.0" and finishes once scoreOk is called. The no
	 * button just finishes.
	 */
	private OnClickListener optionClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.ok) {
				if (bAlertDialog.getRatingbar().getRating() > 0) {
					new OrderScoreTasks(OrderDetailMapActivity.this, new OrderScoreTasks.ScoreCallBack() {
						@Override
						public void scoreOk() {
							finish();
						}
					}).execute(new String[] {orderId, "" + bAlertDialog.getRatingbar().getRating() });
				} else {
					CustomToast.show(getResources().getString(R.string.score_for));
				}
			} else if (v.getId() == R.id.no) {
				finish();
			} else if (v.getId() == R.id.iv_map_reply) {
				// Opens RemarkReplyActivity with the order's remark, reply flag "1" and orderId.
				intent = new Intent(OrderDetailMapActivity.this, RemarkReplyActivity.class);
				intent.putExtra("remark", orderInfo.getRemark());
				intent.putExtra("reply", "1");
				intent.putExtra("orderId", orderId);
				startActivity(intent);
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result code of 200 from a started activity closes this screen.
		if (resultCode == 200) {
			finish();
		}
	}

	public void showPopupWindow() {
		if (popupWindow != null) {
			popupWindow = null;
		}
		View popupView = LayoutInflater.from(this)
				.inflate(R.layout.pop_driverinfo, null);
		ImageView riv_hire_head = (ImageView) popupView
				.findViewById(R.id.riv_hire_head);
		// The driver photo URL is SoapHttpUtils.url followed by the order's photo path, with moren
		// shown while it loads or if it fails.
		ImageLoader.getInstance().displayImage(
				SoapHttpUtils.url + orderInfo.getPhoto(), riv_hire_head,
				getOptions(R.drawable.moren));
		TextView tv_name = (TextView) popupView.findViewById(R.id.tv_taxiorder_name_no);
		tv_name.setText(orderInfo.getDriverName() + "    "
				+ getResources().getString(R.string.worker_no)
				+ orderInfo.getJobNumber());
		// Only DriverSex "0" replaces the name's left drawable with nv; other values keep the
		// layout's default.
		if (orderInfo.getDriverSex().equals("0")) {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(getResources()
					.getDrawable(R.drawable.nv), null, null, null);
		}
		((TextView) popupView.findViewById(R.id.tv_taxiorder_phone)).setText(getResources().getString(R.string.phone)
				+ orderInfo.getDriverPhone());
		((TextView) popupView.findViewById(R.id.tv_taxiorder_service)).setText(getResources().getString(R.string.car_service)
				+ orderInfo.getComments());
		// 设置Pop里面的控件
		popupView.findViewById(R.id.tv_taxiorder_phone)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						callService(getResources().getString(
								R.string.calldriver), orderInfo
								.getDriverPhone());
					}
				});

		popupView.findViewById(R.id.iv_close)
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						// This uses the popupWindow field, which is assigned below before the
						// popup is shown.
						popupWindow.dismiss();
					}
				});
		Display d = getWindowManager().getDefaultDisplay(); // 获取屏幕宽、高
		// The popup covers the full screen width and height and is focusable, so it takes key
		// input while open.
		popupWindow = new PopupWindow(popupView, d.getWidth(), d.getHeight(), true);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setOutsideTouchable(true);
		// 设置点击menu以外其他地方以及返回键退出
		popupWindow.setFocusable(true);
		// An empty ColorDrawable background lets outside touches and the back key dismiss the
		// popup on platforms that need a background for that.
		popupWindow.setBackgroundDrawable(new ColorDrawable());
		popupWindow.showAtLocation(popupView, Gravity.CENTER, 0, 0);
	}
}
