/*
 * Shows the details of one taxi order. onCreate binds the views and takes the order id from the
 * launching intent. GetOrderDetailsTask then fetches the order in the background using the user's
 * ResID and Token, stores it in orderInfo and calls setOrderDetail to fill the screen. The order's
 * state, type, payment flag and remark decide which rows and buttons appear. This class registers
 * click listeners only inside setOrderDetail, so onClick runs after orderInfo has been set. The
 * order is fetched again on restart and after a successful rating.
 */
package com.belrimex.vberhkuser.app.order;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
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

public class OrderDetailTaxiActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_orderdt_cancle;
	private TextView tv_curorder_time, tv_taxiorder_start, tv_taxiorder_end, tv_curorder_status;

	/**
	 * One intent field is shared by every click branch. Each branch overwrites it before starting
	 * the next screen.
	 */
	private Intent intent;
	/**
	 * Null until the first successful fetch. Each later successful fetch replaces it and redraws
	 * the screen.
	 */
	private OrderInfo orderInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_taxi);
		setView();
		getOrderDetails();
	}

	
	/**
	 * Each call starts a new task instance, because an AsyncTask can execute only once. It is
	 * called from onCreate, from onRestart and from the rating callback.
	 */
	private void getOrderDetails() {
		new GetOrderDetailsTask().execute();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}

	private void setView(){
		setBack(null);
		// The "orderId" extra is sent as the OrderID request parameter and is passed on to the
		// payment, remark, cancel and rating calls.
		orderId = getIntent().getStringExtra("orderId");
		btn_orderdt_cancle = (Button) findViewById(R.id.btn_orderdt_cancle);
		
		tv_curorder_time = (TextView) findViewById(R.id.tv_curorder_time);
		tv_taxiorder_start = (TextView) findViewById(R.id.tv_taxiorder_start);
		tv_taxiorder_end = (TextView) findViewById(R.id.tv_taxiorder_end);
		tv_curorder_status = (TextView) findViewById(R.id.tv_curorder_status);
		// Build.VERSION.SDK is a string, so it is parsed to an int. Ripple backgrounds are applied
		// only on Lollipop (API 21) and later; older versions keep the layout's backgrounds.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_orderdt_cancle).setBackgroundResource(R.drawable.ripple_custom_button);
			findViewById(R.id.btn_orderdt_payadd).setBackgroundResource(R.drawable.ripple_custom_button);
			findViewById(R.id.tv_paydetail).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_myapprise).setBackgroundResource(R.drawable.ripple_menu);
			findViewById(R.id.tv_remark_reply).setBackgroundResource(R.drawable.ripple_menu);
		}
	}

	
	@Override
	public void onClick(View v) {
		// The bundle is built on every click but is used only by the pay-detail and rating-view
		// branches, which pass the whole order on.
		Bundle bundle = new Bundle();
		bundle.putSerializable("orderInfo", orderInfo);
		switch (v.getId()) {
		case R.id.btn_orderdt_payadd:
			intent = new Intent(OrderDetailTaxiActivity.this,PayAddActivity.class);
			// Sends the order's extra-charge amount, the fixed TransType "1" and the order id to
			// the payment screen.
			intent.putExtra("money", orderInfo.getTotleExtraMoney());
			intent.putExtra("TransType", "1");
			intent.putExtra("orderId", orderId);
			startActivity(intent);

			break;
		case R.id.tv_remark_reply:
			intent = new Intent(OrderDetailTaxiActivity.this,RemarkReplyActivity.class);
			intent.putExtra("remark", orderInfo.getRemark());
			intent.putExtra("reply", orderInfo.getIsDriverReply());
			intent.putExtra("orderId", orderId);
			startActivity(intent);
			break;
		case R.id.tv_paydetail:
			intent = new Intent(OrderDetailTaxiActivity.this,OrderPayDetailActivity.class);
			intent.putExtras(bundle);
			// onActivityResult checks only the result code, not the request code 10.
			startActivityForResult(intent, 10);
			break;
		case R.id.tv_myapprise:
			// A parsed score above zero means the order was already rated, so the existing rating
			// is shown. For example, "4.0" opens MyAppriseActivity, while "0" opens the rating
			// dialog.
			if(Float.parseFloat(orderInfo.getScore())>0f){
				intent = new Intent(OrderDetailTaxiActivity.this,MyAppriseActivity.class);
				intent.putExtras(bundle);
				startActivityForResult(intent, 10);
				
			}else{
				// The dialog is kept in bAlertDialog so onScoreClickListener can read its rating
				// bar when the yes button is pressed.
				bAlertDialog = new BAlertDialog(this, false)
				.setMessage(getResources().getString(R.string.apprise_for)+"  "+orderInfo.getDriverName() + "  "+ getResources().getString(R.string.apprise_for_end),false)
				.setRatingbar()
				.setYesButton(getResources().getString(R.string.ok), onScoreClickListener,false)
				.setNoButton(getResources().getString(R.string.cancel), null);
				bAlertDialog.show();
			
			}
			
			
			break;
		case R.id.tv_taxiorder_phone:
			callService(getResources().getString(R.string.calldriver), orderInfo.getDriverPhone());			
			break;
		case R.id.btn_orderdt_cancle:
			new OrderBeforeCancelTask(this).execute(orderId);
			break;
		default:
			break;
		}
	}
	public void setOrderDetail() {
		// Order type "0" and type "1" each get their own title and show the flight number. Any
		// other type leaves both the title and the flight number as they were.
		if (orderInfo.getOrderType().equals("0")) {
			setTitle(getResources().getString(R.string.jieji_order));
			((TextView) findViewById(R.id.tv_curorder_plantno)).setText(orderInfo.getFlightNo());
		} else if (orderInfo.getOrderType().equals("1")) {
			setTitle(getResources().getString(R.string.songji_order));
			((TextView) findViewById(R.id.tv_curorder_plantno)).setText(orderInfo.getFlightNo());
		}
		Map<String, StatusInfo> statusMap = getStatusMap();
		tv_taxiorder_start.setText(orderInfo.getStartAddr());
		tv_taxiorder_end.setText(orderInfo.getEndAddr());
		// State "8" with isPay "1" overrides the status map with the status_wzf text in red. The
		// same condition reveals the pay-add button further down.
		if(orderInfo.getState().equals("8")&&orderInfo.getIsPay().equals("1")){
			tv_curorder_status.setText(getResources().getString(R.string.status_wzf));
			tv_curorder_status.setTextColor(getResources().getColor(android.R.color.holo_red_dark));	
		}else{
			// Every other state is looked up in the status map, which supplies both the label and
			// the color resource for that state code.
			tv_curorder_status.setText(statusMap.get(orderInfo.getState()).getStatusName());
			tv_curorder_status.setTextColor(getResources().getColor(statusMap.get(orderInfo.getState()).getColor()));
			tv_curorder_status.setBackgroundDrawable(new BitmapDrawable());
		}
		tv_curorder_time.setText(orderInfo.getStartTime());
		// The remark row appears when a remark exists or the driver has replied. Nothing hides it
		// again on a later fetch.
		if(orderInfo.getRemark().length()>0||orderInfo.getIsDriverReply().equals("1")){
			findViewById(R.id.tv_remark_reply).setVisibility(View.VISIBLE);
			findViewById(R.id.line_remark_reply).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_remark_reply).setOnClickListener(this);
		}
		// The cancel button is hidden first, so a refetch after the state changes removes it. It
		// is then shown only for states "2" and "3".
		btn_orderdt_cancle.setVisibility(View.GONE);
		if(orderInfo.getState().equals("2")||orderInfo.getState().equals("3")){
			btn_orderdt_cancle.setVisibility(View.VISIBLE);
			btn_orderdt_cancle.setOnClickListener(this);
		}else if(orderInfo.getState().equals("8")){
			// Only state "8" reveals the driver block, the phone row and the rating row.
			findViewById(R.id.ll_driverinfo).setVisibility(View.VISIBLE);
			
			TextView tv_name = (TextView) findViewById(R.id.tv_taxiorder_name_no);
			tv_name.setText(orderInfo.getDriverName()+"    "+getResources().getString(R.string.worker_no)+orderInfo.getJobNumber());
			// Driver sex "0" puts the nv drawable left of the name. Other values leave the
			// layout's default.
			if(orderInfo.getDriverSex().equals("0")){
			tv_name.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.nv), null, null, null);
			}
			ImageView riv_taxi_head = (ImageView) findViewById(R.id.riv_taxi_head);
			// The photo path is appended to SoapHttpUtils.url, and the moren drawable serves as
			// the image loader's placeholder.
			ImageLoader.getInstance().displayImage(SoapHttpUtils.url+orderInfo.getPhoto(), riv_taxi_head, getOptions(R.drawable.moren));
			((TextView) findViewById(R.id.tv_taxiorder_phone)).setText(getResources().getString(R.string.phone)+orderInfo.getDriverPhone());
			findViewById(R.id.tv_taxiorder_phone).setOnClickListener(this);
			((TextView) findViewById(R.id.tv_taxiorder_service)).setText(getResources().getString(R.string.car_service)+orderInfo.getComments());
			findViewById(R.id.line_apprise).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_myapprise).setVisibility(View.VISIBLE);
			findViewById(R.id.tv_myapprise).setOnClickListener(this);
		}
		findViewById(R.id.tv_paydetail).setOnClickListener(this);
		
		if(orderInfo.getState().equals("8")&&orderInfo.getIsPay().equals("1")){
			findViewById(R.id.btn_orderdt_payadd).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_orderdt_payadd).setOnClickListener(this);
		}else{
			findViewById(R.id.btn_orderdt_payadd).setVisibility(View.GONE);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A child screen that finishes with result code 200 closes this screen as well.
		if(resultCode == 200){
			finish();
		}
	}
	private View.OnClickListener onScoreClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A zero rating is rejected with a toast and the dialog stays open. Otherwise the
			// order id and the rating as a string (3.5 becomes "3.5") are submitted. The dialog
			// closes at once without waiting for the server, and scoreOk triggers a refetch.
			if (bAlertDialog.getRatingbar().getRating() > 0) {
				new OrderScoreTasks(OrderDetailTaxiActivity.this,new OrderScoreTasks.ScoreCallBack() {
					@Override
					public void scoreOk() {
						getOrderDetails();
					}
				}).execute(orderId,""+bAlertDialog.getRatingbar().getRating());
				bAlertDialog.dismiss();
			} else {
				CustomToast.show(getResources().getString(R.string.score_for));
			}
		}
	};
	@Override
	protected void onRestart() {
		super.onRestart();
		// Refetching when the user returns lets changes made on other screens, such as payment or
		// cancellation, appear here.
		getOrderDetails();
	}
	
	
	class GetOrderDetailsTask extends AsyncTask<Void, Void, DataResult<OrderInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading dialog shown here is dismissed in onPostExecute only when the activity
			// is not finishing.
			getlDialog().show();
		}
		@Override
		protected DataResult<OrderInfo> doInBackground(Void... params) {
			Type resultType = new TypeToken<DataResult<OrderInfo>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("OrderID", orderId);
			// Calls the "GetOrderDetails" service. The TypeToken carries the generic
			// DataResult<OrderInfo> type, which erasure would otherwise lose, so the response can
			// be parsed.
			return (DataResult<OrderInfo>) NetUtils.getData("GetOrderDetails", resultType,map, true);
		}
		@Override
		protected void onPostExecute(DataResult<OrderInfo> result) {
			super.onPostExecute(result);
			// Once the activity is finishing, the result is dropped without touching the views.
			if(!isFinishing()){
				getlDialog().dismiss();
				// When disposeSoapDataException returns true, the method stops before the result
				// code is read.
				if (CommonUtils.disposeSoapDataException(result)) {
					return;
				}
				String resCode = result.getResCode();
				// A success code with null data is treated like a failure and only shows the
				// message. A token error sends the user to log in again.
				if (resCode.equals(DataResult.RESULT_OK)&&result.getData()!=null) {
					orderInfo = result.getData();
					setOrderDetail();
				} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
					BaseApplication.getInstance().reLogin(OrderDetailTaxiActivity.this);
					CustomToast.show(result.getMsg());
				} else {
					CustomToast.show(result.getMsg());
				}
			}
		}
	}
}
