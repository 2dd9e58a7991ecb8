/*
 * A bottom dialog for entering a remark, which writes the confirmed text into the TextView passed
 * to the constructor. OK trims the input, cuts it to 60 characters and copies it to that view;
 * cancel just dismisses. getRemarkText and setRemarkText act on the EditText only after
 * onCreateView has run.
 */
package com.belrimex.vberhkuser.app.fragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.util.ScreenUtils;
import com.belrimex.vberhkuser.app.R;

@SuppressLint("ValidFragment")
public class ReMarkDioalogFragment extends DialogFragment implements OnClickListener{
	private EditText et_remark;
	private View view;
	private TextView tv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.pop_remark, container);
		et_remark = (EditText)view.findViewById(R.id.et_remark);
		// Stops the parent from taking over touch events, so the EditText can receive drags such
		// as scrolling through long text.
		et_remark.getParent().requestDisallowInterceptTouchEvent(true);
		view.findViewById(R.id.tv_remark_cancle).setOnClickListener(this);
		view.findViewById(R.id.tv_remark_ok).setOnClickListener(this);
		return view;
	}
	
	@Override
    public void onStart() {
        super.onStart();
        android.view.WindowManager.LayoutParams p = getDialog().getWindow().getAttributes();
        p.width = getActivity().getResources().getDisplayMetrics().widthPixels;
        // The height is fixed at 300dp, converted to pixels for the current screen density.
        p.height = ScreenUtils.dip2px(getActivity(), 300);
        p.gravity=Gravity.BOTTOM;
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().getWindow().setAttributes(p);
    }
	
	public ReMarkDioalogFragment(TextView tv){
		this.tv = tv;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tv_remark_ok){
			String text = et_remark.getText().toString().trim();
			// For example, a 75-character trimmed remark is cut to its first 60 characters before
			// being shown.
			if(text.length() > 60){
				text = text.substring(0, 60);
			}
			tv.setText(text);
		}
		dismiss();
	}
	
	public String getRemarkText(){
		// Before the view exists this returns an empty string instead of reading the field.
		return et_remark == null ? "" : et_remark.getText().toString().trim();
	}
	
	public void setRemarkText(String text){
		// Before onCreateView the call is ignored, so text set early is lost.
		if(et_remark != null){
			et_remark.setText(text); 
		}
	} 
	
	public void show(FragmentManager manager, String tag) {
		super.show(manager, tag);
	}

}
