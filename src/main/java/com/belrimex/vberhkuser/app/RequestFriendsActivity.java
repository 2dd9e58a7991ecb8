/*
 * Shows an invite-friends screen. On creation it starts a background task that fetches share
 * content from the server with the stored user credentials. Only after a successful reply does the
 * task fill shareInfo, start a separate thread that downloads the share logo into imagePath, and
 * give the six share buttons their click listener. Each button then opens the one-key share dialog
 * for its own platform, using the fetched title, link, text and, if ready, the logo.
 */
package com.belrimex.vberhkuser.app;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import cn.sharesdk.facebook.Facebook;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.whatsapp.WhatsApp;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.FileUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.bean.ShareInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class RequestFriendsActivity extends BaseActivity implements View.OnClickListener {
	private ShareInfo shareInfo;


	private String imagePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_request_friends);
		new GetShareContentTask().execute();
		setView();
		ShareSDK.initSDK(this);
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.request));
	}

	/**
	 * Called only from onPostExecute after shareInfo is set, so a click can never reach share()
	 * while shareInfo is still null.
	 */
	private void setOnclickListener() {
		findViewById(R.id.share_qq).setOnClickListener(this);
		findViewById(R.id.share_qzone).setOnClickListener(this);
		findViewById(R.id.share_weixin).setOnClickListener(this);
		findViewById(R.id.share_sina).setOnClickListener(this);
		findViewById(R.id.share_facebook).setOnClickListener(this);
		findViewById(R.id.share_whatsapp).setOnClickListener(this);
	}

	public void onClick(android.view.View v) {
		switch (v.getId()) {
		case R.id.share_qq:
			share(QQ.NAME);
			break;
		case R.id.share_qzone:
			share(QZone.NAME);
			break;
		case R.id.share_weixin:
			share(Wechat.NAME);
			break;
		case R.id.share_sina:
			share(SinaWeibo.NAME);
			break;
		case R.id.share_facebook:
			share(Facebook.NAME);
			break;
		case R.id.share_whatsapp:
			share(WhatsApp.NAME);
			break;

		default:
			break;
		}
	}

	/**
	 * The platform name given to setPlatform makes the dialog target that one platform rather than
	 * letting the user pick.
	 */
	private void share(String name) {
		OnekeyShare oks = new OnekeyShare();
		// title标题
		oks.setTitle(shareInfo.getShareTitle());
		// titleUrl是标题的网络链接
		oks.setTitleUrl(shareInfo.getShareLink());
		// text是分享文本
		oks.setText(shareInfo.getShareContent());
		// imagePath是图片的本地路径
		if (imagePath != null) {
			// imagePath stays null until the download thread finishes, and stays null if the
			// download throws; in that case the share goes out without a local image.
			oks.setImagePath(imagePath);
		}
		// url是分享链接
		oks.setUrl(shareInfo.getShareLink());
		oks.setPlatform(name);
		// 是否隐藏编辑页面
		oks.setSilent(false);
		oks.show(this);
	}

	class GetShareContentTask extends
			AsyncTask<Void, Void, DataResult<ShareInfo>> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@Override
		protected DataResult doInBackground(Void... params) {
			// The anonymous TypeToken subclass keeps the generic type DataResult<ShareInfo>, so
			// the response can be parsed into ShareInfo rather than a raw map.
			Type classtype = new TypeToken<DataResult<ShareInfo>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			map.put("ShareType", "shareVou");
			map.put("Id", "100");
			return (DataResult) NetUtils.getData(
					"GetShareContent", classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult<ShareInfo> result) {
			super.onPostExecute(result);
			getlDialog().dismiss();
			// If this helper returns true, the rest of the handling is skipped.
			if (CommonUtils.disposeSoapDataException(result))
				return;

			String resCode = result.getResCode();
			if (resCode.equals(DataResult.RESULT_OK)
					&& result.getData() != null) {
				shareInfo = result.getData();
				// 后台下载分享图标
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The logo is always saved under the same file name in the cache
							// folder, so each visit overwrites the previous icon.
							imagePath = FileUtils.download(
									shareInfo.getShareLogo(), "icon.png",
									BaseConstants.CACHE_IMG_PATH);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}).start();
				setOnclickListener();
			} else if (resCode.equals(DataResult.RESULT_TokenWrong)) {
				// A wrong-token reply sends the user to log in again and also shows the server's
				// message.
				BaseApplication.getInstance().reLogin(RequestFriendsActivity.this);
				CustomToast.show(result.getMsg());
			} else {
				CustomToast.show(result.getMsg());
			}
		}
	}
}
