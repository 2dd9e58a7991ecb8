/*
 * Shows the details of one day-hire order. The order id comes in as an intent extra,
 * GetOrderDetailsTask fetches the order from the "GetOrderDetails" service on a background thread,
 * and setOrderDetail fills the layout from the returned OrderInfo. The order's state and payment
 * flag decide which sections and buttons appear, and most of those views get this activity as
 * their click listener only when they are shown. onClick then sends each control to a follow-up
 * screen or task using the loaded orderInfo. The details are fetched again on restart and after a
 * rating is submitted.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.RemarkReplyActivity;
import com.belrimex.vberhkuser.app.pay.PayAddActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.OrderInfo;
import com.belrimex.vberhkuser.bean.StatusInfo;
import com.belrimex.vberhkuser.task.OrderBeforeCancelTask;
import com.belrimex.vberhkuser.task.OrderScoreTasks;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

public class OrderDetailHireActivity extends BaseActivity implements
		OnClickListener {

	private Button btn_orderdt_cancle;
	private Intent intent;
	/**
	 * Holds the order from the last successful fetch and stays null until then; onClick reads it
	 * in most branches and passes it on to child screens.
	 */
	private OrderInfo orderInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_hire);
		// setView must run before the task starts, because it reads orderId from the intent and
		// doInBackground sends that id to the service.
		setView();
		setListener();
		new GetOrderDetailsTask().execute();
	}

	private void setListener() {
		findViewById(R.id.tv_paydetail).setOnClickListener(this); // 支付详情
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.dayhire));
		btn_orderdt_cancle = (Button) findViewById(R.id.btn_orderdt_cancle);
		orderId = getIntent().getStringExtra("orderId");
		// Build.VERSION.SDK is a string, so it is parsed before the comparison; ripple backgrounds
		// are applied only from Lollipop (API 21) onward, and older devices keep the layout
		// defaults.
		if (Integer.parseInt(Build.VERSION.SDK)>=Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_orderdt_cancle).setBackgroundResource(R.drawable.ripple_custom_button);
			findViewById(R.id.btn_orderdt_payadd).setBackgroundResource(R.drawable.ripple_custom_button);
			findViewById(R.id.tv_paydetail).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_myapprise).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_remark_reply).setBackgroundResource(R.drawable.ripple_menu);
		}
	}

	@Override
	public void onClick(View v) {
		// The bundle is built on every click, though only the pay-detail and rating screens
		// receive it.
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfo", orderInfo);
		switch (v.getId()) {
		case R.id.tv_paydetail: // 支付详情
			intent = new Intent(OrderDetailHireActivity.this, OrderPayDetailActivity.class);
			intent.putExtras(bundle);
			// Request code 10 is not checked later; onActivityResult finishes this screen whenever
			// a child returns result code 200.
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_myapprise: // 点击评论
			// The length check runs first so that an empty score never reaches parseFloat. A score
			// such as "4.5" opens the existing rating, while "" or "0" opens a dialog asking for a
			// new one.
			if (orderInfo.getScore().length() > 0
					&& Float.parseFloat(orderInfo.getScore()) > 0) {
				intent = new Intent(this, MyAppriseActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
			} else {
				// The dialog is kept in bAlertDialog because onScoreClickListener reads its rating
				// bar when the user confirms.
				bAlertDialog = new BAlertDialog(this, false)
						.setMessage(getResources().getString(R.string.apprise_for)
								+"  "+orderInfo.getDriverName()+"  "
								+getResources().getString(R.string.apprise_for_end),false)
						.setRatingbar()
						.setYesButton(getResources().getString(R.string.ok), onScoreClickListener, false)
						.setNoButton(getResources().getString(R.string.cancel), null);
				bAlertDialog.show();
			}
			break;
		case R.id.tv_remark_reply:
			intent = new Intent(this, RemarkReplyActivity.class);
			intent.putExtra("remark", orderInfo.getRemark());
			intent.putExtra("reply", orderInfo.getIsDriverReply());
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case R.id.tv_taxiorder_phone:
			callService(getResources().getString(R.string.calldriver), orderInfo.getDriverPhone());
			break;
		case R.id.btn_orderdt_cancle: // 取消订单
			new OrderBeforeCancelTask(this).execute(orderId);
			break;
		case R.id.btn_orderdt_payadd:
			intent = new Intent(this, PayAddActivity.class);
			intent.putExtra("money", orderInfo.getTotleExtraMoney());
			// The top-up screen is always opened with TransType "1", the order's extra-money total
			// and the order id.
			intent.putExtra("TransType", "1");
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	class GetOrderDetailsTask extends
			AsyncTask<Void, Void, DataResult<OrderInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@Override
		protected DataResult<OrderInfo> doInBackground(Void... params) {
			// TypeToken keeps the generic type at runtime, so the response can be built as
			// DataResult<OrderInfo> rather than a raw DataResult.
			Type classtype = new TypeToken<DataResult<OrderInfo>>() {
			}.getType();

			HashMap<String, String> map = new HashMap<String, String>();
			// Each request sends the stored user's ResID and Token together with the order id.
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("OrderID", orderId);
			return (DataResult<OrderInfo>) NetUtils
					.getData("GetOrderDetails", classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult<OrderInfo> result) {
			super.onPostExecute(result);
			// Skips all UI work if the activity is already finishing when the response arrives.
			if (!isFinishing()) {
				getlDialog().dismiss();
				// When the shared handler returns true, it has already dealt with the failure, so
				// the result is not read any further.
				if (CommonUtils.disposeSoapDataException(result))
					return;
				String resCode = result.getResCode();
				// Success needs both the OK code and non-null data; an OK code with null data
				// falls through to the final branch and only shows the message.
				if (resCode.equals(DataResult.RESULT_OK) && result.getData() != null) {
					orderInfo = result.getData();
					setOrderDetail();
				} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
					BaseApplication.getInstance().reLogin(OrderDetailHireActivity.this);
					CustomToast.show(result.getMsg());
				} else {
					CustomToast.show(result.getMsg());
				}
			}
		}
	}

	public void setOrderDetail() {
		Map<String, StatusInfo> statusMap = getStatusMap();
		((TextView) findViewById(R.id.tv_hireorder_orderno))
				.setText(orderId);
		((TextView) findViewById(R.id.tv_taxiorder_start))
				.setText(orderInfo.getStartAddr());
		((TextView) findViewById(R.id.tv_taxiorder_end)).setText(orderInfo
				.getEndAddr());
		((TextView) findViewById(R.id.tv_hireorder_gettime))
				.setText(orderInfo.getStartTime());
		((TextView) findViewById(R.id.tv_hireorder_returntime))
				.setText(orderInfo.getEndTime());
		((TextView) findViewById(R.id.tv_hireorder_usetime))
				.setText(orderInfo.getTotalTime());
		TextView tv_hireorder_status = ((TextView) findViewById(R.id.tv_hireorder_status));
		// State "8" with IsPay "1" overrides the status map, showing the unpaid label in red; the
		// same condition controls the top-up button further down.
		if (orderInfo.getState().equals("8") && orderInfo.getIsPay().equals("1")) {// 未支付
			tv_hireorder_status.setText(getResources().getString(R.string.status_wzf));
			tv_hireorder_status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));
		}else{
			// Any other state takes both its label and its colour resource from the status map,
			// keyed by the state string.
			tv_hireorder_status.setText(statusMap.get(orderInfo.getState()).getStatusName());
			tv_hireorder_status.setTextColor(getResources().getColor(statusMap.get(orderInfo.getState()).getColor()));
			tv_hireorder_status.setBackgroundDrawable(new BitmapDrawable());
		}
		// 显示取消按钮
		if (orderInfo.getState().equals("2")
				|| orderInfo.getState().equals("3")
				|| orderInfo.getState().equals("4"))
			showCancleButton();
		else
			btn_orderdt_cancle.setVisibility(View.GONE);

		// Car and driver details are filled in only for states "4", "5" and "8".
		if (orderInfo.getState().equals("4")
				|| orderInfo.getState().equals("5") || orderInfo.getState().equals("8")) {
			showCarInfo();
		}
		// 有司机信息，可以评论
		if (orderInfo.getState().equals("8")) {
			findViewById(R.id.line_apprise).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_myapprise).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_myapprise).setOnClickListener(this);
		}
		// The remark/reply row appears if the order has a non-empty remark or the driver-reply
		// flag is "1".
		if(orderInfo.getRemark().length()>0||orderInfo.getIsDriverReply().equals("1")){
			findViewById(R.id.tv_remark_reply).setVisibility(View.VISIBLE);
			findViewById(R.id.line_remark_reply).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_remark_reply).setOnClickListener(this);
		}
		// 未支付时显示补付按钮
		if(orderInfo.getState().equals("8") && orderInfo.getIsPay().equals("1")){
			findViewById(R.id.btn_orderdt_payadd).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_orderdt_payadd).setOnClickListener(this);
		}else{
			findViewById(R.id.btn_orderdt_payadd).setVisibility(View.GONE);
		}
	}

	private void showCancleButton() {
		btn_orderdt_cancle.setVisibility(View.VISIBLE);
		btn_orderdt_cancle.setOnClickListener(this);
	}

	private OnClickListener onScoreClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			// A rating of 0 is rejected with a toast and the dialog stays open. Otherwise the
			// rating is sent as a string (4.0f becomes "4.0"), the dialog closes, and scoreOk
			// fetches the order again so the new score is shown.
			if (bAlertDialog.getRatingbar().getRating() > 0) {
				new OrderScoreTasks(OrderDetailHireActivity.this,
						new OrderScoreTasks.ScoreCallBack() {

							@Override
							public void scoreOk() {
								new GetOrderDetailsTask().execute();
							}
						})
						.execute(orderId, bAlertDialog.getRatingbar().getRating() +"");
				bAlertDialog.dismiss();
			} else {
				CustomToast.show(getResources().getString(
						R.string.score_for));
			}
		}
	};

	private void showCarInfo() {
		findViewById(R.id.ll_carinfo).setVisibility(View.VISIBLE);
		findViewById(R.id.ll_driverinfo).setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.tv_hireorder_carno)).setText(getResources().getString(R.string.car_no)+orderInfo.getCarID());
		((TextView) findViewById(R.id.tv_hireorder_cartype)).setText(getResources().getString(R.string.car_type2)+orderInfo.getCarModel());
		((TextView) findViewById(R.id.tv_hireorder_carnum)).setText(getResources().getString(R.string.car_num)+orderInfo.getCarPlateNumber());
		((TextView) findViewById(R.id.tv_hireorder_carcolor)).setText(getResources().getString(R.string.car_color)+orderInfo.getCarColor());
		ImageView iv_hireorder_car = (ImageView) findViewById(R.id.iv_hireorder_car);
		// Image URLs are the service base URL plus the relative photo path. The car and the driver
		// each have their own placeholder drawable, used while the image loads or if it fails.
		ImageLoader.getInstance().displayImage(
				SoapHttpUtils.url + orderInfo.getCarPhoto(),
				iv_hireorder_car, getOptions(R.drawable.car_default));

		ImageView riv_hire_head = (ImageView) findViewById(R.id.riv_hire_head);
		ImageLoader.getInstance()
				.displayImage(
						SoapHttpUtils.url + orderInfo.getPhoto(), riv_hire_head,
						getOptions(R.drawable.moren));
		TextView tv_name = ((TextView) findViewById(R.id.tv_taxiorder_name_no));
		tv_name.setText(orderInfo.getDriverName() + "    "
				+ getResources().getString(R.string.worker_no)
				+ orderInfo.getJobNumber());
		// Only sex "0" replaces the left drawable beside the name; any other value keeps the
		// layout's default icon.
		if (orderInfo.getDriverSex().equals("0")) {
			tv_name.setCompoundDrawablesWithIntrinsicBounds(
					getResources().getDrawable(R.drawable.nv), null, null,
					null);
		}
		((TextView) findViewById(R.id.tv_taxiorder_phone))
				.setText(getResources().getString(R.string.phone)
						+ orderInfo.getDriverPhone());
		// Tapping the phone line goes through onClick to callService with the driver's number.
		findViewById(R.id.tv_taxiorder_phone).setOnClickListener(this);
		((TextView) findViewById(R.id.tv_taxiorder_service))
				.setText(getResources().getString(R.string.car_service)
						+ orderInfo.getComments());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any child screen that returns 200 closes this one, whatever request code it was started
		// with.
		if (resultCode==200) {
			finish();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Returning to this screen fetches the order again, so changes made in screens started
		// from here, such as a cancellation or top-up, are reflected.
		new GetOrderDetailsTask().execute();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

}
