/*
 * Runs the home screen after login: it shows an advert slideshow, offers the booking flows, the
 * user centre and a customer service call, and takes one location fix. onCreate fires server
 * requests through CommonTasks, each reading the ResID and Token that LocalData must already hold.
 * The LanguageSetUp reply then triggers GetCityList, and a configuration-change receiver repeats
 * that pair. Results land in fields (adList, cityList) or shared holders (LocalData,
 * BaseConstants) used by later clicks. onRestart reacts to a non-empty openOrder, and onDestroy
 * unregisters the receiver and releases the location client.
 */
package com.belrimex.vberhkuser.app;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.SlideShowView;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.order.MyOrdersActivity;
import com.belrimex.vberhkuser.app.order.OrderAPlaneActivity;
import com.belrimex.vberhkuser.app.order.OrderBDayHireActivity;
import com.belrimex.vberhkuser.app.order.OrderCOnekeyActivity;
import com.belrimex.vberhkuser.bean.AdInfo;
import com.belrimex.vberhkuser.bean.CityInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.SystemParamInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/** 主页面 */
public class MainActivity extends BaseActivity implements View.OnClickListener, AMapLocationListener {

	private SlideShowView ssv;
	private UserInfo userInfo;
	/**
	 * Time in ms of the last back press that showed the exit hint; starting at 0 makes the first
	 * press always show it.
	 */
	private long firstTime = 0;

	private AMapLocationClient locationClient = null;
	private AMapLocationClientOption locationOption = null;

	/**
	 * Read by onRestart: an empty value does nothing, "wxpay" opens the order list, and any other
	 * value is passed on as an order id.
	 */
	public static String openOrder = "";
	
	/**
	 * Starts empty; the plane and day-hire buttons open their screens only once getCityList has
	 * filled it.
	 */
	private ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		JPushInterface.resumePush(this);
		setContentView(R.layout.activity_main);

