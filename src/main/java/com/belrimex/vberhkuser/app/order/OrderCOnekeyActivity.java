/*
 * Builds a taxi order from user picks: start and end points from a map screen, a contact, a
 * remark, a voucher, a car model from a grid and an optional driver. Each pick comes back through
 * onActivityResult and is matched by its request code. Once both start and end areas are known, a
 * UserBeforeOrderTask quote is requested and a GetDistanceTask is created; a new quote is also
 * requested when the car model or the voucher changes. The car-model list loads asynchronously
 * from onCreate and fills the grid through setCarList. orderSubmit checks the fields in a fixed
 * order, stops with a toast at the first failure, and sends everything with the priceInfo values
 * to UserOrderTask.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.ScreenUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.app.DriverChooseActivity;
import com.belrimex.vberhkuser.app.MapPointActivity;
import com.belrimex.vberhkuser.app.MyBillActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.fragment.ReMarkDioalogFragment;
import com.belrimex.vberhkuser.bean.CarTypeInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.GetCarModelListTasks;
import com.belrimex.vberhkuser.task.GetDistanceTask;
import com.belrimex.vberhkuser.task.UserBeforeOrderTask;
import com.belrimex.vberhkuser.task.UserOrderTask;

import java.util.ArrayList;

/**
 * 乘坐计程车订单
 */
public class OrderCOnekeyActivity extends BaseActivity {

