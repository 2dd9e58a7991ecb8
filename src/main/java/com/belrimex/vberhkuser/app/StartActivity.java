/*
 * Shows a splash screen, then opens either the login/register screen or the main screen, depending
 * on whether a login record is stored in preferences. onCreate starts three things at once: an
 * async fetch of a launch image, a background update check and a countdown on startHandle. The
 * countdown calls ChooseStart when it reaches zero, and a successful image fetch adds two ticks to
 * it. An update result of 0 stops the countdown and shows a dialog, so navigation then waits for
 * the user's answer.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.PreferencesUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.StartAdInfo;
import com.belrimex.vberhkuser.bean.UpdateInfo;
import com.belrimex.vberhkuser.bean.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.HashMap;

public class StartActivity extends BaseActivity {
	private Intent intent;
	private Handler startHandle = new Handler();
	/**
	 * Remaining countdown ticks. The first run happens at once, so 3 gives runs at 0s, 1s and 2s,
	 * reaching 0 and navigating after about two seconds; a loaded ad raises it by 2.
	 */
	private int time = 3;
	private Runnable rn = new Runnable() {
		@Override
		public void run() {
			time--;
			if (time > 0) {
				startHandle.postDelayed(this, 1000);
			}else {
				// Runs once, when the count first reaches zero, because no further post is
				// scheduled after that.
				ChooseStart();
			}
		}
	};
	private Thread thread;
	private ImageView iv_start_ad;
	private UpdateInfo updateInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
		getAdList();
		checkUpdate();
		startHandle.post(rn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending tick so ChooseStart cannot fire after the activity is destroyed, for
		// example after the update dialog has finished it.
		startHandle.removeCallbacks(rn);
	}

	/**
	 * An empty "LoginInfo" string means no saved login; otherwise the stored JSON is parsed into a
	 * UserInfo and placed in LocalData before MainActivity starts. finish() removes the splash
	 * from the back stack.
	 */
	private void ChooseStart() {
		String lastLoginInfo = PreferencesUtils.getStringPreferences(
				BaseConstants.AccountManager_NAME, "LoginInfo", "");
		if (lastLoginInfo.equals("")) {
			intent = new Intent(this, LogRegisterActivity.class);
		} else {
			intent = new Intent(this, MainActivity.class);
			LocalData.getInstance().setUserInfo(
					new Gson().fromJson(lastLoginInfo, UserInfo.class));
		}
		startActivity(intent);
		finish();
	}

	private void getAdList() {
		iv_start_ad = (ImageView) findViewById(R.id.iv_start_ad);
		new GetLaunchImageTask().execute();
	}

	class GetLaunchImageTask extends
			AsyncTask<Void, Void, DataResult<StartAdInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@SuppressWarnings("unchecked")
		@Override
		protected DataResult<StartAdInfo> doInBackground(Void... params) {
			Type classtype = new TypeToken<DataResult<StartAdInfo>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<>();
			map.put("PrivateKey", SoapHttpUtils.PrivateKey);
			return (DataResult<StartAdInfo>) NetUtils.getData("GetLaunchImage", classtype, map, true);
		}

		@Override
		protected void onPostExecute(final DataResult<StartAdInfo> result) {
			super.onPostExecute(result);
			// The activity may already have navigated away while the request was running, so the
			// result is ignored in that case.
			if (isFinishing()) {
				return;
			}
			getlDialog().dismiss();
			if (CommonUtils.disposeSoapDataException(result))
				return;

			final String resCode = result.getResCode();
			if (isFinishing() || !resCode.equals(DataResult.RESULT_OK)){
				return;
			}else {
				// Extends the splash by two seconds only for an OK result, even if the image URL
				// is null.
				time = time +2;
				if (result.getData().getLaunchImage() != null) {
					ImageLoader.getInstance().displayImage(SoapHttpUtils.url + result.getData().getLaunchImage(), iv_start_ad);
				}
			}
		}
	}

	// 检查更新
	private void checkUpdate() {
		new Thread(new Runnable() {
			public void run() {
				// needUpdate runs on a worker thread, and the result is handed to the main-thread
				// handler as message 0 (update) or 1 (none).
				if (CommonUtils.needUpdate(StartActivity.this)) {
					handler.sendEmptyMessage(0);
				} else {
					handler.sendEmptyMessage(1);
				}
			}
		}).start();
	}

	/**
	 * Created during activity construction, so it handles messages on the UI thread. Message 1
	 * matches no case, which leaves the countdown running.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// 需要更新
			case 0:
				// Stops automatic navigation while the dialog waits for an answer.
				startHandle.removeCallbacks(rn);
				getBAlertDialog(StartActivity.this, false).setMessage(
						getResources().getString(R.string.gotoupdate), false)
						.setYesButton(
								getResources().getString(R.string.ok),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// With no update URL, only a toast is shown and the app
										// stays on this screen.
										if (CommonUtils.updateUrl == null
												|| CommonUtils.updateUrl.equals("")) {
											CustomToast
													.show(getResources()
															.getString(
																	R.string.no_updateurl));

										} else {
											Intent intent = new Intent(
													Intent.ACTION_VIEW, Uri
															.parse(CommonUtils.updateUrl));
											startActivity(intent);
											finish();
										}

									}
								}, false)
						.setNoButton(
								getResources().getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// Declining the update continues with normal navigation,
										// since the countdown was cancelled.
										ChooseStart();
									}
								}
								).show();
				break;
			}
		}
	};

}