		setview();
		setListener();
		// getCityList is not called here; it runs from the LanguageSetUp callback, so the city
		// list is requested only after the language request answers.
		sendLanguage();
		setBroadCast();
		getAdList();
		initlocation();
		getSystemParam();
	}

	public void setBroadCast() {
		IntentFilter f = new IntentFilter();
		// Fires on any configuration change, including a system language change; onDestroy
		// unregisters it.
		f.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
		this.registerReceiver(sysSetReceiver, f);
	}

	private void sendLanguage() {
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		// LocalData must already hold a user before onCreate runs; LoginActivity sets it in
		// loginOk.
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("Language", CommonUtils.getLanguage(this).equals("en") ? "en" : "zh_hk");

		new CommonTasks(false, this, "LanguageSetUp", classtype, map).setCallBack(new CommonTasks.MyCallBack() {

			@Override
			public void onGetData(Object data) {
				// Called with whatever data arrives, null included; the result is not checked.
				getCityList();
			}
		}).execute();

	}
	
	private void getSystemParam() {
		Type classtype = new TypeToken<DataResult<SystemParamInfo>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		
		new CommonTasks(false, this, "GetSystemPara", classtype, map).setCallBack(new CommonTasks.MyCallBack() {

			@Override
			public void onGetData(Object data) {
				// A null result keeps whatever system parameters LocalData held before.
				if (data != null)LocalData.getInstance().setSystemParam((SystemParamInfo)data);
			}
		}).execute();

	}

	private BroadcastReceiver sysSetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			sendLanguage();
		}
	};

	private void initlocation() {
		locationClient = new AMapLocationClient(getApplicationContext());
		locationOption = new AMapLocationClientOption();
		// 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		locationClient.setLocationOption(locationOption);
		locationClient.setLocationListener(this);
		// The listener is onLocationChanged, which ends locating after the first good fix.
		locationClient.startLocation();
	}

	private void setListener() {
		findViewById(R.id.tv_main_user).setOnClickListener(this);
		findViewById(R.id.tv_main_plane).setOnClickListener(this);
		findViewById(R.id.tv_main_rizu).setOnClickListener(this);
		findViewById(R.id.tv_main_taxi).setOnClickListener(this);
		findViewById(R.id.tv_main_kefu).setOnClickListener(this);
	}

	private void setview() {
		ssv = (SlideShowView) findViewById(R.id.ssv_main);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.tv_main_user).setBackgroundResource(R.drawable.ripple_little_button);
			findViewById(R.id.tv_main_kefu).setBackgroundResource(R.drawable.ripple_little_button);
			findViewById(R.id.tv_main_plane).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_main_rizu).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_main_taxi).setBackgroundResource(R.drawable.ripple_menu);
		}
	}

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			long secondTime = System.currentTimeMillis();
			// Two back presses within 2000 ms exit. A press at 10000 ms after one at 7000 gives
			// 3000, so it shows the hint and stores 10000; a press at 11500 then gives 1500, so
			// the app exits.
			if (secondTime - firstTime > 2000) {
				CustomToast.show(getResources().getString(R.string.exit));
				firstTime = secondTime;
				return true;
			} else {
				// Exits the whole application, then finishes this screen; the method then falls
				// through to super.onKeyUp.
				BaseApplication.getInstance().exit();
				super.finish();
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.tv_main_user:
			// 用户
			intent = new Intent(MainActivity.this, MyCenterActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_main_kefu:
			callService(getResources().getString(R.string.call) + "?", BaseConstants.ser_telephone,
					BaseConstants.ser_telephone1, MainActivity.this);
			break;
		// Without a loaded city list the tap only requests it again, so the user must tap once
		// more after it arrives; day hire below works the same way.
		case R.id.tv_main_plane:
			// 即日接机
			if(cityList.size()>0){
				intent = new Intent(MainActivity.this, OrderAPlaneActivity.class);
				intent.putExtra("cityList", cityList);
				startActivity(intent);
			}else
				getCityList();
			break;
		case R.id.tv_main_rizu:
			// 包天租车、
			if(cityList.size()>0){
				intent = new Intent(MainActivity.this, OrderBDayHireActivity.class);
				intent.putExtra("cityList", cityList);
				startActivity(intent);
			}else
				getCityList();
			break;
		case R.id.tv_main_taxi:
			// 舒心接送
			intent = new Intent(MainActivity.this, OrderCOnekeyActivity.class);
			startActivity(intent);
			break;
		case R.id.call1:
			// Dials the number with the +852 prefix at once via ACTION_CALL, which needs the
			// CALL_PHONE permission.
			Intent intent1 = new Intent( Intent.ACTION_CALL,Uri.parse( "tel:+852"
			+ BaseConstants.ser_telephone)); startActivity(intent1);
			break;
		case R.id.call2:
			Intent intent2 = new Intent( Intent.ACTION_CALL,Uri.parse( "tel:+852"
			+ BaseConstants.ser_telephone1)); startActivity(intent2);
			break;
		}

	}

	@Override
	public void onLocationChanged(AMapLocation loc) {
		// Error code 0 marks a successful fix; failed or null updates are ignored and locating
		// continues.
		if (loc != null && loc.getErrorCode() == 0) {
			// Stores the fix in static BaseConstants fields, so it outlives this screen.
			BaseConstants.city = loc.getCity();
			BaseConstants.lat = loc.getLatitude();
			BaseConstants.lng = loc.getLongitude();
			BaseConstants.adrs = loc.getPoiName();
			BaseConstants.citycode = loc.getCityCode();
			// Stops after the first good fix; nulling the client keeps onDestroy from destroying
			// it a second time.
			locationClient.stopLocation();
			locationClient.onDestroy();
			locationClient = null;
			locationOption = null;
		}
	}

	private ArrayList<AdInfo> adList;

	private void getAdList() {
		Type classtype = new TypeToken<DataResult<ArrayList<AdInfo>>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("AdType", "0");
		map.put("PrivateKey", SoapHttpUtils.PrivateKey);

		new CommonTasks(false, this, "GetAdvertList", classtype, map).setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				// Null or empty lists leave the slideshow as it was.
				if (data != null && ((ArrayList<AdInfo>) data).size() > 0) {
					adList = (ArrayList<AdInfo>) data;
					String[] imageUrls = new String[adList.size()];
					for (int i = 0; i < adList.size(); i++) {
						// Each photo path is appended to the server base URL, so slideshow
						// position i matches adList entry i, which the click handler relies on.
						imageUrls[i] = SoapHttpUtils.url + adList.get(i).getAdPhoto();
					}
					ssv.initAndSetImagesUrl(imageUrls, new SlideShowView.OnImageClickListener() {
						@Override
						public void onClick(View v, int position) {
							Intent intent = new Intent(MainActivity.this, WebActivity.class);
							intent.putExtra("url", adList.get(position).getLinkurl());
							startActivity(intent);
						}
					});
				}
			}
		}).execute();
	}

	private void getCityList() {
		Type classtype = new TypeToken<DataResult<ArrayList<CityInfo>>>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());

		new CommonTasks(false, this, "GetCityList", classtype, map).setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				// Only a non-empty reply replaces cityList, so an earlier list survives an empty
				// or null one.
				if (data != null && ((ArrayList<CityInfo>) data).size() > 0) {
					cityList = (ArrayList<CityInfo>) data;
				}
			}
		}).execute();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		if (openOrder.length() > 0) {

			// wxpay opens the order list and clears the value so the next restart does nothing;
			// any other value opens MyOrdersActivity with it as orderId.
			if (openOrder.equals("wxpay")) {
				Intent intent = new Intent(MainActivity.this, MyOrdersActivity.class);
				startActivity(intent);
				openOrder = "";
			} else {
				Intent intent = new Intent(MainActivity.this, MyOrdersActivity.class);
				intent.putExtra("orderId", openOrder);
				startActivity(intent);
			}
		} else
			openOrder = "";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver in setBroadCast; the location client is still set here
		// only if no good fix arrived, since onLocationChanged nulls it.
		unregisterReceiver(sysSetReceiver);
		if (locationClient != null)
			locationClient.onDestroy();
	}

}
