/*
 * Shows the rating for one finished order, taken from the OrderInfo passed in the intent extras
 * under "orderInfo". setView fills the driver's name, plate number, phone number and car model,
 * and sets two star bars from the average score and this order's score.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.OrderInfo;

public class MyAppriseActivity extends BaseActivity {
	private Intent intent;
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_apprise);

		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.myapprise));
		// Requires the extra; without it, getExtras() or the cast result is null and the next line
		// throws.
		orderInfo = (OrderInfo) getIntent().getExtras().get("orderInfo");
		orderId = orderInfo.getOrderID();
		((TextView) findViewById(R.id.tv_apprise_drivename)).setText(orderInfo
				.getDriverName());
		((TextView) findViewById(R.id.tv_apprise_carno)).setText(orderInfo
				.getCarPlateNumber());
		((TextView) findViewById(R.id.tv_apprise_phone)).setText(orderInfo
				.getDriverPhone());
		((TextView) findViewById(R.id.tv_apprise_type)).setText(orderInfo
				.getCarModel());
		((RatingBar) findViewById(R.id.apprise_ratingbar1)).setRating(Float
				.parseFloat(orderInfo.getAvgScore()));

		((TextView) findViewById(R.id.tv_score)).setText(getResources()
				.getString(R.string.score)
				+ orderInfo.getScore()
				+ getResources().getString(R.string.fen));
		((RatingBar) findViewById(R.id.apprise_ratingbar2)).setRating(Float
				.parseFloat(orderInfo.getScore()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
