/*
 * Gives the app's screens a shared base. Each subclass registers with BaseApplication when it is
 * created and unregisters when it is destroyed. It also gets a tinted translucent status bar with
 * its content padded below it, and it forwards pause and resume to JPush. The title-bar helpers
 * and setPriceInfo look up fixed view ids, so they only work once the subclass has set a layout
 * that holds those ids. Touch input takes two paths: dispatchTouchEvent hides the keyboard on taps
 * outside a focused EditText, and views that use this activity as their OnTouchListener feed
 * mGestureDetector, whose onFling closes the screen on a swipe to the right.
 */
package com.belrimex.base;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.LoadingDialog;
import com.belrimex.util.ScreenUtils;
import com.belrimex.util.SystemBarTintManager;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.StartActivity;
import com.belrimex.vberhkuser.bean.PriceInfo;
import com.belrimex.vberhkuser.bean.StatusInfo;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.HashMap;
import java.util.Map;

/**
 * 基础Activity
 */
public abstract class BaseActivity extends FragmentActivity implements
		View.OnTouchListener, GestureDetector.OnGestureListener, View.OnFocusChangeListener {
	/**
	 * Starts as an empty string, so getOrderId returns a non-null value until a subclass assigns
	 * one.
	 */
	protected String orderId = "";
	protected BAlertDialog bAlertDialog;
	/**
	 * Threshold used by onFling: the swipe must travel more than 200 px to the right, and
	 * horizontal speed must exceed minVelocity.
	 */
	protected int horizontalMinDistance = 200;
	protected int minVelocity = 500;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	protected BroadcastReceiver mListenerID;
	protected TextView titlebar_left;
	protected TextView titlebar_right;
	protected GestureDetector mGestureDetector;
	protected LoadingDialog lDialog;
	/**
	 * Set to true in onSaveInstanceState. Nothing shown here reads it or resets it.
	 */
	private boolean instanceStateSaved;
	/**
	 * 飞机类订单报价
	 */
	protected PriceInfo priceInfo;

	public String getOrderId() {
		return orderId;
	}

	/**
	 * The same drawable shows while loading and for an empty URI. Images are cached in memory and
	 * on disk, are not scaled, and are decoded as RGB_565, which uses two bytes per pixel and has
	 * no alpha.
	 */
	protected DisplayImageOptions getOptions(int withImg) {
		return new DisplayImageOptions.Builder()
				.imageScaleType(ImageScaleType.NONE)
				.showImageOnLoading(withImg).showImageForEmptyUri(withImg)
				.cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	/**
	 * 设置飞机类订单报价
	 * @param priceInfo
	 */
	public void setPriceInfo(PriceInfo priceInfo){
		// A null quote resets the money text to the currency prefix plus "0" and empties the
		// voucher text. Otherwise the price is parsed as a double and truncated, so "128.9" shows
		// as the prefix plus 128.
		this.priceInfo=priceInfo;
		if(priceInfo==null){
			((TextView)findViewById(R.id.tv_plane_money)).setText(getResources().getString(R.string.bi)+"0");
			((TextView)findViewById(R.id.tv_plane_bill)).setText("");
		}else{
			((TextView)findViewById(R.id.tv_plane_money)).setText(getResources().getString(R.string.bi)+((int)Double.parseDouble(priceInfo.getPrice())+""));
			// A voucher type of "1" shows the free-ride text. Any other type shows the voucher
			// amount.
			if(priceInfo.getVouType().equals("1")){
				((TextView)findViewById(R.id.tv_plane_bill)).setText(getResources().getString(R.string.freeride));
			}else{
				// The amount is truncated toward zero: "0.5" becomes 0 and shows the "nothing"
				// text, while "20.0" shows the prefix plus 20.
				int vouAmount=(int)Double.parseDouble(priceInfo.getVouAmount());
				if(vouAmount==0){
					((TextView)findViewById(R.id.tv_plane_bill)).setText(getResources().getString(R.string.nothing));
				}else{
					((TextView)findViewById(R.id.tv_plane_bill)).setText(getResources().getString(R.string.bi)+((int)Double.parseDouble(priceInfo.getVouAmount())+""));
				}
			}
			
			// tv_prepent is shown only when per is present and not "0".
			if(priceInfo.getPer()==null||priceInfo.getPer().equals("0")){
				((TextView)findViewById(R.id.tv_prepent)).setVisibility(View.GONE);
			}else{
				((TextView)findViewById(R.id.tv_prepent)).setVisibility(View.VISIBLE);
			}
			// peoplenum is a format string. The limit number is put into it, and the result
			// becomes the hint of the passenger field.
			String sInfoFormat=getResources().getString(R.string.peoplenum);
			String sFinalInfo = String.format(sInfoFormat, priceInfo.getLimitNum() );
			EditText et_people=(EditText)findViewById(R.id.et_plane_people);
			
			et_people.setHint(sFinalInfo);
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// Paired with removeActivity in onDestroy, so the application's list holds only screens
		// that have not yet been destroyed.
		BaseApplication.getInstance().addActivity(this);
		// Passes this activity as the listener, so touches sent through onTouch reach onFling
		// below.
		mGestureDetector = new GestureDetector(this);
		setStatusBarTrans();
		// The same animation pair is applied again in finish when the screen closes.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	/**
	 * 设置状态栏沉浸式
	 */
	private void setStatusBarTrans() {
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat on. On older versions only the tint
		// manager below runs.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			winParams.flags |= WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			win.setAttributes(winParams);
		}
		// Draws the given ARGB colour behind the status bar.
		SystemBarTintManager tintManager = new SystemBarTintManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setTintColor(Color.parseColor("#20000000"));
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		instanceStateSaved = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// StartActivity is skipped, so its content stays under the status bar. For other screens,
		// the first child of the content frame is padded down by the status bar height. This
		// requires setContentView to have run already, which holds when subclasses call it in
		// onCreate.
		if (!(this instanceof StartActivity)) {
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
				 ((FrameLayout)getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0).setPadding(0,ScreenUtils.getStatusBarHeight(this),0,0);
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// JPush is told about each pause, matching the onResume call below.
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BaseApplication.getInstance().removeActivity(this);
	}

	/**
	 * 设置标题名
	 * 
	 * @param name
	 */
	protected void setTitle(String name) {

		// Because the parameter is a String, String calls land here rather than in
		// Activity.setTitle(CharSequence), so the text goes into the custom titlebar_name view.
		TextView titlebar_name = (TextView) findViewById(R.id.titlebar_name);
		titlebar_name.setText(name);
		titlebar_name.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置右边按钮
	 * 
	 * @param text
	 * @param listener
	 */
	protected void setRight(String text, View.OnClickListener listener) {

		titlebar_right = (TextView) findViewById(R.id.titlebar_right);
		titlebar_right.setText(text);
		titlebar_right.setVisibility(View.VISIBLE);
		// The click handler and ripple are added only when a listener is given. The ripple is
		// added only on Lollipop and newer; Build.VERSION.SDK is a string and is parsed to an int
		// for the check.
		if (listener != null) {
			titlebar_right.setOnClickListener(listener);
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				titlebar_right.setBackgroundResource(R.drawable.ripple_little_button);
			}
		}
	}

	/**
	 * 设置末端图标按钮
	 * 
	 * @param back
	 * @param listener
	 */
	protected void setEnd(int back, View.OnClickListener listener) {

		ImageView titlebar_end = (ImageView) findViewById(R.id.titlebar_end);
		titlebar_end.setImageResource(back);
		titlebar_end.setVisibility(View.VISIBLE);
		// Same listener and ripple rule as setRight.
		if (listener != null) {
			titlebar_end.setOnClickListener(listener);
			if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
				titlebar_end.setBackgroundResource(R.drawable.ripple_little_button);
			}
		}
	}

	@Override
	public void finish() {
		super.finish();
		// Called after super.finish so the transition applies to the closing screen.
		overridePendingTransition(R.anim.activity_in, R.anim.activity_out);
	}

	/**
	 * 设置后退按钮
	 * 
	 * @param listener
	 */
	protected void setBack(View.OnClickListener listener) {

		ImageView titlebar_back = (ImageView) findViewById(R.id.titlebar_back);
		// Unlike setRight and setEnd, the back button gets the ripple whether or not a listener is
		// passed.
		if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
			titlebar_back.setBackgroundResource(R.drawable.ripple_little_button);
		}
		titlebar_back.setVisibility(View.VISIBLE);
		// A null listener falls back to a handler that closes this screen.
		if (listener != null)
			titlebar_back.setOnClickListener(listener);
		else
			titlebar_back.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					finish();
				}
			});
	}

	/**
	 * 获取LoadingDialog
	 * 
	 * @return
	 */
	public LoadingDialog getlDialog() {
		// Created on first use and reused afterwards.
		if (lDialog == null)
			lDialog = new LoadingDialog(this);
		return lDialog;
	}

	/**
	 * 获取BAlertDialog
	 * 
	 * @param context
	 * @param isCanclable
	 * @return
	 */
	public com.belrimex.ui.BAlertDialog getBAlertDialog(Context context,
			boolean isCanclable) {
		// Only the first call's context and isCanclable take effect. Later calls return the same
		// dialog until setBAlertDialog replaces it.
		if (bAlertDialog == null) {
			bAlertDialog = new com.belrimex.ui.BAlertDialog(context,
					isCanclable);
		}
		return bAlertDialog;
	}

	public void setBAlertDialog(BAlertDialog bAlertDialog) {
		this.bAlertDialog = bAlertDialog;
	}

	/**
	 * 点击空白处隐藏键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Checks only on ACTION_DOWN, then always passes the event on so child views still receive
		// it.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {
				hideSoftInput(v.getWindowToken());
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * 判断是否点击自己
	 * 
	 * @param v
	 * @param event
	 * @return
	 */
	private boolean isShouldHideInput(View v, MotionEvent event) {
		// Returns true only when the focused view is an EditText and the touch falls strictly
		// outside its window bounds. Example: a field at (40, 300) sized 200x60 keeps the keyboard
		// for a touch at (100, 330) but hides it for one at (100, 400).
		if (v != null && (v instanceof EditText)) {
			int[] l = { 0, 0 };
			v.getLocationInWindow(l);
			int left = l[0];
			int top = l[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) { // 点击的是输入框区域
				return false;
			} else {
				return true;
			}
		}
		return false;

	}

	/**
	 * 隐藏软键盘
	 * 
	 * @param token
	 */
	public void hideSoftInput(IBinder token) {
		// A null token, with no focused window, does nothing.
		if (token != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		boolean flag = false;
		// Only movement from left to right counts. A swipe from x=50 to x=300 (250 px) at velocity
		// 800 closes the screen; a swipe to the left never does.
		if (e2.getX() - e1.getX() > horizontalMinDistance
				&& Math.abs(velocityX) > minVelocity) {
			finish();
			flag = true;
		}
		return flag;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent arg0) {
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning the detector's result consumes the touch when it recognises a gesture.
		return mGestureDetector.onTouchEvent(event);
	}

	/**
	 * 编辑框焦点改变事件
	 */
	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// On focus, moves the hint into the view's tag and clears it. On blur, restores it from
		// the tag. Any other tag on the field is overwritten.
		EditText et = (EditText) v;
		if (et != null) {
			if (hasFocus) {
				if (et.getHint() != null) {
					String hint = et.getHint().toString();
					et.setTag(hint);
					et.setHint("");
				}
			} else if (et.getTag() != null) {
				et.setHint(et.getTag().toString());
			}
		}

	}

	/**
	 * 拨打电话
	 * 
	 * @param msg
	 * @param telephone
	 */
	protected void callService(String msg, final String telephone) {
		// Shows the message and number. OK starts ACTION_CALL with "+852" prefixed to the number,
		// which dials directly; Cancel just closes.
		BAlertDialog alertDialog = new BAlertDialog(BaseActivity.this, false);
		alertDialog.setMessage(msg + "\n" + telephone, false)
				.setYesButton(
						getResources().getString(R.string.ok),
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								Intent intent = new Intent(Intent.ACTION_CALL,
										Uri.parse("tel:+852" + telephone));
								startActivity(intent);
							}
						}, false)
				.setNoButton(getResources().getString(R.string.cancel), null)
				.show();
	}

	/**
	 * 拨打电话
	 * 
	 * @param msg
	 * @param telephone1
	 * @param telephone2
	 * @param l
	 */
	protected void callService(String msg, String telephone1,
			String telephone2, android.view.View.OnClickListener l) {
		LayoutInflater inflater_call = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View call = inflater_call.inflate(R.layout.calldialog, null);
		TextView tv_call1 = (TextView) call.findViewById(R.id.call1);
		TextView tv_call2 = (TextView) call.findViewById(R.id.call2);
		// The two rows show the numbers passed in. One listener serves both, so it must tell
		// them apart by the clicked view.
		tv_call1.setText(telephone1);
		tv_call2.setText(telephone2);
		// With a null listener, neither row responds to clicks.
		if (l != null) {
			tv_call1.setOnClickListener(l);
			tv_call2.setOnClickListener(l);
		}

		// The dialog wraps the inflated rows and has only a cancel button; dialling is left to the
		// listener.
		new BAlertDialog(this, false, call).setTitle(
				getResources().getString(R.string.call)).setNoButton(
				getResources().getString(R.string.cancel), null).show();
	}

	public void setAlpha(float f) {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Window alpha from 0 to 1.
		lp.alpha = f;
		// The changed params only take effect once they are written back to the window.
		getWindow().setAttributes(lp);
	}
	
	/**
	 * 获取订单状态
	 * @return
	 */
	protected Map<String,StatusInfo> getStatusMap(){
		
		// Builds a new map on every call. Each order status code maps to a label, a badge
		// background and a text colour. Any other code returns null from get.
		Map<String,StatusInfo> statusMap=new HashMap<String,StatusInfo>();
		statusMap.put("2",new StatusInfo(getResources().getString(R.string.status_slz),R.drawable.shape_orange,android.R.color.holo_red_dark));
		statusMap.put("3",new StatusInfo(getResources().getString(R.string.status_wnp),R.drawable.shape_orange,android.R.color.holo_red_dark));
		statusMap.put("4",new StatusInfo(getResources().getString(R.string.status_yjd),R.drawable.shape_green,R.color.green));
		statusMap.put("5",new StatusInfo(getResources().getString(R.string.status_jxz),R.drawable.shape_green,R.color.green));
		statusMap.put("0",new StatusInfo(getResources().getString(R.string.status_yqx),R.drawable.shape_grey,R.color.text_grey));
		statusMap.put("8",new StatusInfo(getResources().getString(R.string.status_ywc),R.drawable.shape_grey,R.color.base));
		return statusMap;
	}

}
