/*
 * A dialog that shows a grid of cities at the top of the screen and reports the tapped position to
 * a callback. The caller passes the TextView, context, list and callback in the constructor.
 * onCreateView binds the grid, and onStart stretches the window to full width with a transparent
 * background. On dismissal the TextView's right-hand drawable is reset.
 */
package com.belrimex.vberhkuser.app.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.belrimex.util.CommonUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.CityInfo;

import java.util.ArrayList;

@SuppressLint("ValidFragment")
public class CityDioalogFragment extends DialogFragment implements OnItemClickListener{
	private Context context;
	private ArrayList<CityInfo> cityList;
	private GridView gv;
	private ChooseCityCallBack chooseCityCallBack;
	private View view;
	private TextView tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pop_choose_city, container);
		// The list must be set before show(); the adapter is built from the fields here, when the
		// view is created.
		setCityList(context, cityList);
		return view;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        // Window attributes are applied in onStart because the dialog's window exists only by
        // then.
        android.view.WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        p.gravity=Gravity.TOP;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(p);  
    }
	
	public CityDioalogFragment(TextView tv, Context context,ArrayList<CityInfo> cityLists, ChooseCityCallBack chooseCityCallBack){
		this.context = context;
		this.cityList = cityLists;
		this.chooseCityCallBack = chooseCityCallBack;
		this.tv = tv;
	}

	private void setCityList(Context context,ArrayList<CityInfo> list) {
		gv = (GridView)view.findViewById(R.id.gv_city);
		gv.setAdapter(new CommonAdapter<CityInfo>(context, list, R.layout.item_city) {

			@Override
			public void convert(ViewHolder helper, CityInfo item) {
				// English names are shown only when the language code is exactly "en"; every other
				// language gets getCityName.
				if(CommonUtils.getLanguage(context).equals("en")){
					helper.setText(R.id.tv_city, item.getEnName());
				}else {
					helper.setText(R.id.tv_city, item.getCityName());
				}
			}
		});
		gv.setOnItemClickListener(this);
	}
	
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The dialog is dismissed before the callback runs, so onDismiss resets the arrow even if
		// the callback opens something new. The position is an index into the list passed in the
		// constructor.
		dismiss();
		chooseCityCallBack.chooseCity(position);
	}

	public interface ChooseCityCallBack{
		public void chooseCity(int Position);
	}
	
	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
		// Runs on every dismissal, whether from a pick or from a tap outside, restoring the small
		// arrow icon on the caller's TextView.
		tv.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.jt_xlsmall), null);
	}
}
