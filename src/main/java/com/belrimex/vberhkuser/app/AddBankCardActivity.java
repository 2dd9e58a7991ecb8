package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;

import java.util.ArrayList;

/**
 * First step of adding a bank card: the card number. It is refused when empty or when it is one of
 * the saved cards ("list", their masked numbers), then AddBankCardNextActivity takes the rest.
 */
public class AddBankCardActivity extends BaseActivity {

	private EditText et_bank_cardno;
	/**
	 * Masked numbers of the saved cards, such as 411111******1111.
	 */
	private ArrayList<String> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bankcard);
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.title_activity_add_bank_card));
		list = (ArrayList<String>) getIntent().getSerializableExtra("list");
		et_bank_cardno = (EditText) findViewById(R.id.et_bank_cardno);
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_bank_next).setBackgroundResource(R.drawable.ripple_custom_button);
		}
		findViewById(R.id.btn_bank_next).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String cardNo = et_bank_cardno.getText().toString().trim();
				if (cardNo.length() == 0) {
					CustomToast.show(getResources().getString(R.string.addcard_no_hint));
				} else if (isSaved(cardNo)) {
					CustomToast.show(getResources().getString(R.string.addcard_saved));
				} else {
					startActivity(new Intent(AddBankCardActivity.this,
							AddBankCardNextActivity.class).putExtra("cardNo", cardNo));
				}
			}
		});
	}

	/**
	 * A number is a saved card when a masked number has its length and the same digit wherever
	 * the mask shows one.
	 */
	private boolean isSaved(String cardNo) {
		for (String masked : list) {
			if (masked.length() == cardNo.length()) {
				int i = 0;
				while (i < masked.length()
						&& (masked.charAt(i) == '*' || masked.charAt(i) == cardNo.charAt(i)))
					i++;
				if (i == masked.length())
					return true;
			}
		}
		return false;
	}
}
