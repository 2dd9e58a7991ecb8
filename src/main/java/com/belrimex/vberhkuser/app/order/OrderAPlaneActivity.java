/*
 * Builds an airport transfer order: the user picks a city (only cities with at least one airport
 * are offered), a pickup or drop-off mode, and the two trip ends. The airport end is fixed, or
 * picked from a chooser, and the other end is picked on a map. The user also sets a time, car
 * type, optional driver, contact, flight number, passenger count and remark. Changes to areas,
 * time, car type, the checkbox flag or the voucher rerun getOrderBefore, which only requests a
 * quote once both area codes and a time are set. Each endpoint result also builds a
 * GetDistanceTask whose distance and total time feed the driver chooser and the order. Switching
 * mode or city resets the trip through setJieji or setSongji, and orderSubmit validates the fields
 * in a fixed order before sending UserOrderTask.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.TimePickerPlane;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.app.ChooseAirPortActivity;
import com.belrimex.vberhkuser.app.DriverChooseActivity;
import com.belrimex.vberhkuser.app.MapPointActivity;
import com.belrimex.vberhkuser.app.MyBillActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.fragment.CityDioalogFragment;
import com.belrimex.vberhkuser.app.fragment.ReMarkDioalogFragment;
import com.belrimex.vberhkuser.bean.AirPortInfo;
import com.belrimex.vberhkuser.bean.CarTypeInfo;
import com.belrimex.vberhkuser.bean.CityInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.GetCarModelListTasks;
import com.belrimex.vberhkuser.task.GetDistanceTask;
import com.belrimex.vberhkuser.task.UserBeforeOrderTask;
import com.belrimex.vberhkuser.task.UserOrderTask;

import java.util.ArrayList;

/**
 * Screen state lives in fields shared by the view setup, the two mode resets, the activity results
 * and the click listeners, so any handler may read values that another handler wrote.
 */
public class OrderAPlaneActivity extends BaseActivity {
	private TextView tv_prepent, tv_plane_city, tv_plane_start, tv_plane_end, tv_plane_time, tv_plane_choosedriver, tv_plane_remark;
	private EditText et_plane_no, et_plane_linkname, et_plane_phone, et_plane_people;
	private View view_divider;
	private Intent intent;
	private TimePickerPlane timePicker;
	private LinearLayout ll_bill,ll_plane_suid;
	private CheckBox cb_plane_suid;
	private GridView gv_cartype;
	private CityDioalogFragment cityDioalogFragment;
	private ReMarkDioalogFragment dioalogFragment;
	/**
	 * Sent as a string in the OrderType extra, the quote request and the order; setJieji writes 0,
	 * setSongji writes 1, and setCity reads it to reapply the current mode.
	 */
	private int type = 0;// 0接机，1送机
	/**
	 * An empty area string means that end is not chosen yet; getOrderBefore treats an empty
	 * startArea or endArea as incomplete and skips the quote.
	 */
	private String startAdrs = "", startArea = "", endAdrs = "", endArea = "", time = "", linkName = "", linkPhone = "", planeNo = "", peopleNum = "", remark = "";
	/**
	 * Boxed Doubles so an unchosen end can be null; when cityList is non-empty, onCreate's
	 * setJieji call overwrites or nulls the start defaults, and the end stays null until picked.
	 */
	private Double planeLat = 22.311952, planeLng = 113.938083, startLat = planeLat, startLng = planeLng, endLat, endLng;
	/**
	 * An empty driverId means no driver is chosen; it is cleared whenever the mode, city or car
	 * type changes, because a driver is picked for a specific model.
	 */
	private String driverId = "", carTypeId = "", cityId;
	private String airPortName;
	/**
	 * carTypePos indexes the car adapter and drives the highlight; cityPos indexes the filtered
	 * cityList, not the list passed in the intent.
	 */
	private int carTypePos = 0, cityPos = 0;
	private CommonAdapter<CarTypeInfo> carAdapter;
	private ArrayList<CityInfo> cityList = new ArrayList<CityInfo>();
	private GetDistanceTask getDistanceTask;

