/*
 * Lets the user pick one airport from a list passed in by the caller. setView reads the list from
 * the "airport" extra and shows each entry's name in a ListView. A tap sends the chosen
 * AirPortInfo back and closes the screen.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.bean.AirPortInfo;

import java.util.ArrayList;

public class ChooseAirPortActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private ListView lv_airports;
	private  ArrayList<AirPortInfo> list;
	private CommonAdapter<AirPortInfo> adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_airport);
		setView();
	}
	
	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.choose_airport));
		list = (ArrayList<AirPortInfo>) getIntent().getSerializableExtra("airport");		
		lv_airports = (ListView) findViewById(R.id.lv_airports);
		lv_airports.setOnItemClickListener(this);
		setAdapter(list);
	}

	private void setAdapter(ArrayList<AirPortInfo> list) {
		// The adapter is built on the first call and bound to the ListView; each row shows the
		// airport name in tv_airport.
		if(adapter == null){
			adapter = new CommonAdapter<AirPortInfo>(this,list,R.layout.item_choose_airport) {
				
				@Override
				public void convert(ViewHolder helper, AirPortInfo item) {
					helper.setText(R.id.tv_airport, item.getName());
					
				}
			};
			lv_airports.setAdapter(adapter);
		}
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		Intent intent = new Intent();
		// position indexes the same list given to the adapter, so the tapped item is returned
		// under the "air" extra with result code 200.
		intent.putExtra("air", list.get(position));
		setResult(200,intent);
		finish();
	}

}
