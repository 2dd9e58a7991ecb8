/*
 * Shows the signed-in user's invoice applications in a pull-to-refresh list and fetches them page
 * by page through CommonTasks, using the stored ResID and Token. getInvoiceList requests the
 * current page, and setList adds the rows to the shared list field behind a single CommonAdapter.
 * After each full page, a scroll listener asks for the next page once the last row is on screen.
 * Pull-to-refresh resets the rows and sets the page counter back to 1, then fetches again. A
 * return from the invoicing screen with result code 200 does the same. Tapping a row opens the
 * detail screen with that invoice's ID.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.InvoiceInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyInvoiceActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	private CommonAdapter<InvoiceInfo> adapter;
	private ListView lv;
	private SwipeRefreshLayout srl_invoice;
	/**
	 * Backing data for the adapter; setList may swap this reference for the returned list, and
	 * onItemClick reads the tapped row from this field.
	 */
	private ArrayList<InvoiceInfo> list = new ArrayList<InvoiceInfo>();
	/**
	 * page is the 1-based page to request next; it only advances after a full page of pageSize
	 * rows arrives.
	 */
	private int page = 1, pageSize = 10;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_invoice);
		setView();
		setListener();
		getInvoiceList();
	}

	private void setListener() {
		srl_invoice.setOnRefreshListener(this);
		srl_invoice.setColorScheme(android.R.color.black, R.color.base,
				android.R.color.black, R.color.base);
		lv.setOnItemClickListener(this);
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.myinvoice));
		setRight(getResources().getString(R.string.invoiceing), this);
		srl_invoice = (SwipeRefreshLayout) this
				.findViewById(R.id.srl_invoice);
		lv = (ListView) this.findViewById(R.id.lv_myinvoice);
	}

	@Override
	public void onClick(View v) {
		//申请开发票--点击 actionbar右边的“开发票中”
		Intent intent = new Intent(this, InvoicingActivity.class);
		// Request code 10 is matched in onActivityResult to reload the list when the invoicing
		// screen returns.
		startActivityForResult(intent, 10);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
		Intent intent = new Intent(this, InvoiceDetailActivity.class);
		intent.putExtra("id", list.get(pos).getID());
		startActivity(intent);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 10 && resultCode == 200) {
			onRefresh();
		}
	}
	
	@Override
	public void onRefresh() {
		// Clears the rows and gives the adapter the empty list before reloading, so page 1 is not
		// appended after stale rows.
		list.clear();
		if (adapter != null)
			adapter.onDateChange(list);
		page = 1;
		getInvoiceList();
	}
	
	/**
	 * 获取申请发票列表
	 * */
	private void getInvoiceList() {
		@SuppressWarnings("unchecked")
		Type classtype = new TypeToken<DataResult<ArrayList<InvoiceInfo>>>(){}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("PageIndex", "" + page);
		map.put("PageSize", "" + pageSize);
		new CommonTasks(true, this, "GetInvoiceList", classtype, map).setCallBack(new CommonTasks.MyCallBack() {
			@SuppressWarnings("unchecked")
			@Override
			public void onGetData(Object data) {
				setList((ArrayList<InvoiceInfo>)data);
				// A short page ends paging: with pageSize 10, a reply of 7 rows removes the scroll
				// listener, while a reply of 10 rows moves page from 1 to 2 and installs it.
				if(((ArrayList<?>)data).size() < pageSize) {
					lv.setOnScrollListener(null);
				} else {
					page++;
					lv.setOnScrollListener(new AbsListView.OnScrollListener() {
						@Override
						public void onScrollStateChanged(AbsListView view, int scrollState) {
							if (scrollState == SCROLL_STATE_IDLE) {
								// Asks for the next page only when scrolling stops with the last
								// row visible.
								if (view.getLastVisiblePosition() == view.getCount() - 1) {
									getInvoiceList();
								}
							}
						}
						@Override
						public void onScroll(AbsListView view, int firstVisibleItem,
								int visibleItemCount, int totalItemCount) {
						}
					});
				}
			}
		}).setSrl(srl_invoice)
				.execute();
	}
	
	private void setList(ArrayList<InvoiceInfo> data) {
		// The first reply becomes the backing list, and the adapter is created and attached once.
		if(adapter == null) {
			list = data;
			adapter = new CommonAdapter<InvoiceInfo>(this, list, R.layout.item_myinvoice) {
				@Override
				public void convert(ViewHolder helper, InvoiceInfo item) {
					// Build.VERSION.SDK is a string, so it is parsed before comparing; the ripple
					// background is set only on Lollipop and later.
					if(Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
						helper.getConvertView().setBackgroundResource(R.drawable.ripple_menu);
					}
					helper.setText(R.id.tv_item_invoice, item.getInvoiceAmount() + getResources().getString(R.string.yuan));
				}
			};
			lv.setAdapter(adapter);
		} else {
			// Later replies are appended to the current rows; if a refresh emptied the list, the
			// returned list replaces it instead.
			if(list != null && list.size() != 0) {
				for (int i = 0; i < data.size(); i++) {
					list.add(data.get(i));
				}
			} else {
				list = data;
			}
			adapter.onDateChange(list);
		}
	}

}