	/**
	 * "1" while the checkbox is checked, otherwise "0"; it is sent to both the quote and the
	 * order, and each new map endpoint resets it to "0".
	 */
	private String IsChooseSd = "0";
	/**
	 * Default passenger limit shown in the hint until the car list arrives; setCarList replaces it
	 * with the first car type's limit.
	 */
	private String LimitNum = "4";
	/**
	 * Reset to "0" by each mode switch; replaced by the "voutype" extra when a voucher comes back
	 * on request 4, then sent with the order.
	 */
	private String vouTypeMode = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_plane);
		// setview must run first: it finds the views that setListener attaches to and sets cityId,
		// which getCarList sends (cityId stays null when no city has an airport).
		setview();
		setListener();
		getCarList();
	}

	/**
	 * Fetches car models for the current cityId; the callback hands the list to setCarList. It
	 * runs again from setCity after a city change.
	 */
	private void getCarList() {
		new GetCarModelListTasks(this, new GetCarModelListTasks.GetCarListCallBack() {
			@Override
			public void CarListLoadOk(ArrayList<CarTypeInfo> list) {
				setCarList(list);
			}
		}).execute(cityId);
	}

	@SuppressWarnings("deprecation")
	private void setListener() {
		findViewById(R.id.iv_plane_back).setOnClickListener(onClickListener);
		findViewById(R.id.btn_plane_submit).setOnClickListener(onClickListener);
		findViewById(R.id.tv_chooselxr).setOnClickListener(onClickListener);
		tv_plane_time.setOnClickListener(onClickListener);
		ll_bill.setOnClickListener(onClickListener);
		((RadioGroup) findViewById(R.id.rg_plane)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any check other than rb_jie is treated as drop-off; both branches wipe the trip
				// fields entered so far.
				if (checkedId == R.id.rb_jie) {
					setJieji();
				} else {
					setSongji();
				}

			}
		});

		tv_plane_choosedriver.setOnClickListener(onClickListener);
		tv_plane_remark.setOnClickListener(onClickListener);

	}

	private void setview() {
		tv_plane_city = (TextView) findViewById(R.id.tv_plane_city);
		// Keeps only cities with at least one airport, so cityPos indexes this filtered order;
		// e.g. intent cities A (0 airports), B (2), C (1) give cityList [B, C], and cityPos 1
		// means C.
		for (CityInfo i : (ArrayList<CityInfo>) getIntent().getSerializableExtra("cityList")) {
			if (i.getAirList().size() > 0) {
				cityList.add(i);
			}
		}
		gv_cartype = (GridView) findViewById(R.id.gv_cartype);
		view_divider = findViewById(R.id.view_divider);
		et_plane_no = (EditText) findViewById(R.id.et_plane_no);
		tv_plane_start = (TextView) findViewById(R.id.tv_plane_start);
		tv_plane_end = (TextView) findViewById(R.id.tv_plane_end);
		tv_plane_time = (TextView) findViewById(R.id.tv_plane_time);
		et_plane_linkname = (EditText) findViewById(R.id.et_plane_linkname);
		et_plane_phone = (EditText) findViewById(R.id.et_plane_phone);
		et_plane_phone.setText(LocalData.getInstance().getUserInfo().getPhone());
		et_plane_people = (EditText) findViewById(R.id.et_plane_people);
		tv_plane_choosedriver = (TextView) findViewById(R.id.tv_plane_choosedriver);
		tv_plane_remark = (TextView) findViewById(R.id.tv_plane_remark);
		ll_bill = (LinearLayout) findViewById(R.id.ll_bill);
        // Ripple backgrounds are applied only from API 21 up; older devices keep the layout's
        // backgrounds.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.iv_plane_back).setBackgroundResource(R.drawable.ripple_little_button);
            findViewById(R.id.tv_chooselxr).setBackgroundResource(R.drawable.ripple_little_button);
            ll_bill.setBackgroundResource(R.drawable.ripple_bill);
            tv_plane_start.setBackgroundResource(R.drawable.ripple_menu);
            tv_plane_end.setBackgroundResource(R.drawable.ripple_menu);
            tv_plane_time.setBackgroundResource(R.drawable.ripple_menu);
            tv_plane_choosedriver.setBackgroundResource(R.drawable.ripple_menu);

			findViewById(R.id.btn_plane_submit).setBackgroundResource(R.drawable.ripple_custom_button);
		 }

		// Label uses index 0 while cityId uses cityPos, which is still 0 here. When no city
		// qualifies, setJieji never runs, so the start keeps the default coordinates and neither
		// end gets a click handler.
		if (cityList != null && cityList.size() > 0) {
			cityId = cityList.get(cityPos).getID();
			if (CommonUtils.getLanguage(this).equals("en")) {
				tv_plane_city.setText(cityList.get(0).getEnName());
			} else {
				tv_plane_city.setText(cityList.get(0).getCityName());
			}
			tv_plane_city.setOnClickListener(onClickListener);
			setJieji();// 默认为接机
		}

		tv_prepent = (TextView) findViewById(R.id.tv_prepent);
		// English uses different start and end icons; the right-hand arrow marks a field that
		// opens a chooser.
		if (CommonUtils.getLanguage(this).equals("en")) {
			tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.start11), null, getResources().getDrawable(R.drawable.ru),
					null);
			tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.end), null, getResources().getDrawable(R.drawable.ru), null);
		} else {
			tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.qi), null, getResources().getDrawable(R.drawable.ru), null);
			tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.z), null, getResources().getDrawable(R.drawable.ru), null);
		}


        ll_plane_suid = (LinearLayout) findViewById(R.id.ll_plane_suid);
        cb_plane_suid = (CheckBox) findViewById(R.id.cb_plane_suid);

        // Each toggle updates the flag and requotes at once, because the flag is part of the quote
        // request.
        cb_plane_suid.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {//code 是否选择随意叉
                    IsChooseSd ="1";
                }else {
                    IsChooseSd ="0";
                }
                getOrderBefore();

            }
        });

		// Shows the default limit until setCarList supplies the first car type's limit.
		setpeoplenum(LimitNum);

	}

	/**
	 * Fills R.string.peoplenum with the limit and sets it only as a hint; typed counts are not
	 * checked against it here.
	 */
	private void setpeoplenum(String num) {

		String sInfoFormat = getResources().getString(R.string.peoplenum);
		String sFinalInfo = String.format(sInfoFormat, num);
		et_plane_people.setHint(sFinalInfo);

	}

	/**
	 * Pickup mode: the airport is the start. With several airports the start is cleared and opens
	 * the airport chooser (request 11). With exactly one, it is filled in, its arrow is dropped
	 * and its click handler removed so it cannot change. The end always opens the map (request 2).
	 */
	private void setJieji() {
		vouTypeMode = "0";
		if (cityList.get(cityPos).getAirList().size() > 1) {
			airPortName = "";
			tv_plane_start.setText("");
			if (CommonUtils.getLanguage(OrderAPlaneActivity.this).equals("en")) {
				tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.start11), null, getResources().getDrawable(R.drawable.ru), null);
			} else {
				tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.qi), null, getResources().getDrawable(R.drawable.ru), null);
			}
			tv_plane_start.setOnClickListener(chooseAirPortListener);
			startArea = "";
			startAdrs = "";
			startLat = null;
			startLng = null;
		} else if (cityList.get(cityPos).getAirList().size() == 1) {
			// The displayed name and startAdrs follow the app language, while the coordinates are
			// parsed from the airport's lat/lng strings.
			if (CommonUtils.getLanguage(this).equals("en")) {
				airPortName = cityList.get(cityPos).getAirList().get(0).getEnName();
				tv_plane_start.setText(cityList.get(cityPos).getAirList().get(0).getEnName());
				tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.start11), null, null, null);
				startAdrs = cityList.get(cityPos).getAirList().get(0).getEnName();
			} else {
				airPortName = cityList.get(cityPos).getAirList().get(0).getName();
				tv_plane_start.setText(cityList.get(cityPos).getAirList().get(0).getName());
				tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.qi), null, null, null);
				startAdrs = cityList.get(cityPos).getAirList().get(0).getName();
			}
			tv_plane_start.setOnClickListener(null);
			startArea = cityList.get(cityPos).getAirList().get(0).getAreaCode();
			startLat = Double.parseDouble(cityList.get(cityPos).getAirList().get(0).getLat());
			startLng = Double.parseDouble(cityList.get(cityPos).getAirList().get(0).getLng());
		}

		// Everything below clears the trip so no value from the previous mode or city survives:
		// end point, price, distance label, time, flight number, passengers, remark and driver.
		type = 0;
		tv_plane_end.setText("");
		if (CommonUtils.getLanguage(this).equals("en")) {
			tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.end), null, getResources().getDrawable(R.drawable.ru), null);
		} else {
			tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.z), null, getResources().getDrawable(R.drawable.ru), null);
		}
		tv_plane_end.setOnClickListener(onClickListener);
		endArea = "";
		endAdrs = "";
		endLat = null;
		endLng = null;
		setPriceInfo(null);
		((TextView) findViewById(R.id.tv_plane_km)).setText("");
		tv_plane_time.setText("");
		et_plane_no.setText("");
		et_plane_people.setText("");
		tv_plane_remark.setText("");

		driverId = "";
		tv_plane_choosedriver.setText("");
		// carAdapter is null until the first car list arrives; after that the selection snaps back
		// to item 0, which assumes the adapter holds at least one type.
		if (carAdapter != null) {
			carTypePos = 0;
			carTypeId = carAdapter.getItem(0).getID();
			carAdapter.notifyDataSetChanged();
		}

		setpeoplenum(LimitNum);


	}

	/**
	 * Mirror of setJieji for drop-off: the airport becomes the end (chooser request 12 when there
	 * are several), and the start always opens the map (request 1).
	 */
	protected void setSongji() {

		vouTypeMode = "0";

		if (cityList.get(cityPos).getAirList().size() > 1) {
			airPortName = "";
			tv_plane_end.setText("");
			if (CommonUtils.getLanguage(OrderAPlaneActivity.this).equals("en")) {
				tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.end), null, getResources().getDrawable(R.drawable.ru), null);
			} else {
				tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.z), null, getResources().getDrawable(R.drawable.ru), null);
			}
			tv_plane_end.setOnClickListener(chooseAirPortListener);
			endArea = "";
			endAdrs = "";
			endLat = null;
			endLng = null;
		} else if (cityList.get(cityPos).getAirList().size() == 1) {
			if (CommonUtils.getLanguage(this).equals("en")) {
				airPortName = cityList.get(cityPos).getAirList().get(0).getEnName();
				tv_plane_end.setText(cityList.get(cityPos).getAirList().get(0).getEnName());
				tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.end), null, null, null);
				endAdrs = cityList.get(cityPos).getAirList().get(0).getEnName();
			} else {
				airPortName = cityList.get(cityPos).getAirList().get(0).getName();
				tv_plane_end.setText(cityList.get(cityPos).getAirList().get(0).getName());
				tv_plane_end.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.z), null, null, null);
				endAdrs = cityList.get(cityPos).getAirList().get(0).getName();
			}
			tv_plane_end.setOnClickListener(null);
			endArea = cityList.get(cityPos).getAirList().get(0).getAreaCode();
			endAdrs = cityList.get(cityPos).getAirList().get(0).getName();
			endLat = Double.parseDouble(cityList.get(cityPos).getAirList().get(0).getLat());
			endLng = Double.parseDouble(cityList.get(cityPos).getAirList().get(0).getLng());
		}

		// The start is cleared and reopened for a map pick even if pickup mode had fixed it to the
		// airport.
		type = 1;
		tv_plane_start.setText("");
		tv_plane_start.setOnClickListener(onClickListener);
		if (CommonUtils.getLanguage(this).equals("en")) {
			tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.start11), null, getResources().getDrawable(R.drawable.ru), null);
		} else {
			tv_plane_start.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.qi), null, getResources().getDrawable(R.drawable.ru), null);
		}
		startArea = "";
		startAdrs = "";
		startLat = null;
		startLng = null;
		setPriceInfo(null);
		((TextView) findViewById(R.id.tv_plane_km)).setText("");
		tv_plane_time.setText("");
		et_plane_no.setText("");
		et_plane_people.setText("");
		tv_plane_remark.setText("");
		driverId = "";
		tv_plane_choosedriver.setText("");
		if (carAdapter != null) {
			carTypePos = 0;
			carTypeId = carAdapter.getItem(0).getID();
			carAdapter.notifyDataSetChanged();
		}

		setpeoplenum(LimitNum);
	}

	/**
	 * Selecting the current city again does nothing. Otherwise cityId is updated, cars are
	 * refetched and the current mode is reapplied, e.g. a city switch in drop-off mode runs
	 * setSongji.
	 */
	private void setCity(int pos) {
		if (cityPos != pos) {
			cityPos = pos;
			cityId = cityList.get(pos).getID();
			if (CommonUtils.getLanguage(this).equals("en")) {
				tv_plane_city.setText(cityList.get(pos).getEnName());
			} else {
				tv_plane_city.setText(cityList.get(pos).getCityName());
			}
			// The car fetch is asynchronous, so the mode reset below first picks item 0 of the old
			// adapter; setCarList later replaces carTypeId with the new list's first entry.
			getCarList();
			if (type == 0) {
				setJieji();
			} else {
				setSongji();
			}
		}
	}

	/**
	 * 选择时间
	 * 
	 * @param tv
	 */
	protected void goToChooseDate(TextView tv) {
		// The picker is created once and bound to tv. Its dismiss handler requotes, since a new
		// time may complete the quote conditions, and restores the alpha that is dimmed to 0.7
		// while it is shown.
		if (timePicker == null) {
			timePicker = new TimePickerPlane(this, tv);
			timePicker.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					getOrderBefore();

					setAlpha(1);

				}
			});
		}
		setAlpha(0.7f);
		timePicker.showAtLocation(tv, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}

	protected void goToChooseDriver() {
		// Start, end and time must all show text before the driver list can be queried; the first
		// empty one produces a toast.
		if (tv_plane_start.getText().toString().trim().length() == 0) {
			CustomToast.show(getResources().getString(R.string.choosestartfirse));
		} else if (tv_plane_end.getText().toString().trim().length() == 0) {
			CustomToast.show(getResources().getString(R.string.chooseendfirse));
		} else if (tv_plane_time.getText().toString().trim().length() == 0) {
			CustomToast.show(getResources().getString(R.string.choosetimefirse));
		} else {
			intent = new Intent(this, DriverChooseActivity.class);
			intent.putExtra("ModelID", carTypeId);
			intent.putExtra("cityId", cityId);
			intent.putExtra("OrderType", "" + type);
			time = tv_plane_time.getText().toString().trim();

			// ":00" is appended to the picker text, the same suffix orderSubmit adds to the order
			// time.
			intent.putExtra("StartTime",

                    time.length() > 0 ? time + ":00" : ""

			);
			intent.putExtra("EndTime", "");
			// getDistanceTask is created only by the map-point and airport results (requests 1, 2, 11 and 12).
			intent.putExtra("TotalTime", getDistanceTask.getTotalTime());
			// The chosen driver comes back on request 5 and fills driverId and the driver label.
			startActivityForResult(intent, 5);

		}

	}

	protected void orderSubmit() {
		// Addresses are reread from the views, so the text shown on screen is what gets sent, even
		// where a handler stored a different startAdrs or endAdrs.
		startAdrs = tv_plane_start.getText().toString().trim();
		endAdrs = tv_plane_end.getText().toString().trim();
		time = tv_plane_time.getText().toString().trim();
		linkName = et_plane_linkname.getText().toString().trim();
		linkPhone = et_plane_phone.getText().toString().trim();
		planeNo = et_plane_no.getText().toString().trim();
		peopleNum = et_plane_people.getText().toString().trim();
		remark = dioalogFragment == null ? "" : dioalogFragment.getRemarkText();

		// Checks run in this order and stop at the first failure with a toast. The phone must also
		// pass CommonUtils.checkPhoneNoHk, and a passenger count of "0" is rejected like an empty
		// one.
		if (startAdrs.length() == 0) {
			CustomToast.show(getResources().getString(R.string.choose_start));
		} else if (endAdrs.length() == 0) {
			CustomToast.show(getResources().getString(R.string.choose_end));
		} else if (time.length() == 0) {
			CustomToast.show(getResources().getString(R.string.choosetime));
		} else if (linkName.length() == 0) {
			CustomToast.show(getResources().getString(R.string.input_linkname));
		} else if (linkPhone.length() == 0) {
			CustomToast.show(getResources().getString(R.string.phonelink));
		} else if (!CommonUtils.checkPhoneNoHk(linkPhone)) {
			CustomToast.show(getResources().getString(R.string.phonewrong));
		} else if (planeNo.length() == 0) {
			CustomToast.show(getResources().getString(R.string.input_planeno));
		} else if (peopleNum.length() == 0 || Integer.parseInt(peopleNum) == 0) {
			CustomToast.show(getResources().getString(R.string.input_peoplenum));
		} else {
			// An order needs a quote, since the total, price, voucher amount and voucher ID all
			// come from priceInfo.
			if (priceInfo == null) {
				CustomToast.show(getResources().getString(R.string.pricewrong));
			} else {
				// Coordinates are sent as text built by string concatenation, and ":00" is
				// appended to the time as for the driver chooser.
				new UserOrderTask(this, priceInfo.getTotlePrice(), priceInfo.getPrice(), priceInfo.getVouAmount(), vouTypeMode).execute(LocalData.getInstance().getUserInfo().getResID(), LocalData.getInstance().getUserInfo()
						.getToken(), "" + type, "" + startLng, "" + startLat, startAdrs, startArea,

				"" + endLng, "" + endLat, endAdrs, endArea, peopleNum, remark, getDistanceTask.getDistance(), getDistanceTask.getTotalTime(), priceInfo.getVouID(), linkName, linkPhone,

                time + ":00",

                "", planeNo,

				carTypeId, driverId, cityId, IsChooseSd);

			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		case 1:// 选择起点
			if (resultCode == 200) {
				startAdrs = data.getStringExtra("adrs");
				tv_plane_start.setText(startAdrs);
				startLat = data.getDoubleExtra("lat", 0);
				startLng = data.getDoubleExtra("lng", 0);
				startArea = data.getStringExtra("area");



                // If the new start area is one of these four codes, the checkbox row is shown and
                // unchecked; otherwise it is hidden. The flag is reset to "0" in both cases, so an
                // earlier choice never carries over.
                ArrayList<String> AreaList = new ArrayList<>();
                AreaList.add("810001");
                AreaList.add("810002");
                AreaList.add("810003");
                AreaList.add("810004");

                if(AreaList.contains(startArea)){
                    ll_plane_suid.setVisibility(View.VISIBLE);
                    // If the box was checked, unchecking it fires its listener, which requotes
                    // once before the call below requotes again.
                    cb_plane_suid.setChecked(false);
                    IsChooseSd ="0";
                }else{
                    ll_plane_suid.setVisibility(View.GONE);
                    IsChooseSd ="0";
                }

				getOrderBefore();

				// Built from both current ends, so if the other end is still null the task gets a
				// null coordinate; request 2 rebuilds it once the end is known.
				getDistanceTask = new GetDistanceTask(this, startLat, startLng, endLat, endLng);// 计算起终点距离

			}
			break;
		case 2:// 选择终点
			if (resultCode == 200) {
				endAdrs = data.getStringExtra("adrs");
				tv_plane_end.setText(endAdrs);
				endLat = data.getDoubleExtra("lat", 0);
				endLng = data.getDoubleExtra("lng", 0);
				endArea = data.getStringExtra("area");


                ArrayList<String> AreaList = new ArrayList<>();
                AreaList.add("810001");
                AreaList.add("810002");
                AreaList.add("810003");
                AreaList.add("810004");

                // Only the end area decides here, so picking an end outside the listed codes hides
                // the row even when the start area had shown it.
                if(AreaList.contains(endArea)){
                    ll_plane_suid.setVisibility(View.VISIBLE);
                    cb_plane_suid.setChecked(false);
                    IsChooseSd ="0";
                }else{
                    ll_plane_suid.setVisibility(View.GONE);
                    IsChooseSd ="0";
                }
				getOrderBefore();

				getDistanceTask = new GetDistanceTask(this, startLat, startLng, endLat, endLng);// 计算起终点距离
			}
			break;
		case 3:// 选择联系人
			if (resultCode == RESULT_OK) {
				getLinkPeople(data);
			}
			break;
		case 4:
			if (resultCode == 200) {
				// A voucher is applied only when a quote exists and the result carries "bill". Its
				// amount and ID go onto priceInfo, and the requote sends that ID as VouID.
				if (priceInfo != null && data.hasExtra("bill")) {
					priceInfo.setVouAmount(data.getStringExtra("bill"));
					priceInfo.setVouID(data.getStringExtra("billId"));
					vouTypeMode = data.getStringExtra("voutype");
					getOrderBefore();
				}

			}

			break;
		case 5:// 返回选择的司机
			if (resultCode == 200) {
				tv_plane_choosedriver.setText(data.getStringExtra("driverName"));
				driverId = data.getStringExtra("driverId");
			}
			break;
		case 10:
			// After a successful order this screen is replaced by the order list, so the back
			// button does not return to the filled form.
			if (resultCode == 200) {// 打开订单列表并关闭当前页
				Intent intent = new Intent(this, MyOrdersActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case 11:// 选择起点
			if (resultCode == 200) {
				// The chooser returns a serialized AirPortInfo. Its Chinese name is used even in
				// English, unlike the single-airport case in setJieji.
				AirPortInfo airPortInfos = (AirPortInfo) data.getSerializableExtra("air");
				airPortName = airPortInfos.getName();
				tv_plane_start.setText(airPortName);
				startArea = airPortInfos.getAreaCode();
				startAdrs = airPortInfos.getName();
				startLat = Double.parseDouble(airPortInfos.getLat());
				startLng = Double.parseDouble(airPortInfos.getLng());
				getOrderBefore();

				getDistanceTask = new GetDistanceTask(this, startLat, startLng, endLat, endLng);// 计算起终点距离
			}
			break;
		case 12:// 选择终点
			if (resultCode == 200) {
				AirPortInfo airPortInfo = (AirPortInfo) data.getSerializableExtra("air");
				airPortName = airPortInfo.getName();
				tv_plane_end.setText(airPortName);
				endArea = airPortInfo.getAreaCode();
				endAdrs = airPortInfo.getName();
				endLat = Double.parseDouble(airPortInfo.getLat());
				endLng = Double.parseDouble(airPortInfo.getLng());
				getOrderBefore();

				getDistanceTask = new GetDistanceTask(this, startLat, startLng, endLat, endLng);// 计算起终点距离
			}
			break;

		default:
			break;
		}
	}

	/**
	 * One listener shared by every plain control, dispatching by view id; the airport ends use
	 * chooseAirPortListener instead.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.iv_plane_back:
				finish();
				break;
			case R.id.tv_plane_choosedriver:
				goToChooseDriver();
				break;
			case R.id.tv_plane_city:
				// The city dialog is built once and reused. Its callback runs setCity, which
				// ignores picking the current city.
				if (cityDioalogFragment == null) {
					cityDioalogFragment = new CityDioalogFragment(tv_plane_city, OrderAPlaneActivity.this, cityList, new CityDioalogFragment.ChooseCityCallBack() {

						@Override
						public void chooseCity(int pos) {
							setCity(pos);
						}
					});
				}
				tv_plane_city.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.jt_xlsmall_up), null);
				cityDioalogFragment.show(getSupportFragmentManager(), "city");
				break;
			case R.id.tv_plane_start:
				intent = new Intent(OrderAPlaneActivity.this, MapPointActivity.class);
                // The map opens on the city's coordinates when its lat/lng strings are non-empty,
                // otherwise on BaseConstants defaults.
                intent.putExtra("lat", cityList.get(cityPos).getLat().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLat()) : BaseConstants.lat);
				intent.putExtra("lng", cityList.get(cityPos).getLng().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLng()) : BaseConstants.lng);
				intent.putExtra("city", cityList.get(cityPos).getCityName());
				intent.putExtra("cityCode", cityList.get(cityPos).getZipCode());
				startActivityForResult(intent, 1);
				break;
			case R.id.tv_plane_end:
				intent = new Intent(OrderAPlaneActivity.this, MapPointActivity.class);
                intent.putExtra("lat", cityList.get(cityPos).getLat().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLat()) : BaseConstants.lat);
				intent.putExtra("lng", cityList.get(cityPos).getLng().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLng()) : BaseConstants.lng);
				intent.putExtra("city", cityList.get(cityPos).getCityName());
				intent.putExtra("cityCode", cityList.get(cityPos).getZipCode());
				startActivityForResult(intent, 2);
				break;
			case R.id.tv_plane_time:
				goToChooseDate(tv_plane_time);
				break;
			case R.id.tv_chooselxr:
				// Opens the system contact picker; the picked contact URI comes back on request 3
				// and is read by getLinkPeople.
				startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 3);// 从联系人拿到启动
				break;
			case R.id.tv_plane_remark:
				// A new remark dialog is made only while the remark text is empty, so an existing
				// dialog keeps its text, which orderSubmit reads back through getRemarkText.
				if (tv_plane_remark.getText().toString().trim().length() == 0) {
					dioalogFragment = new ReMarkDioalogFragment(tv_plane_remark);
				}
				dioalogFragment.show(getSupportFragmentManager(), "remark");
				break;
			case R.id.ll_bill:
				// The voucher screen opens only once a quote exists, matching the priceInfo check
				// applied when request 4 returns.
				if (priceInfo!=null){
					intent = new Intent(OrderAPlaneActivity.this, MyBillActivity.class);
					intent.putExtra("type", 1);
					startActivityForResult(intent, 4);
				}
				break;
			case R.id.btn_plane_submit:
				orderSubmit();
				break;

			default:
				break;
			}
		}
	};

	/**
	 * Attached only when the city has several airports. It passes that airport list and picks
	 * request 11 or 12 from the tapped view, so the result knows which end to fill.
	 */
	private View.OnClickListener chooseAirPortListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			intent = new Intent(OrderAPlaneActivity.this, ChooseAirPortActivity.class);
			intent.putExtra("airport", cityList.get(cityPos).getAirList());
			switch (v.getId()) {
			case R.id.tv_plane_start:
				startActivityForResult(intent, 11);
				break;
			case R.id.tv_plane_end:

				startActivityForResult(intent, 12);
				break;

			default:
				break;
			}

		}
	};

	void getOrderBefore() {
		// No quote until both ends have area codes and a time is shown; calls made earlier, e.g.
		// from the checkbox, are silently skipped.
		if (startArea.length() > 0 && endArea.length() > 0 && tv_plane_time.getText().toString().trim().length() > 0) {
			String VouID = "";
			// A voucher ID is sent only when the current quote holds a non-empty one; otherwise
			// VouID stays "".
			if (priceInfo != null && priceInfo.getVouID() != null && !priceInfo.getVouID().equals("")) {
				VouID = priceInfo.getVouID();
			}

			// Arguments are positional: start area, end area, mode, an empty value, car type,
			// city, time text, the checkbox flag, "0" and the voucher ID.
			new UserBeforeOrderTask(this).execute(startArea, endArea, "" + type, "", carTypeId, cityId, tv_plane_time.getText().toString().trim(),IsChooseSd, "0", VouID);
		}
	}

	private void getLinkPeople(Intent data) {
		ContentResolver contentResolver = getContentResolver();
		Uri contactData = data.getData();
		@SuppressWarnings("deprecation")
		Cursor cursor = managedQuery(contactData, null, null, null, null);
		cursor.moveToFirst();
		// 拿到名字
		linkName = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		// 拿到ID
		String contactId = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		// 使用ContentResolver查找联系人的电话号码
		Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId, null, null);

		// Each number found overwrites the fields, so the last row wins; e.g. a contact with two
		// numbers ends up with the second one the provider returns, and one with no numbers leaves
		// the fields unchanged.
		while (phone.moveToNext()) {
			linkPhone = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			et_plane_linkname.setText(linkName);
			et_plane_phone.setText(linkPhone);
		}
		phone.close();
	}

	/**
	 * An empty list leaves the grid size, selected car and limit untouched but is still handed to
	 * the adapter.
	 */
	private void setCarList(final ArrayList<CarTypeInfo> list) {
		if (list.size() > 0) {
			// The grid is sized as one row, 70dp per type: e.g. 3 types give a 210dp width and 3
			// columns.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(this, 70) * list.size(), LinearLayout.LayoutParams.WRAP_CONTENT);
			gv_cartype.setLayoutParams(params);
			gv_cartype.setNumColumns(list.size());
			carTypeId = list.get(0).getID();
			 LimitNum = list.get(0).getLimitNum();
			setpeoplenum(LimitNum);
		}

		// The adapter and click handler are created once; later lists, e.g. after a city change,
		// replace the adapter data through onDateChange.
		if (carAdapter == null) {
			carAdapter = new CommonAdapter<CarTypeInfo>(this, list, R.layout.item_cartype) {

				@Override
				public void convert(ViewHolder helper, CarTypeInfo item) {
					// Each car photo URL is SoapHttpUtils.url followed by the item's photo path.
					imageLoader.displayImage(SoapHttpUtils.url + item.getPhoto(), (ImageView) helper.getView(R.id.iv_plane_cartype), getOptions(0));
					if (CommonUtils.getLanguage(OrderAPlaneActivity.this).equals("en")) {
						helper.setText(R.id.tv_plane_cartype, item.getEnModel());
					} else {
						helper.setText(R.id.tv_plane_cartype, item.getModel());
					}

					// Only the selected position hides the view_alphy overlay, so every other car
					// shows it.
					if (helper.getPosition() == carTypePos) {
						helper.getView(R.id.view_alphy).setVisibility(View.INVISIBLE);
					} else {
						helper.getView(R.id.view_alphy).setVisibility(View.VISIBLE);
					}
				}
			};
			gv_cartype.setAdapter(carAdapter);
			gv_cartype.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
					// Tapping the already selected car does nothing. Otherwise the driver is
					// cleared because it was chosen for the old model, the passenger hint takes
					// the new limit, and a requote runs because the car type is part of the quote.
					if (pos != carTypePos) {
						carTypePos = pos;
						carTypeId = carAdapter.getItem(pos).getID();
						driverId = "";
						tv_plane_choosedriver.setText("");
						setpeoplenum(carAdapter.getItem(pos).getLimitNum());
						carAdapter.notifyDataSetChanged();
						getOrderBefore();
					}
				}
			});
		} else {
			carAdapter.onDateChange(list);
		}
	}

}
