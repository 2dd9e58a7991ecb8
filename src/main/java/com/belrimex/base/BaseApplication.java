/*
 * Application subclass that starts crash reporting, the image loader and push at launch, keeps an
 * ordered list of open activities so they can be finished in groups, and turns push broadcasts
 * into dialogs. A registered receiver parses each push's JSON into jpushInfo and shows a dialog on
 * the newest tracked activity, chosen by the push code. The dialog callbacks and openOrderDetail
 * read the shared jpushInfo, activity and bAlertDialog fields when they fire, not when they were
 * built, so a newer push changes what an older dialog acts on. Opening an order detail puts
 * MyOrdersActivity beneath it, and closes the current screen with result 200 when that screen
 * shows the pushed order.
 */
package com.belrimex.base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.view.View;

import cn.jpush.android.api.JPushInterface;

import com.belrimex.ui.BAlertDialog;
import com.belrimex.ui.DriverReplyDialog;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.net.ACache;
import com.belrimex.vberhkuser.app.LogRegisterActivity;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.order.MyOrdersActivity;
import com.belrimex.vberhkuser.app.order.OrderDetailHireActivity;
import com.belrimex.vberhkuser.app.order.OrderDetailMapActivity;
import com.belrimex.vberhkuser.app.order.OrderDetailTaxiActivity;
import com.belrimex.vberhkuser.app.pay.PayAddActivity;
import com.belrimex.vberhkuser.bean.JpushInfo;
import com.belrimex.vberhkuser.bean.LocalData;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.xsj.crasheye.Crasheye;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {
	/**
	 * Set in onCreate; getInstance builds a plain object only if it is called before onCreate has
	 * run.
	 */
	private static BaseApplication instance;
	/**
	 * Static and created on first use by getACache, so every caller shares one cache.
	 */
	private static ACache mACache;
	/**
	 * Last parsed push; each new broadcast replaces it before any earlier dialog's buttons are
	 * pressed.
	 */
	private JpushInfo jpushInfo;
	/**
	 * One reference for every push dialog; showPushDialog closes a still-visible one before
	 * replacing it.
	 */
	private BAlertDialog bAlertDialog;
	/**
	 * Newest tracked activity when the last push arrived; dialogs attach to it and it is the one
	 * finished with result 200.
	 */
	Activity activity;
	/**
	 * 管理Activity的List集合
	 */
	private List<Activity> activityList = new LinkedList<Activity>();

	/**
	 * Setting the property makes Java networking prefer IPv4 addresses for connections opened
	 * afterwards.
	 */
	@Override
	public void onCreate() {
		// 这个必须要写在super.onCreate();的上面
		System.setProperty("java.net.preferIPv6Addresses", "false");
		super.onCreate();
		// Assigned before the libraries start, so getInstance returns this object during their
		// setup.
		instance = this;
		// 初始化Crasheye并设置AppId
		Crasheye.init(this, "YOUR_CRASHEYE_APP_ID");
		initImageLoader(getApplicationContext());
		JPushInterface.init(this); // 初始化极光推送
		setBroadCast();

	}

	public static BaseApplication getInstance() {
		if (instance == null)
			instance = new BaseApplication();
		return instance;
	}

	/* 建立推送广播 */
	public void setBroadCast() {
		IntentFilter f = new IntentFilter();
		f.addAction("JpushReceiver");
		// Registered on the application, so pushes are handled whichever activity is in front.
		registerReceiver(mReceiver, f);
	}

	/*
	 * 初始化ImageLoader配置
	 */
	public static void initImageLoader(Context context) {

		// 缓存文件夹路径
		File cacheDirFile = new File(BaseConstants.CACHE_IMG_TEMP_PATH);

		// mkdirs creates missing parent folders too, giving the unlimited disk cache a folder to
		// write into.
		if (!cacheDirFile.exists()) {
			cacheDirFile.mkdirs();
		}

		// DisplayImageOptions是用于设置图片显示的类
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565)
				// 内存
				.cacheOnDisk(true) // 虚拟机
				.build();
		ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(720, 1280)
				// 最大宽度和高度
				.threadPoolSize(2)
				// 线程池内加载的数量
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(null).memoryCacheSize(50 * 1024 * 1024)
				// 内存缓存大小,默认为应用分配内存的13%
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(cacheDirFile))
				.diskCacheSize(80 * 1024 * 1024) // 硬盘中缓存大小
				.diskCacheFileCount(100).diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.defaultDisplayImageOptions(options)
				.writeDebugLogs(); // 开启调试日志
		// Must run before any ImageLoader display call; doing it in onCreate makes it ready for
		// every screen.
		ImageLoader.getInstance().init(config.build());
	}

	/**
	 * 增加要退出的Activity，该Activity继承BaseActivity后默认增加
	 * 
	 */
	public void addActivity(Activity activity) {
		// Adding appends, so the last element is the newest activity; the same activity is not
		// checked for twice.
		activityList.add(activity);
	}

	/**
	 * 移除需要退出的Activity
	 */
	public void removeActivity(Activity activity) {
		// Removing keeps the last element equal to the newest live activity, which getLastActivity
		// and finish(int) read.
		activityList.remove(activity);
	}

	/**
	 * 退出集合中所有的activity
	 */
	public void exit() {
		// finish only asks each activity to close; System.exit then ends the process regardless.
		for (Activity activity : activityList) {
			activity.finish();
		}
		// 这里是要杀死当前的程序进程
		System.exit(0);
	}

	/**
	 * Same loop as exit but the process keeps running.
	 */
	public void exitactivity() {
		for (Activity activity : activityList) {
			activity.finish();
		}
	}
	
	/**
	 * Finishes the num newest activities; with four tracked and num 2, indexes 3 and 2 finish. A
	 * num larger than the list size throws IndexOutOfBoundsException.
	 */
	public void finish(int num) {
		for (int i = 1; i <= num; i++) {
			activityList.get(activityList.size() - i).finish(); // 退出Activity(acitivity出栈)
		}
	}

	/**
	 * 
	 * 重新登录
	 */
	public void reLogin(Context context) {
		// Stopping push first keeps broadcasts from arriving while the user data is cleared.
		JPushInterface.stopPush(this); // 停止极光推送
		for (Activity activity : activityList) {
			activity.finish();
		}
		LocalData.getInstance().setUserInfo(null);// 清除用户信息
		// An empty string replaces the saved login info rather than deleting the key.
		PreferencesUtils.setStringPreferences(
				BaseConstants.AccountManager_NAME,
				"LoginInfo", "");
		Intent intent = new Intent(context, LogRegisterActivity.class);
		context.startActivity(intent);
	}

	public ACache getACache() {
		if (mACache == null) {
			mACache = ACache.get(getApplicationContext());
		}
		return mACache;
	}

	/*
	 * 极光推送广播接收器
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Set before parsing, so the orders list refreshes later even if this push fails to
			// parse.
			MyOrdersActivity.orderNeedRefresh = true;
			final String jsonstr = intent.getStringExtra("msg");
			try {
				// Any exception from parsing or the handling below falls to the catch, which only
				// clears the notification.
				jpushInfo = new Gson().fromJson(jsonstr, JpushInfo.class);
				// 通知消失回调方法
				if (activityList != null && activityList.size() != 0) {
					// Nothing is shown when no activity is tracked, since getLastActivity would
					// throw on an empty list.
					activity = getLastActivity();
					DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							// 根据ID清除当前通知栏的通知
									JPushInterface.clearNotificationById(
											context,
											intent.getIntExtra("notificationId",
													0));
									if (((BaseActivity) activity).getOrderId()
											.equals(jpushInfo.getPushkey())) {
										// 设置回调数据
										openOrderDetail();
										activity.setResult(200);
										activity.finish();
									}
								}
							};
							// An open orders list shows its own dialog and refreshes now, so the
							// pending-refresh flag is cleared.
							if (activity instanceof MyOrdersActivity) {
								((MyOrdersActivity) activity)
										.getlDialog()
										.show();
								((MyOrdersActivity) activity)
										.refresh();
								MyOrdersActivity.orderNeedRefresh = false;

							}
							// 司机接单给的消息提示
							if (jpushInfo
									.getPushcode()
									.equals("orderreply_user")) {
								new DriverReplyDialog(activity)
										.setOndismissListener(dismissListener)
										.setMessage(jpushInfo.getPushmsg()).show();
							}
							// 订单完成初始化
							else if (jpushInfo.getPushcode().equals(
									"orderover_user")) {

								// A pushextra of "12.5" opens the extra-charge dialog; "0" gives
								// the plain completion dialog; a non-numeric value throws
								// NumberFormatException and only the notification is cleared.
								if (Double.parseDouble(jpushInfo
										.getPushextra()) > 0) {
									showExtraDialog(context, intent, jpushInfo.getPushextra());
								} else {
									bAlertDialog = new BAlertDialog(activity,
											false).setMessage(jpushInfo.getPushmsg(), false).setYesButton(
											getApplicationContext()
													.getResources().getString(
															R.string.ok),
											new View.OnClickListener() {

												// Sends the order id out as an "apprise" broadcast,
												// then opens the orders list with that id.
												@Override
												public void onClick(View v) {
												// 发广播,　tab3发送评价订单到u3dapp
													Intent in = new Intent(
															"apprise");
													in.putExtra(
															"orderId",
															jpushInfo
																	.getPushkey());
													activity.sendBroadcast(in);
													Intent intent = new Intent(activity,
															MyOrdersActivity.class);
													intent.putExtra("orderId", jpushInfo.getPushkey());
													activity.startActivity(intent);
													if (((BaseActivity) activity).getOrderId().equals(
																jpushInfo.getPushkey())) {
														activity.setResult(200);
														activity.finish();
													}
												}
											}, false);
									bAlertDialog.show();
									bAlertDialog.setOndismissListener(new DialogInterface.OnDismissListener() {
										@Override
										public void onDismiss(DialogInterface dialog) {
											JPushInterface.clearNotificationById(
													context,intent.getIntExtra(
															"notificationId", 0));
										}
									});
								}
							} else {
								// Every push code other than driver reply and order completion
								// uses the generic dialog.
								showPushDialog(context, intent);
							}

				}
			} catch (Exception e) {
				JPushInterface.clearNotificationById(context,
						intent.getIntExtra("notificationId", 0));
			}
		}

	};

	/**
	 * Shows the extra amount with a pay button that opens PayAddActivity with the money, TransType
	 * "1" and the order id. Dismissing clears the notification and closes the current screen with
	 * result 200 if it shows this order.
	 */
	private void showExtraDialog(final Context context, final Intent intent, final String money) {
		bAlertDialog = new BAlertDialog(activity, false).setTitle(
				getResources().getString(R.string.dialog_extra)).setMessage(money, true).setYesButton(
				getResources().getString(R.string.pay_online),
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(activity,
								PayAddActivity.class);
						intent.putExtra("money", money);
						intent.putExtra("TransType", "1");
						intent.putExtra("orderId",
								jpushInfo.getPushkey());
						activity.startActivity(intent);
					}
				}, false);
		bAlertDialog.setOndismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				if (((BaseActivity) activity).getOrderId().equals(
						jpushInfo.getPushkey())) {
					activity.setResult(200);
					activity.finish();
				}
				JPushInterface.clearNotificationById(context, intent
						.getIntExtra("notificationId", 0));
			}
		});
		bAlertDialog.show();
	}

	//用来展示推送
	private void showPushDialog(final Context context, final Intent intent) {

		// Closing the earlier dialog keeps only one push dialog on screen for the shared
		// reference.
		if (bAlertDialog != null && bAlertDialog.isShowing()) {
			bAlertDialog.dismiss();
		}

		bAlertDialog = new BAlertDialog(activity,
				false).setMessage(jpushInfo.getPushmsg(), false).setYesButton(
				getApplicationContext().getResources().getString(
						R.string.see), new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						openOrderDetail();
					}
				}, false);
		// A cancel button appears only when the current screen shows another order; on the same
		// order the user can only choose to view it.
		if (!((BaseActivity) activity).getOrderId().equals(
				jpushInfo.getPushkey())) {
			bAlertDialog.setNoButton(getApplicationContext().getResources()
					.getString(R.string.cancel), null);
		}
		bAlertDialog.show();
		bAlertDialog.setOndismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				JPushInterface
						.clearNotificationById(context,
								intent.getIntExtra("notificationId", 0));
			}
		});
	}

	/**
	 * Pushtype "2" opens the hire detail; otherwise codes "orderconfirm_user", "orderover_user"
	 * and "orderramin_user" open the taxi detail, and any other code the map detail. Pushtype "1"
	 * with "orderover_user" goes to the taxi screen.
	 */
	private void openOrderDetail(){
		// 根据pushtype判断需要跳转的界面
		Intent intent;
		if (jpushInfo.getPushtype().equals(
				"2")) {
			intent = new Intent(activity,
					OrderDetailHireActivity.class);
		} else if (jpushInfo.getPushcode().equals(
				"orderconfirm_user")
				|| jpushInfo.getPushcode().equals(
				"orderover_user")
				|| jpushInfo.getPushcode().equals(
				"orderramin_user")) {
			intent = new Intent(activity,
					OrderDetailTaxiActivity.class);
		} else {
			intent = new Intent(activity, OrderDetailMapActivity.class);
		}
		intent.putExtra("orderId", jpushInfo.getPushkey());
		// If no MyOrdersActivity is tracked, it is started first so it sits beneath the detail
		// screen.
		boolean hasnotOrderActivity = true;
		for(Activity activity : activityList)
		{
			if(activity instanceof MyOrdersActivity)
			{
				hasnotOrderActivity = false;
				break;
			}
		}
		if(hasnotOrderActivity)
		{
			activity.startActivity(new Intent(activity, MyOrdersActivity.class));
		}
		activity.startActivity(intent);
		// Result 200 tells the screen that opened the current one that this order's page was
		// replaced.
		if (((BaseActivity) activity).getOrderId().equals(
				jpushInfo.getPushkey())) {
			activity.setResult(200);
			activity.finish();
		}
	}

	public void finishToWitchActivity(String classname) {
		// Walks from the newest activity down to index 1, finishing each until one's simple class
		// name matches; the match and all below it stay. With [Main, A, B, C] and "A", C and B
		// finish. Index 0 is never finished.
		for (int i = activityList.size() - 1; i > 0; i--) {
			if (activityList.get(i).getClass().getSimpleName().equals(classname))
				break;
			activityList.get(i).finish();
		}
	}

	/**
	 * Throws IndexOutOfBoundsException on an empty list; the receiver checks the size before
	 * calling.
	 */
	private Activity getLastActivity() {
		return activityList.get(activityList.size() - 1);
	}

}
