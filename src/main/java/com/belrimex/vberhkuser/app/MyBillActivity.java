/*
 * Lists the user's vouchers in two tabs: usable (GetType 1) and expired (GetType 3). Each tab's
 * list is fetched from GetUserVoucherList and cached in canList or cantList, where null means not
 * loaded. Tab switches, pull-to-refresh and the return from BillGetActivity all end in
 * getVoucherList, whose callback passes the rows to setList. setList files them under the current
 * status field and feeds one shared adapter. When started with extra type 1 the screen acts as a
 * picker: the tabs are hidden, and tapping a row or the no-voucher button finishes with result
 * code 200 and the chosen voucher's extras.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.bean.BillInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyBillActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener{
	/**
	 * These codes are also sent as GetType, and they match the state strings "1" and "3" that
	 * convert styles.
	 */
	private static final int BILL_CANUSE = 1;
	private static final int BILL_OUTOFDATE = 3;
	private RadioGroup rg_bill;
	private SwipeRefreshLayout srl_bill;
	private ListView lv_bill;
	private ArrayList<BillInfo> canList;
	private ArrayList<BillInfo> cantList;
	private CommonAdapter<BillInfo> adapter;
	/**
	 * Tab currently shown. setList and onRefresh read this field, not the argument given to
	 * getVoucherList, to choose which cache to write or clear.
	 */
	private int status = BILL_CANUSE;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_my_bill);
		setView();
		setListener();
		getVoucherList(status); 
	}
	
	private void setListener() {
		rg_bill.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if(checkedId == R.id.rb_billcan){
					status = BILL_CANUSE;
					// A null cache triggers a fetch; otherwise the cached list is shown with no
					// network call.
					if(canList == null){
						getVoucherList(BILL_CANUSE);
					}else{
						setList(canList);
					}
				}else{
					status = BILL_OUTOFDATE;
					if(cantList == null){
						getVoucherList(BILL_OUTOFDATE);
					}else{
						setList(cantList);
					}
				}
			}
		});
		
		srl_bill.setOnRefreshListener(this);
		srl_bill.setColorScheme(android.R.color.black, R.color.base,android.R.color.black, R.color.base);
	}
	
	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.title_activity_my_bill));
		setRight(getResources().getString(R.string.bill_duihuan), new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(MyBillActivity.this,BillGetActivity.class);
				startActivityForResult(intent, 10);
			}
		});
		
		rg_bill = (RadioGroup) findViewById(R.id.rg_bill);
		srl_bill = (SwipeRefreshLayout) findViewById(R.id.srl_bill);
		lv_bill = (ListView) findViewById(R.id.lv_bill);
		
		// Picker mode hides the tabs, so only the usable list loaded in onCreate is shown, and
		// rows become selectable.
		if(this.getIntent().getIntExtra("type",0) == 1){
			findViewById(R.id.rg_bill).setVisibility(View.GONE);
			lv_bill.setOnItemClickListener(this);
			findViewById(R.id.btn_dontusebill).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_dontusebill).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent i = new Intent();
					i.putExtra("bill", "0");
					i.putExtra("billId","");
					i.putExtra("voutype","0");
					// Result code 200 with bill "0", an empty billId and voutype "0" tells the
					// caller no voucher was chosen.
					MyBillActivity.this.setResult(200,i);
					MyBillActivity.this.finish();
				}
			});
		}
		
	}

	@Override
	public void onRefresh() {
		// Only the current tab's cache is cleared, so the other tab keeps its cached list; if the
		// refetch returns null, this cache stays null and the next switch to the tab fetches
		// again.
		switch (status) {
		case BILL_CANUSE:
			canList = null;
			break;
		case BILL_OUTOFDATE:
			cantList = null;
			break;
		}
		getVoucherList(status); 
	}
	
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent i = new Intent();
		// The position indexes the rows the adapter shows, which stay while a refresh reloads
		// canList; picker mode always shows the usable tab.
		i.putExtra("bill", adapter.getItem(position).getAmount());
		i.putExtra("billId",adapter.getItem(position).getID());
		i.putExtra("voutype",adapter.getItem(position).getVouTypeMode());
		MyBillActivity.this.setResult(200,i);
		MyBillActivity.this.finish();
	}

	private void getVoucherList(int status) {
		Type classtype = new TypeToken<DataResult<ArrayList<BillInfo>>>() {}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		// The tab code is sent as a string, e.g. "1" for the usable tab.
		map.put("GetType", ""+status);
		new CommonTasks(true, this, "GetUserVoucherList", classtype, map)
		.setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				// A null result leaves both the list and the cache untouched.
				if (data != null) {
					setList((ArrayList<BillInfo>) data);
				}
			}
		}).setSrl(srl_bill).execute();
	}
	
	public void setList(ArrayList<BillInfo> data){
		switch (status) {
		case BILL_CANUSE:
			canList = data;
			break;
		case BILL_OUTOFDATE:
			cantList = data;
			break;
		}
		
		// The adapter is built once with the first list, and later lists replace its data through
		// onDateChange, so both tabs share one ListView adapter.
		if(adapter == null){
			adapter = new CommonAdapter<BillInfo>(this, data,R.layout.item_bill) {
				@Override
				public void convert(ViewHolder helper, BillInfo item) {
					// State "1" gets the usable styling and "3" the expired styling; rows with any
					// other state only get the text set below.
					if(item.getState().equals("1")){
						helper.getView(R.id.tv_item_outofdate).setVisibility(View.GONE);
						helper.getView(R.id.tv_item_billuse).setVisibility(View.VISIBLE);
						helper.getConvertView().setBackgroundResource(R.drawable.bill_youhui);
						((TextView) helper.getView(R.id.tv_bill_money)).setTextColor(getResources().getColor(R.color.base));
					}else if(item.getState().equals("3")){
						helper.getView(R.id.tv_item_billuse).setVisibility(View.GONE);
						helper.getView(R.id.tv_item_outofdate).setVisibility(View.VISIBLE);
						helper.getConvertView().setBackgroundResource(R.drawable.bill_guoqi);
						((TextView) helper.getView(R.id.tv_bill_money)).setTextColor(getResources().getColor(R.color.divider));
					}
					helper.setText(R.id.tv_bill_money, getResources().getString(R.string.bi)+ item.getAmount());
					helper.setText(R.id.tv_item_billtype, item.getType());
					// FullAmount must parse as a number or parseDouble throws. A value of 0
					// selects the bill_wmk string; any other value, e.g. "100", is shown between
					// the bill_xfm and bill_kdy strings.
					if(Double.parseDouble(item.getFullAmount()) == 0){
						helper.setText(R.id.tv_item_bill, getResources().getString(R.string.bill_wmk));
					}else{
						helper.setText(R.id.tv_item_bill, getResources().getString(R.string.bill_xfm)+item.getFullAmount()+getResources().getString(R.string.bill_kdy));
					}
					helper.setText(R.id.tv_item_billdate, getResources().getString(R.string.bill_yxq)+getResources().getString(R.string.bill_zhi)+item.getPassTime());
				}
				
			};
			lv_bill.setAdapter(adapter);
		}else{
			adapter.onDateChange(data);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 10 is the BillGetActivity launch from the title-bar button. Result 200
		// drops the usable cache so the new vouchers are fetched.
		if(requestCode == 10 && resultCode == 200){
			canList = null;
			// check() does nothing when the tab is already checked, so then reload here.
			if (rg_bill.getCheckedRadioButtonId() == R.id.rb_billcan) {
				getVoucherList(BILL_CANUSE);
			} else {
				rg_bill.check(R.id.rb_billcan);
			}
		}
	}
	
}
