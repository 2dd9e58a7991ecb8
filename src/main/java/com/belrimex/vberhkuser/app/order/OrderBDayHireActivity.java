/*
 * Collects a day-hire booking (city, start and end points, start time, rental duration, car model,
 * optional driver, voucher, contact and remark), gets a server quote and submits the order. Each
 * user choice updates fields of this activity. Once the start area, the end area and a positive
 * hour count all exist, getPrice sends a quote request through UserBeforeOrderTask. Child screens
 * report back through onActivityResult, and each one is told apart by its request code. The
 * duration strip (GalleryAdapter) and the time picker's dismiss listener share index, hours and
 * endTime, so either of them can finish the end-time calculation.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.belrimex.ui.TimePickerDayHire;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhkuser.app.DriverChooseActivity;
import com.belrimex.vberhkuser.app.MapPointActivity;
import com.belrimex.vberhkuser.app.MyBillActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.fragment.CityDioalogFragment;
import com.belrimex.vberhkuser.app.fragment.ReMarkDioalogFragment;
import com.belrimex.vberhkuser.bean.CarTypeInfo;
import com.belrimex.vberhkuser.bean.CityInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.GetCarModelListTasks;
import com.belrimex.vberhkuser.task.GetDistanceTask;
import com.belrimex.vberhkuser.task.UserBeforeOrderTask;
import com.belrimex.vberhkuser.task.UserOrderTask;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 
 * @desc:日租
 */
public class OrderBDayHireActivity extends BaseActivity {
	private TextView tv_day_startadrs, tv_day_endadrs, tv_day_starttime, tv_day_endtime,// 起点、终点、起始时间、结束时间
			tv_plane_choosedriver, tv_day_remark;// 选择司机、备注
	private EditText et_dayhire_linkname,// 联系人
			et_dayhire_phone;// 联系人电话
	/**
	 * Shared by every launcher in onClickListener and goToChooseDriver; each launch overwrites it
	 * before use.
	 */
	private Intent intent;

	/**
	 * Filled from MapPointActivity results; setCity sets all four back to null.
	 */
	private Double startLat, startLng, endLat, endLng;// 开始、结束坐标

	/**
	 * The areas start as empty strings so getPrice's length checks work before any map result
	 * arrives. An empty endAdrs is also how the start-address result decides to copy itself to the
	 * end.
	 */
	private String startAdrs="", startArea="", endAdrs="",
			endArea="", linkName, linkPhone, remark, distance="", totalTime="";

	/**
	 * 1 while rb_day_sir is checked, otherwise 0. The radio group listener keeps it in step.
	 */
	private int sex = 1;

	/**
	 * Rebuilt from the current start and end coordinates after each address result; orderSubmit
	 * reads the distance from it.
	 */
	private GetDistanceTask getDistanceTask;
	
	/**
	 * Billed hours for the chosen duration, not the wall-clock span. getPrice and orderSubmit send
	 * it multiplied by 3600 as seconds, and zero means no duration has been chosen yet.
	 */
	private int hours=0;
	
	private TextView tv_prepent;//价格百分比
	
	/**
	 * Copied from tv_day_starttime's text, in the yyyy-MM-dd HH:mm form that the end-time code
	 * parses.
	 */
	private String startTime;//开始时间
	/**
	 * Start plus the duration's offset, formatted yyyy-MM-dd HH:mm, or taken directly from a
	 * request-code-6 result.
	 */
	private String endTime;//结束时间
	/**
	 * Created lazily on the first date tap and reused afterwards.
	 */
	private TimePickerDayHire timePicker;

	private GridView gv_cartype;
	private CommonAdapter<CarTypeInfo> carAdapter;
	
	/**
	 * Empty means no driver is chosen; it is cleared whenever the car model or city changes.
	 */
	private String driverId = "";
	/**
	 * Defaults to the first model of each loaded list.
	 */
	private String carTypeId = "";
	/**
	 * Position of the highlighted model; the grid's convert compares each cell against it.
	 */
	private int carTypePos=0;
	private ArrayList<CityInfo> cityList;
	private String cityId;
	/**
	 * Index into cityList of the current city, starting at the first entry.
	 */
	private int cityPos = 0;
	
