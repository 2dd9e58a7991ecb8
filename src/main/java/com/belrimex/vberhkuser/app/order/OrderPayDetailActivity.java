/*
 * Shows the payment breakdown of an order that arrives as the serializable "orderInfo" extra;
 * nothing is fetched from the network. setView reads that order, sets orderId, and fills the
 * address and money fields. Only order type 2 also reveals the hire block, with total time, hourly
 * cost, and start and end times.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.OrderInfo;

/**
 * 订单支付详情
 * 
 */
public class OrderPayDetailActivity extends BaseActivity {

	private Intent intent;
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_pay_detail);
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.paydetial));
		// The activity requires an "orderInfo" extra. OrderDetailTaxiActivity supplies it through
		// the bundle it passes to this screen.
		orderInfo = (OrderInfo) getIntent().getExtras().get("orderInfo");
		orderId = orderInfo.getOrderID();
		// The order type string is parsed to an int. Type 2 is the only value with extra fields;
		// all other types fall to the default case.
		switch (Integer.parseInt(orderInfo.getOrderType())) {
		case 2:// 包车增加开始和结束
			findViewById(R.id.ll_hire).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.tv_paydt_totaltime)).setText(orderInfo.getTotalTime());// 订单总时长
			((TextView) findViewById(R.id.tv_paydt_perhour)).setText(orderInfo.getPerHourCost() + "");// 每小时费用
			((TextView) findViewById(R.id.tv_paydt_gettime)).setText(orderInfo.getStartTime() + "");// 上车时间
			((TextView) findViewById(R.id.tv_paydt_returntime)).setText(orderInfo.getEndTime() + "");// 服务结束时间
			break;

		default:
			break;
		}
		((TextView) findViewById(R.id.tv_paydt_area)).setText(orderInfo.getStartAddr());// 上车地址
		((TextView) findViewById(R.id.tv_paydt_end)).setText(orderInfo.getEndAddr());// 目的地

		((TextView) findViewById(R.id.tv_paydt_payextra)).setText(orderInfo.getTotleExtraMoney());// 附加费
		((TextView) findViewById(R.id.tv_paydt_price)).setText(orderInfo.getTotalPrice());// 车费
	
		((TextView) findViewById(R.id.tv_paydt_realpay)).setText(orderInfo.getRealityPay());// 现金支付
		((TextView) findViewById(R.id.tv_paydt_feepay)).setText(orderInfo.getFeePay());// 其他费用

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
