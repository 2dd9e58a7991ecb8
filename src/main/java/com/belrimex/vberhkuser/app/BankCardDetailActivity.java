/*
 * Shows a bank card detail screen. onCreate inflates the layout, then setView sets the title and
 * back control, and setListener attaches a click listener to the unbind button.
 */
package com.belrimex.vberhkuser.app;

import android.os.Bundle;
import android.view.View;

import com.belrimex.base.BaseActivity;

public class BankCardDetailActivity extends BaseActivity{

	
	private String cardNo = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bankcard_detail);
		
		setView();
		setListener();
		
	}

	private void setView() {
		setTitle(getResources().getString(R.string.bankcard_detail));
		setBack(null);
	}

	private void setListener() {
		findViewById(R.id.btn_bank_unbound).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
			}
		});
	}

}