	private CityDioalogFragment cityDioalogFragment;
	/**
	 * Sent unchanged in both the quote request and the order request.
	 */
	private String IsChooseSd="0";//是否选择随单 1选择
	
	/**
	 * The end-time row stays hidden until an end time has been worked out.
	 */
	private LinearLayout ll_bill,ll_endtime_day;//优惠卷布局 结束时间布局
	ReMarkDioalogFragment dioalogFragment;
	
	
	private RecyclerView mRecyclerView;
	private GalleryAdapter mAdapter;
	private ArrayList<String> mDatas = new ArrayList<String>();
	/**
	 * Position in mDatas of the selected duration, or -1 before any choice. The adapter highlights
	 * it, and the picker's dismiss listener skips the end-time step while it is -1.
	 */
	private int index=-1;
	private TextView tv_endtime_day;
	/**
	 * Voucher type from the MyBillActivity result, passed to UserOrderTask; it stays "0" until a
	 * voucher is chosen.
	 */
	private String vouTypeMode="0";

	/**
	 * The duration is given in hours.
	 */
	public void setTotalTime(int hours) {
		this.hours = hours;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_day_hire);
		// mDatas is filled before setview hands it to GalleryAdapter. getCarList runs last because
		// it needs the cityId that setview reads from the intent, and its callback fills
		// gv_cartype.
		initDatas();
		setview();
		setListener();
		getCarList();
	}

	
	/**
	 * Labels for the duration strip, in days. Only "0.5" is not a whole number, so both duration
	 * blocks test for it as a string before calling Integer.valueOf, which would throw
	 * NumberFormatException on it.
	 */
	private void initDatas()
	{
		mDatas.add("0.5");
		mDatas.add("1");
		mDatas.add("2");
		mDatas.add("3");
		mDatas.add("4");
		mDatas.add("5");
		mDatas.add("6");
		mDatas.add("7");
		mDatas.add("8");
		mDatas.add("9");
		mDatas.add("10");
	}
	/**
	 * Loads the car models for cityId asynchronously, so it also refreshes the grid after a city
	 * change. If no city list arrived, cityId is still null at this point.
	 */
	private void getCarList() {
		// 获取车型列表
		new GetCarModelListTasks(this, new GetCarModelListTasks.GetCarListCallBack() {
			@Override
			public void CarListLoadOk(ArrayList<CarTypeInfo> list) {
				setCarList(list);
			}
		}).execute(new String[] { cityId });
	}

	/**
	 *
	 *
	 * @Description: 初始化布局
	 */
	private void setview() {
		setBack(null);
		setTitle(getResources().getString(R.string.dayhire));
		// When the caller passes no city list, or an empty one, the title bar's city button and
		// cityId are left unset.
		cityList = (ArrayList<CityInfo>) getIntent().getSerializableExtra(
				"cityList");
		if (cityList != null && cityList.size() > 0) {
			if (CommonUtils.getLanguage(this).equals("en")) 
				setRight(cityList.get(cityPos).getEnName(), onClickListener);
			else
				setRight(cityList.get(cityPos).getCityName(), onClickListener);
			// Draws a small down arrow on the city button; the click handler swaps it for an up
			// arrow when the city dialog opens.
			titlebar_right.setCompoundDrawablesWithIntrinsicBounds(null, 
					null, getResources().getDrawable(R.drawable.jt_xlsmall), null);
			titlebar_right.setPadding(ScreenUtils.dip2px(this, 20f), 
					0, ScreenUtils.dip2px(this, 10f), 0);
			cityId = cityList.get(cityPos).getID();
			
		}
		mRecyclerView = (RecyclerView) findViewById(R.id.id_recyclerview_horizontal);
		// A horizontal layout manager turns the duration list into a single row.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		mRecyclerView.setLayoutManager(linearLayoutManager);
		mAdapter = new GalleryAdapter(mDatas);
		mRecyclerView.setAdapter(mAdapter);

		tv_day_startadrs = (TextView) findViewById(R.id.tv_day_startadrs);
		tv_day_endadrs = (TextView) findViewById(R.id.tv_day_endadrs);
		tv_day_starttime = (TextView) findViewById(R.id.tv_day_starttime);
		tv_day_endtime = (TextView) findViewById(R.id.tv_day_endtime);
		et_dayhire_linkname = (EditText) findViewById(R.id.et_dayhire_linkname);
		et_dayhire_phone = (EditText) findViewById(R.id.et_dayhire_phone);
		// Prefills the contact phone with the logged-in user's number; picking a contact
		// overwrites it.
		et_dayhire_phone.setText(LocalData.getInstance().getUserInfo()
				.getPhone());
		tv_plane_choosedriver = (TextView) findViewById(R.id.tv_plane_choosedriver);
		// A stored sex of "0" checks the lady button. Any other value leaves the layout's default
		// checked.
		if (LocalData.getInstance().getUserInfo().getSex().equals("0")) {
			RadioGroup rg = (RadioGroup) findViewById(R.id.rg_day_sex);
			rg.check(R.id.rb_day_lady);
		}
		tv_day_remark = (TextView) findViewById(R.id.tv_day_remark);
		// The dialog writes into tv_day_remark, and orderSubmit reads the text back through
		// getRemarkText.
		dioalogFragment = new ReMarkDioalogFragment(tv_day_remark);
		gv_cartype = (GridView) findViewById(R.id.gv_cartype);
		
		ll_bill = (LinearLayout) findViewById(R.id.ll_bill);
		ll_endtime_day = (LinearLayout) findViewById(R.id.ll_endtime_day);
		tv_endtime_day = (TextView) findViewById(R.id.tv_endtime_day);

		// Ripple drawables are applied only on Lollipop and newer.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.iv_dayhire_chooselxr).setBackgroundResource(R.drawable.ripple_little_button);
			ll_bill.setBackgroundResource(R.drawable.ripple_bill);
			tv_day_startadrs.setBackgroundResource(R.drawable.ripple_menu);
			tv_day_endadrs.setBackgroundResource(R.drawable.ripple_menu);
			tv_day_starttime.setBackgroundResource(R.drawable.ripple_menu);
			tv_day_endtime.setBackgroundResource(R.drawable.ripple_menu);
			tv_plane_choosedriver.setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.btn_plane_submit).setBackgroundResource(R.drawable.ripple_custom_button);
		}

		tv_prepent = (TextView) findViewById(R.id.tv_prepent);//价格百分比
		
		// English uses different left icons on the two address fields; the right arrow is the same
		// in both languages.
		if(CommonUtils.getLanguage(this).equals("en")){//判断如果是英文的话 使用英文的图片
			tv_day_startadrs.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.start11), null,
					getResources().getDrawable(R.drawable.ru), null);
			tv_day_endadrs.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.end), null,
					getResources().getDrawable(R.drawable.ru), null);
		}
		else
		{
			tv_day_startadrs.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.qu), null,
					getResources().getDrawable(R.drawable.ru), null);
			tv_day_endadrs.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.huan), null,
					getResources().getDrawable(R.drawable.ru), null);
		}
	}
	/**
	 *
	 *
	 * @Description: 设置监听
	 */
	private void setListener() {
		// Every tap except on the sex radio group goes through the shared onClickListener, which
		// branches on the view id.
		findViewById(R.id.btn_plane_submit).setOnClickListener(onClickListener);
		tv_day_startadrs.setOnClickListener(onClickListener);
		tv_day_endadrs.setOnClickListener(onClickListener);
		tv_day_starttime.setOnClickListener(onClickListener);
		tv_day_endtime.setOnClickListener(onClickListener);
		ll_bill.setOnClickListener(onClickListener);
		findViewById(R.id.iv_dayhire_chooselxr).setOnClickListener(
				onClickListener);
		((RadioGroup) findViewById(R.id.rg_day_sex)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb_day_sir)
					sex = 1;
				else
					sex = 0;
			}
		});
		tv_day_remark.setOnClickListener(onClickListener);
		tv_plane_choosedriver.setOnClickListener(onClickListener);
	}

	/**
	 * Each child screen gets its own request code so onActivityResult can tell the results apart:
	 * 1 start address, 2 end address, 3 contact, 4 voucher.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.tv_day_startadrs:// 选择出发地
				intent = new Intent(OrderBDayHireActivity.this,
						MapPointActivity.class);
				// The map opens on the city's coordinates when they are non-empty strings,
				// otherwise on the BaseConstants defaults.
				intent.putExtra("lat",cityList.get(cityPos).getLat().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLat()) : BaseConstants.lat);
				intent.putExtra("lng",cityList.get(cityPos).getLng().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLng()) : BaseConstants.lng);
				intent.putExtra("city", cityList.get(cityPos).getCityName());
				intent.putExtra("cityCode", cityList.get(cityPos).getZipCode());
				startActivityForResult(intent, 1);
				break; 
			case R.id.tv_day_endadrs://目的地                                  
				intent = new Intent(OrderBDayHireActivity.this,
						MapPointActivity.class);
				intent.putExtra("lat",cityList.get(cityPos).getLat().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLat()) : BaseConstants.lat);
				intent.putExtra("lng",cityList.get(cityPos).getLng().length() > 0 ? Double.parseDouble(cityList.get(cityPos).getLng()) : BaseConstants.lng);
				intent.putExtra("city", cityList.get(cityPos).getCityName());
				intent.putExtra("cityCode", cityList.get(cityPos).getZipCode());
				startActivityForResult(intent, 2);
				break;
			case R.id.tv_day_starttime:
				goToChooseDate( tv_day_starttime);
				break;										    
		case R.id.tv_plane_choosedriver:
			goToChooseDriver();
			break;
			case R.id.tv_day_remark://备注
				dioalogFragment.show(getSupportFragmentManager(), "remark");
				break;
			case R.id.iv_dayhire_chooselxr://选择联系人
				// Opens the system contact picker; the chosen contact's URI comes back under
				// request code 3.
				startActivityForResult(new Intent(Intent.ACTION_PICK,
						ContactsContract.Contacts.CONTENT_URI), 3);
				break;
			case R.id.ll_bill:
				// The voucher list opens only once a quote exists in priceInfo, because the
				// voucher result is written into it.
				if(priceInfo!=null)
				{//选择优惠券
				intent = new Intent(OrderBDayHireActivity.this,MyBillActivity.class );
				intent.putExtra("type", 1);
				startActivityForResult(intent, 4);
				}
				break;
			case R.id.btn_plane_submit://提交
				orderSubmit();
				break;
			case R.id.titlebar_right://选择城市
				// The city dialog is built once and reused. Without braces the if covers only the
				// construction, so the arrow change below runs on every tap.
				if (cityDioalogFragment == null)
					cityDioalogFragment = new CityDioalogFragment(titlebar_right,OrderBDayHireActivity.this, cityList,new CityDioalogFragment.ChooseCityCallBack() {
							@Override
							public void chooseCity(int pos) {
								setCity(pos);
							}
						});
					titlebar_right.setCompoundDrawablesWithIntrinsicBounds(null, 
							null, getResources().getDrawable(R.drawable.jt_xlsmall_up), null);
	
				cityDioalogFragment.show(getSupportFragmentManager(), "city");
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 
	 *
	 * @Description: 选择日期
	 * @param tv
	 */
	protected void goToChooseDate( TextView tv) {
			// Built on the first call and tied to the TextView passed then; later calls reuse it
			// and only change where it is shown.
			if (timePicker == null) {
				timePicker = new TimePickerDayHire(this, tv);
				timePicker
				.setOnDismissListener(new PopupWindow.OnDismissListener() {
					
					@Override
					public void onDismiss() {
						// Runs each time the picker closes, even with no change. It copies the
						// start text and, if a duration is already selected, repeats the end-time
						// and quote steps that the duration strip performs.
						startTime=OrderBDayHireActivity.this.tv_day_starttime.getText().toString();
						if(index!=-1)
						{
						SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
						try {
							// An empty or malformed start text throws ParseException here. The
							// exception is caught, and endTime and the end row are left unchanged.
							Date date = df.parse(OrderBDayHireActivity.this.tv_day_starttime.getText().toString().trim());
							Date date2=null;
							// Each entry of mDatas maps to a billed hour count in hours and an
							// end time: "0.5" is 5 h, "1" is 10 h, and n days is n*10 h ending
							// (n-1)*24+10 h after the start. Example: "3" gives hours=30 and an
							// end 58 h after the start. Keep this in step with the same block in
							// GalleryAdapter.
							if(mDatas.get(index).equals("0.5"))
							{
								hours=5;
								date2 = new Date(date.getTime()+ 18000000);//+5
							}
							else if(mDatas.get(index).equals("1"))
							{ 
								hours = 10;
								date2 = new Date(date.getTime() + 36000000);//+10 
							}
							else
							{
								hours = Integer.valueOf(mDatas.get(index))*10 ;
								int hoursToEnd= ( Integer.valueOf(mDatas.get(index)) -1)*24 +10;
								// This is int arithmetic. The largest entry, "10", gives
								// 226*3600*1000 = 813600000 ms, which is within int range.
								date2 = new Date(date.getTime() + hoursToEnd* 3600 * 1000);
							}
							ll_endtime_day.setVisibility(View.VISIBLE);
							endTime=df.format(date2);
							tv_endtime_day.setText(endTime);
								
								getPrice();
						} catch (ParseException e) {
							e.printStackTrace();
						}}
						// It sits outside the try, so the dimming applied before showing is undone
						// on every dismiss.
						setAlpha(1f);
					}
				});
			}
			// Dims the window behind the picker while it is open.
			setAlpha(0.7f);
			timePicker.showAtLocation(tv, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Most child screens signal success with 200; the system contact picker uses RESULT_OK
		// instead.
		switch (requestCode) {
		case 1:
			if (resultCode == 200) {
				startAdrs = data.getStringExtra("adrs");
				tv_day_startadrs.setText(startAdrs);
				
				startLat = data.getDoubleExtra("lat", 0);
				startLng = data.getDoubleExtra("lng", 0);
				startArea =data.getStringExtra("area");
				// If no end has been chosen yet, the start also becomes the end, so a single
				// pickup point satisfies getPrice's area check and gives the distance task both
				// points.
				if (endAdrs.length() == 0) {
					endAdrs = startAdrs;
					endLat = startLat;
					endLng = startLng;
					endArea = startArea;
				}
					// Rebuilt after each address so the distance always matches the latest
					// coordinates.
					getDistanceTask = new GetDistanceTask(this, startLat, startLng,  endLat, endLng);
					getPrice();

			}
			break;
		case 2:
			if (resultCode == 200) {
				endAdrs = data.getStringExtra("adrs");
				tv_day_endadrs.setText(endAdrs);
				endLat = data.getDoubleExtra("lat", 0);
				endLng = data.getDoubleExtra("lng", 0);
				endArea =data.getStringExtra("area");
				getDistanceTask = new GetDistanceTask(this, startLat, startLng,  endLat, endLng);
				getPrice();
			}
			break;
		case 3:
			if (resultCode == RESULT_OK)
				getLinkPeople(data);
			break;
		case 4:
			// The voucher id and amount are stored on the current quote, and getPrice then sends
			// that id with the new quote request.
			if (priceInfo != null && resultCode == 200) {
				priceInfo.setVouAmount(data.getStringExtra("bill")); // 代金卷
				priceInfo.setVouID(data.getStringExtra("billId")); // 代金卷ID
				vouTypeMode=data.getStringExtra("voutype");
				getPrice();
			}
			break;
		case 5: // 司机返回
			if (resultCode == 200) {
				tv_plane_choosedriver.setText(data.getStringExtra("driverName"));
				driverId = data.getStringExtra("driverId");
			}
			break;
		case 6:
			if (resultCode == 200) {
				// Sets both times and the hours in one step; the int extra named "second" is
				// stored in hours as it is.
				startTime = data.getStringExtra("startTime");
				endTime = data.getStringExtra("endTime");
				tv_day_starttime.setText(startTime);
				tv_day_endtime.setText(endTime);
				hours = data.getIntExtra("second", 0);
				
				getPrice();
			}
			break;
		case 10:
			// Result 1 does nothing. Result 200 opens MyOrdersActivity and closes this screen.
			if (resultCode == 1) {

			} else if (resultCode == 200) {
				Intent intent = new Intent(this, MyOrdersActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		default:
			break;
		}
	 
	}

	public void getPrice() {
		// No price request is made until both areas are set and a duration has given hours a
		// value above zero. setCity clears all three, so prices stay blank until the user chooses
		// again.
		if (startArea.length() > 0 && endArea.length() > 0 && hours>0) {
			// Stays empty unless the current quote holds a non-null, non-empty voucher id.
			String VouID = "";
			if(priceInfo!=null)
			{
				if(priceInfo.getVouID()!=null&&!priceInfo.getVouID().equals(""))
				{
					VouID=priceInfo.getVouID();
				}
			}
			// "2" is the order-type code, also sent to the driver chooser and the order task. The
			// duration goes out in seconds: 10 billed hours becomes "36000".
			new UserBeforeOrderTask(this).execute(
					new String[] { startArea, endArea,
							"2",
							endTime + "", carTypeId, cityId, startTime,
							IsChooseSd,// 是否选择随单
							hours * 3600 + "",VouID });
		}
	}

	/**
	 * Reads the display name and id from the first row of the picked contact, then queries the
	 * phone table by that id.
	 */
	private void getLinkPeople(Intent data) {
		ContentResolver contentResolver = getContentResolver();
		Uri url = data.getData();
		Cursor cursor = managedQuery(url, null, null, null, null);
		cursor.moveToFirst();
		linkName = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		String contactId = cursor.getString(cursor
				.getColumnIndex(ContactsContract.Contacts._ID));
		Cursor phone = contentResolver.query(
				ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null,
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
				new String[] { contactId }, null);
		// Each number overwrites the previous one, so the last number wins. A contact with no
		// numbers never enters the loop, and both fields keep their old text.
		while (phone.moveToNext()) {
			linkPhone = phone
					.getString(phone
							.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
			et_dayhire_linkname.setText(linkName);
			et_dayhire_phone.setText(linkPhone);
		}
		phone.close();

	}

	/**
	 * Re-reads the addresses, contact and remark from the views, then checks them in order and
	 * shows only the first failing message. No order is sent until a quote exists.
	 */
	protected void orderSubmit() {
		startAdrs = tv_day_startadrs.getText().toString().trim();// 开始地址
		endAdrs= tv_day_endadrs.getText().toString().trim();// 结束地址
		linkName = et_dayhire_linkname.getText().toString().trim();
		linkPhone = et_dayhire_phone.getText().toString().trim();
		remark =  dioalogFragment.getRemarkText();
		if (startAdrs.length() == 0)
			CustomToast.show(getResources().getString(R.string.choose_getadrs));
		else if (tv_day_starttime.getText().length() == 0)
			CustomToast.show(getResources().getString(R.string.choose_gettime));
		else if (linkName.length() == 0)
			CustomToast.show(getResources().getString(R.string.input_linkname));
		else if (linkPhone.length() == 0)
			CustomToast.show(getResources().getString(R.string.phonelink));
		else if (!CommonUtils.checkPhoneNoHk(linkPhone))
			CustomToast.show(getResources().getString(R.string.phonewrong));
		else if (priceInfo == null)
			CustomToast.show(getResources().getString(R.string.pricewrong));
		else {
			// Gets the quoted totals, voucher amount and vouTypeMode. The array sends the
			// coordinates as text, the hours again as seconds, two empty strings in fixed slots
			// and the same order type "2".
			new UserOrderTask(this, priceInfo.getTotlePrice(),
					priceInfo.getPrice(), priceInfo.getVouAmount(),vouTypeMode)
					.execute(new String[] {
							LocalData.getInstance().getUserInfo().getResID(),
							LocalData.getInstance().getUserInfo().getToken(),
							"2", startLng + "", startLat + "", startAdrs,
							startArea, endLng + "", endLat + "", endAdrs,
							endArea, "", remark,
							getDistanceTask.getDistance(), 
							hours * 3600 + "",
							priceInfo.getVouID(), linkName, linkPhone, startTime, endTime,
							"", carTypeId, driverId, cityId,IsChooseSd });
		}
	}

	/**
	 * Sizes the grid as one row of 70 dp cells, one column per model; four models give a width of
	 * dip2px(70) times 4 and four columns.
	 */
	private void setCarList(final ArrayList<CarTypeInfo> list) {
		if (list.size() > 0) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ScreenUtils.dip2px(this, 70f) * list.size(),
					LinearLayout.LayoutParams.MATCH_PARENT);
			gv_cartype.setLayoutParams(params);
			gv_cartype.setNumColumns(list.size());
			// Defaults to the first model. carTypePos is not touched here; setCity resets it
			// separately.
			carTypeId = list.get(0).getID();
		}
		// The adapter is built on the first load; later loads swap in the new data through
		// onDateChange.
		if (carAdapter == null) {
			carAdapter = new CommonAdapter<CarTypeInfo>(this, list, R.layout.item_cartype) {
						@Override
						public void convert(com.belrimex.vberhk.adapter.ViewHolder helper, CarTypeInfo item) {
							OrderBDayHireActivity.this.imageLoader.displayImage(
									SoapHttpUtils.url + item.getPhoto(),
									(ImageView) helper.getView(R.id.iv_plane_cartype),
									OrderBDayHireActivity.this.getOptions(0));
							if(CommonUtils.getLanguage(OrderBDayHireActivity.this).equals("en"))
								helper.setText(R.id.tv_plane_cartype, item.getEnModel());
							else
								helper.setText(R.id.tv_plane_cartype, item.getModel());
	 
							// The view_alphy overlay is hidden on the selected model and shown on
							// every other cell, which is how the selection is marked.
							if( helper.getPosition()==carTypePos )
								helper.getView(R.id.view_alphy).setVisibility(View.INVISIBLE);
							else
								helper.getView(R.id.view_alphy).setVisibility(View.VISIBLE);
						}
					};
			gv_cartype.setAdapter(carAdapter);
			gv_cartype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int pos, long id) {
					// Tapping the selected model does nothing. Choosing another model clears the
					// driver, because drivers are listed per ModelID, and requests a new quote.
					if (pos != carTypePos) { 
						carTypePos = pos;
						carTypeId = carAdapter.getItem(pos).getID();
						driverId = "";
						tv_plane_choosedriver.setText("");
						carAdapter.notifyDataSetChanged();
						getPrice();
					}
				}
			});
		} else {
			carAdapter.onDateChange(list);
		}
	}
	/**
	 * The driver list needs both the start time and the computed end time. Each is checked by its
	 * text before DriverChooseActivity opens with request code 5.
	 */
	protected void goToChooseDriver() {
		if(tv_day_starttime.getText().toString().trim().length()==0)
			CustomToast.show(getResources().getString(R.string.choosestarttimefirse));
		else if(tv_endtime_day.getText().toString().trim().length()==0)
			CustomToast.show(getResources().getString(R.string.chooseendtimefirse));
		else
		{
		intent = new Intent(this, DriverChooseActivity.class);
		intent.putExtra("ModelID", carTypeId);
		intent.putExtra("cityId", cityId);
		intent.putExtra("OrderType","2");
		intent.putExtra( "StartTime", startTime);
		intent.putExtra( "EndTime", endTime);
		// Unlike getPrice, this sends billed hours, not seconds.
		intent.putExtra( "TotalTime", hours+"");
		
		startActivityForResult(intent, 5);
		}

	}

	/**
	 * Acts only when a different city is picked. It reloads the car models, then clears addresses,
	 * coordinates, quote, distance text, times, remark, driver and the model highlight so nothing
	 * from the old city is priced.
	 */
	private void setCity(int pos) { 
		if (cityPos != pos) {
			cityPos = pos;
			cityId = cityList.get(pos).getID();
			if(CommonUtils.getLanguage(OrderBDayHireActivity.this).equals("en"))
				titlebar_right.setText(cityList.get(pos).getEnName());
			else
				titlebar_right.setText(cityList.get(pos).getCityName());
			getCarList();
			tv_day_startadrs.setText("");
			tv_day_endadrs.setText("");
			endArea = "";
			endAdrs = "";
			endLat = null;
			endLng = null;
			startArea = "";
			startAdrs = "";
			startLat = null;
			startLng = null;
			setPriceInfo(null);
			((TextView) findViewById(R.id.tv_plane_km)).setText("");
			
			tv_day_starttime.setText("");
			tv_day_endtime.setText("");
			startTime = "";
			endTime = "";
			// Resetting hours to zero blocks getPrice until a new duration is set.
			hours = 0;
			tv_day_remark.setText("");
			driverId = "";
			tv_plane_choosedriver.setText("");
			
			if (carAdapter != null) {
				carTypePos = 0;
				carAdapter.notifyDataSetChanged();
			}
		}
	}
	 /**
	  * Builds the duration strip over the activity's own mDatas list. The selection is kept in the
	  * outer index field so the picker's dismiss listener can read it.
	  */
	 public class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
		    private LayoutInflater mInflater;
		    private ArrayList<String> mDatas;
 
		    public GalleryAdapter( ArrayList<String> datas) {
		        mInflater = LayoutInflater.from(OrderBDayHireActivity.this);
		        mDatas = datas;
		    }
 
		    /**
		     * 获取数据多少条
		     */
		    public int getItemCount() {
		        return mDatas.size();
		    }

		    @Override
		    public GalleryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		        View view = mInflater.inflate(
		                R.layout.item_rental_days, parent,
		                false);
		        ViewHolder viewHolder = new ViewHolder(view);
		        viewHolder.tv_rental_days = (TextView)view.findViewById(R.id.tv_rental_days);
		        return viewHolder;
		    }
 
		    @Override
		    public void onBindViewHolder(GalleryAdapter.ViewHolder viewHolder, final int position) {
		        viewHolder.tv_rental_days.setText( mDatas.get(position));
		        // Only the cell at index gets the selected background; notifyDataSetChanged in the
		        // click handler redraws the other cells.
		        if(index==position)
		        {
		        	viewHolder.tv_rental_days.setBackgroundResource(R.drawable.time_cho_pre);
		        }
				else{

					viewHolder.tv_rental_days
							.setBackgroundResource(R.drawable.time_cho);
				}
		        viewHolder.tv_rental_days.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// position is captured when the cell is bound. mDatas is filled only in
						// initDatas, so a captured position stays valid.
						index = position;
						mAdapter.notifyDataSetChanged();
						
						// Without a start time only the choice is stored, and the end time is
						// computed later when the picker closes.
						if(tv_day_starttime.getText().toString().trim().length()!=0)
						{
							SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
							try {
								Date date = df.parse(tv_day_starttime.getText().toString().trim());
								Date date2=null;
								// This is the same duration rule as in the picker's dismiss
								// listener. hours holds the billed hours, and getPrice
								// multiplies it by 3600.
								if(mDatas.get(index).equals("0.5"))
								{
									hours=5;
									date2 = new Date(date.getTime()+ 18000000);//+5
								}
								else if(mDatas.get(index).equals("1"))
								{ 
									hours = 10;
									date2 = new Date(date.getTime() + 36000000);//+10 
								}
								else
								{
									hours = Integer.valueOf(mDatas.get(index))*10 ;
									// For "5" this is 4*24+10 = 106 hours, so the end falls four
									// days plus 10 hours after the start, while hours is 50.
									int hoursToEnd= ( Integer.valueOf(mDatas.get(index)) -1)*24 +10;
									date2 = new Date(date.getTime() + hoursToEnd* 3600 * 1000);
								}
								ll_endtime_day.setVisibility(View.VISIBLE);
								endTime=df.format(date2);
								tv_endtime_day.setText(endTime);
									
									getPrice();
							} catch (ParseException e) {
								e.printStackTrace();
							}
						}
					}
				});
		    }

		    public class ViewHolder extends RecyclerView.ViewHolder
		    {
		        TextView tv_rental_days;
		        public ViewHolder(View itemView) {
					super(itemView);
		        }
		    }
		}
	
}