    private EditText et_plane_linkname;
    private EditText et_plane_people;
    private EditText et_plane_phone;
    private Intent intent;
    private TextView tv_plane_start;
    private TextView tv_plane_end;
    private LinearLayout ll_bill;
    private TextView tv_plane_remark;
    private TextView tv_plane_choosedriver;
    /**
     * Address, area, contact and remark values start as empty strings, not null, so the length
     * checks in onActivityResult, the grid click handler and orderSubmit can run before any pick
     * has been made.
     */
    private String endAdrs = "";
    private String startAdrs = "";
    private String startArea = "";
    private String endArea = "";
    private String linkName = "";
    private String linkPhone = "";
    private String planeNo = "";
    private String peopleNum = "";
    private String remark = "";
    /**
     * 起点 终点 经纬度
     */
    private Double startLat, startLng, endLat, endLng;
    /**
     * Created only in onActivityResult once both endpoint areas are set, and replaced on each
     * later endpoint pick; goToChooseDriver and orderSubmit read the distance and total time from
     * it.
     */
    private GetDistanceTask getDistanceTask;
    private GridView gv_cartype;
    private CommonAdapter<CarTypeInfo> carAdapter;
    private String distance = "";
    private String totalTime = "";
    /**
     * Reset to empty whenever a different car model is tapped, so a driver picked for one model is
     * not submitted with another.
     */
    private String driverId = "";
    private String carTypeId = "";
    /**
     * Grid index of the selected car model; the adapter hides the view_alphy overlay only on the
     * item at this index and shows it on all others.
     */
    private int carTypePos = 0;
    /**
     * Holds the remark text for the order; orderSubmit reads it with getRemarkText instead of
     * reading tv_plane_remark.
     */
    ReMarkDioalogFragment dioalogFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onkey);
        setview();
        // Must run after setview, because the listeners are attached to views that setview assigns
        // to fields.
        setListener();
        // Until this callback fires, carTypeId stays empty, so a quote or driver request made
        // before the list arrives carries no model ID.
        new GetCarModelListTasks(this, new GetCarModelListTasks.GetCarListCallBack() {
            @Override
            public void CarListLoadOk(ArrayList<CarTypeInfo> reArrayList) {
                setCarList(reArrayList);
            }
        }).execute("");

    }

    private void setListener() {
        findViewById(R.id.btn_plane_submit).setOnClickListener(onClickListener);
        tv_plane_start.setOnClickListener(onClickListener);
        tv_plane_end.setOnClickListener(onClickListener);
        findViewById(R.id.tv_chooselxr).setOnClickListener(onClickListener);
        ll_bill.setOnClickListener(onClickListener);
        tv_plane_remark.setOnClickListener(onClickListener);
        tv_plane_choosedriver.setOnClickListener(onClickListener);
    }

    /**
     * Hides the time and number rows of the layout, since this order type uses neither, and
     * prefills the contact name and phone from the logged-in user in LocalData.
     */
    private void setview() {
        setBack(null);
        setTitle(getResources().getString(R.string.taxi));
        findViewById(R.id.divider_time).setVisibility(View.GONE);
        findViewById(R.id.view_divider).setVisibility(View.GONE);
        findViewById(R.id.tv_plane_time).setVisibility(View.GONE);
        findViewById(R.id.et_plane_no).setVisibility(View.GONE);
        tv_plane_start = (TextView) findViewById(R.id.tv_plane_start);
        tv_plane_end = (TextView) findViewById(R.id.tv_plane_end);
        et_plane_linkname = (EditText) findViewById(R.id.et_plane_linkname);
        et_plane_linkname.setText(LocalData.getInstance().getUserInfo().getNikeName());
        et_plane_phone = (EditText) findViewById(R.id.et_plane_phone);
        et_plane_phone.setText(LocalData.getInstance().getUserInfo().getPhone());
        et_plane_people = (EditText) findViewById(R.id.et_plane_people);

        tv_plane_remark = (TextView) findViewById(R.id.tv_plane_remark);
        tv_plane_choosedriver = (TextView) findViewById(R.id.tv_plane_choosedriver);
        ll_bill = (LinearLayout) findViewById(R.id.ll_bill);
        dioalogFragment = new ReMarkDioalogFragment(tv_plane_remark);
        gv_cartype = (GridView) findViewById(R.id.gv_cartype);
        // Ripple backgrounds are set only from Lollipop on; older versions keep the layout's
        // default backgrounds.
        if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.tv_chooselxr).setBackgroundResource(R.drawable.ripple_little_button);
            ll_bill.setBackgroundResource(R.drawable.ripple_bill);
            tv_plane_start.setBackgroundResource(R.drawable.ripple_menu);
            tv_plane_end.setBackgroundResource(R.drawable.ripple_menu);
            tv_plane_choosedriver.setBackgroundResource(R.drawable.ripple_menu);
            findViewById(R.id.btn_plane_submit).setBackgroundResource(R.drawable.ripple_custom_button);
        }
    }

    /**
     * Routes every clickable view by its ID; the request codes 1 to 5 used here are the cases that
     * onActivityResult matches.
     */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.tv_plane_choosedriver:
                    goToChooseDriver();
                    break;
                case R.id.tv_plane_start:
                    // Start and end both open MapPointActivity centred on the location in
                    // BaseConstants; only the request code, 1 or 2, decides which endpoint the
                    // result fills.
                    intent = new Intent(OrderCOnekeyActivity.this, MapPointActivity.class);
                    intent.putExtra("lat", BaseConstants.lat);
                    intent.putExtra("lng", BaseConstants.lng);
                    intent.putExtra("city", BaseConstants.city);
                    intent.putExtra("cityCode", BaseConstants.citycode);
                    startActivityForResult(intent, 1);
                    break;
                case R.id.tv_plane_end:
                    intent = new Intent(OrderCOnekeyActivity.this, MapPointActivity.class);
                    intent.putExtra("lat", BaseConstants.lat);
                    intent.putExtra("lng", BaseConstants.lng);
                    intent.putExtra("city", BaseConstants.city);
                    intent.putExtra("cityCode", BaseConstants.citycode);
                    startActivityForResult(intent, 2);
                    break;
                case R.id.tv_chooselxr:
                    // Opens the system contact picker; the chosen contact comes back under request
                    // code 3 and is read by getLinkPeople.
                    startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 3);
                    break;
                case R.id.tv_plane_remark:
                    dioalogFragment.show(getSupportFragmentManager(), "remark");
                    break;
                case R.id.ll_bill:
                    // The bill screen opens only once a price exists, because its result under
                    // code 4 writes the voucher into priceInfo.
                    if (priceInfo != null) {
                        intent = new Intent(OrderCOnekeyActivity.this, MyBillActivity.class);
                        intent.putExtra("type", 1);
                        startActivityForResult(intent, 4);
                    }
                    break;
                case R.id.btn_plane_submit:
                    orderSubmit();
                    break;
            }
        }
    };


    /**
     * Requires both address views to be non-blank, then asks DriverChooseActivity for a driver
     * with order type "3", the current carTypeId and the total time from getDistanceTask; the
     * choice returns under request code 5.
     */
    protected void goToChooseDriver() {
        if (tv_plane_start.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.choosestartfirse));
            return;
        }
        if (tv_plane_end.getText().toString().trim().length() == 0) {
            CustomToast.show(getResources().getString(R.string.chooseendfirse));
            return;
        }
        intent = new Intent(OrderCOnekeyActivity.this, DriverChooseActivity.class);
        intent.putExtra("OrderType", "3");
        intent.putExtra("ModelID", carTypeId);
        intent.putExtra("cityId", "");
        intent.putExtra("StartTime", "");
        intent.putExtra("EndTime", "");
        intent.putExtra("TotalTime", getDistanceTask.getTotalTime());
        startActivityForResult(intent, 5);
    }

    /**
     * Reads every field fresh from the views and checks them in order: start, end, name, phone
     * present, phone format, passenger count, price. For example, an empty phone shows the
     * phonelink toast, while "123" fails checkPhoneNoHk and shows phonewrong; a count of "0" is
     * rejected like an empty one.
     */
    protected void orderSubmit() {
        startAdrs = tv_plane_start.getText().toString().trim();
        endAdrs = tv_plane_end.getText().toString().trim();
        linkName = et_plane_linkname.getText().toString().trim();
        linkPhone = et_plane_phone.getText().toString().trim();
        peopleNum = et_plane_people.getText().toString().trim();
        remark = dioalogFragment.getRemarkText();
        if (startAdrs.length() == 0) {
            CustomToast.show(getResources().getString(R.string.choose_start));
            return;
        }
        if (endAdrs.length() == 0) {
            CustomToast.show(getResources().getString(R.string.choose_end));
            return;
        }
        if (linkName.length() == 0) {
            CustomToast.show(getResources().getString(R.string.input_linkname));
            return;
        }
        if (linkPhone.length() == 0) {
            CustomToast.show(getResources().getString(R.string.phonelink));
            return;
        }
        if (!CommonUtils.checkPhoneNoHk(linkPhone)) {
            CustomToast.show(getResources().getString(R.string.phonewrong));
            return;
        }
        if (peopleNum.length() == 0 || Integer.parseInt(peopleNum) == 0) {
            CustomToast.show(getResources().getString(R.string.input_peoplenum));
            return;
        }
        if (priceInfo == null) {
            CustomToast.show(getResources().getString(R.string.pricewrong));
            return;
        }
        // Arguments are positional strings: coordinates become text through + "", distance and
        // total time come from the latest GetDistanceTask, and the voucher ID and amounts come
        // from priceInfo as set by the quote or the bill screen.
        new UserOrderTask(this, priceInfo.getTotlePrice(), priceInfo.getPrice(), priceInfo.getVouAmount(), priceInfo.getVouType()).execute(LocalData.getInstance().getUserInfo().getResID(),
                LocalData.getInstance().getUserInfo().getToken(), "3", startLng + "", startLat + "",
                startAdrs, startArea, endLng + "", endLat + "",
                endAdrs, endArea, peopleNum, remark, getDistanceTask.getDistance(), getDistanceTask.getTotalTime(), priceInfo.getVouID(),
                linkName, linkPhone, "", "","" ,carTypeId, driverId, "", "");

    }

    /**
     * Map results count only with result code 200, the contact pick only with RESULT_OK; any other
     * result leaves the current values as they are.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode == 200) {
                    startAdrs = data.getStringExtra("adrs");
                    tv_plane_start.setText(startAdrs);
                    // Missing coordinates default to 0.0 rather than null.
                    startLat = data.getDoubleExtra("lat", 0.0);
                    startLng = data.getDoubleExtra("lng", 0.0);
                    startArea = data.getStringExtra("area");
                    // A quote is requested only when the other endpoint's area is already known.
                    // For example, picking the start first leaves endArea empty, so nothing is
                    // sent until the end is chosen and case 2 sends both areas; the last argument
                    // is an empty voucher ID, so a new endpoint pick quotes without the voucher.
                    if (endArea.length() > 0) {
                        new UserBeforeOrderTask(this).execute(startArea, endArea, "3", "", carTypeId, "", "", "", "", "");
                        getDistanceTask = new GetDistanceTask(this, startLat, startLng, endLat, endLng);
                    }
                }
                break;
            case 2:
                if (resultCode == 200) {
                    endAdrs = data.getStringExtra("adrs");
                    tv_plane_end.setText(endAdrs);
                    endLat = data.getDoubleExtra("lat", 0.0);
                    endLng = data.getDoubleExtra("lng", 0.0);
                    endArea = data.getStringExtra("area");
                    if (startArea.length() > 0) {
                        new UserBeforeOrderTask(this).execute(startArea, endArea, "3", "", carTypeId, "", "", "", "", "");
                        getDistanceTask = new GetDistanceTask(this, startLat, startLng, endLat, endLng);
                    }
                }
                break;
            case 3:
                if (resultCode == RESULT_OK) {
                    getLinkPeople(data);

                }
                break;
            case 4:
                // Voucher details from the bill screen are written into priceInfo, and the quote is
                // requested again with the voucher ID. If no price has arrived, the result is ignored.
                if (priceInfo != null && resultCode==200){
                    priceInfo.setVouAmount(data.getStringExtra("bill"));
                    priceInfo.setVouID(data.getStringExtra("billId"));
                    priceInfo.setVouType(data.getStringExtra("voutype"));
                    new UserBeforeOrderTask(this).execute(startArea, endArea, "3", "", carTypeId, "", "", "", "", priceInfo.getVouID());
                }
                break;
            case 5:
                // Shows the chosen driver's name in place of the hint and keeps the ID for
                // orderSubmit.
                if (resultCode == 200){
                    tv_plane_choosedriver.setText(data.getStringExtra("driverName"));
                    driverId = data.getStringExtra("driverId");
                }
                break;
            // Result code 200 opens MyOrdersActivity and closes this screen; code 1 and any other
            // code are ignored.
            case 10:
                if (resultCode != 1) {
                    if (resultCode == 200) {
                        Intent intent = new Intent(OrderCOnekeyActivity.this, MyOrdersActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
        }
    }

    /**
     * Reads the display name and _ID of the picked contact, then queries that contact's phone rows
     * by contact ID. Each row overwrites the name and phone fields, so a contact with two numbers
     * ends with the second number shown; with no phone rows the edit texts are left unchanged.
     */
    private void getLinkPeople(Intent data) {
        ContentResolver contentResolver = getContentResolver();
        Uri contactData = data.getData();
        @SuppressWarnings("deprecation")
        Cursor cursor = managedQuery(contactData, null, null, null, null);
        cursor.moveToFirst();
        String username = cursor.getString(cursor.getColumnIndex(PhoneLookup.DISPLAY_NAME));
        linkName = username;
        String contactId = cursor.getString(cursor.getColumnIndex(PhoneLookup._ID));
        //条件为联系人ID
        Cursor phone = contentResolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                null,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = " + contactId,
                null,
                null);
        while (phone.moveToNext()) {
            String usernumber = phone.getString(phone.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
            linkPhone = usernumber;
            et_plane_linkname.setText(username);
            et_plane_phone.setText(usernumber);
        }
        phone.close();
    }

    /**
     * The first call builds the adapter and sizes the grid; later calls only hand the new list to
     * onDateChange, keeping the current selection index.
     */
    private void setCarList(final ArrayList<CarTypeInfo> reArrayList) {
        if (carAdapter == null) {
            carAdapter = new CommonAdapter<CarTypeInfo>(this, reArrayList, R.layout.item_cartype) {
                @Override
                public void convert(ViewHolder helper, CarTypeInfo item) {
                    // Image address is SoapHttpUtils.url followed by the item's photo path.
                    imageLoader.displayImage(SoapHttpUtils.url + item.getPhoto(), (ImageView) helper.getView(R.id.iv_plane_cartype), getOptions(0));
                    helper.setText(R.id.tv_plane_cartype, item.getModel());
                    if (helper.getPosition() == carTypePos) {
                        helper.getView(R.id.view_alphy).setVisibility(View.INVISIBLE);
                    } else {
                        helper.getView(R.id.view_alphy).setVisibility(View.VISIBLE);

                    }
                }
            };
            // The grid is as wide as 70dp times the item count, with one column per item, so all
            // models sit in a single row; for example, 4 models give a 280dp-wide grid with 4
            // columns.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenUtils.dip2px(this, 70.0F) * reArrayList.size(),
                    ViewGroup.LayoutParams.MATCH_PARENT);
            gv_cartype.setLayoutParams(params);
            gv_cartype.setNumColumns(reArrayList.size());

            // The first model is preselected by ID, which matches carTypePos starting at 0.
            carTypeId = reArrayList.get(0).getID();
            tv_plane_choosedriver.setHint(getResources().getString(R.string.choose) + reArrayList.get(carTypePos).getModel()+getResources().getString(R.string.choosebutler));
            gv_cartype.setAdapter(carAdapter);
            gv_cartype.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Tapping the already selected model does nothing; a new model clears the
                    // driver, refreshes the overlays and, if both areas are known, requests a new
                    // quote with that model ID.
                    if (position != carTypePos) {
                        carTypePos = position;
                        carTypeId = reArrayList.get(position).getID();
                        driverId = "";
                        tv_plane_choosedriver.setText("");
                        tv_plane_choosedriver.setHint(getResources().getString(R.string.choose) + reArrayList.get(carTypePos).getModel()+getResources().getString(R.string.choosebutler));
                        carAdapter.notifyDataSetChanged();
                        if (startArea.length() > 0 && endArea.length()>0)
                        new UserBeforeOrderTask(OrderCOnekeyActivity.this).execute(startArea, endArea, "3", "", carTypeId, "", "", "", "", "");
                    }

                }
            });
        } else {
            carAdapter.onDateChange(reArrayList);
        }
    }
}
