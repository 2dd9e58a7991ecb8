/*
 * Takes free-text feedback, posts it to "UserFeedbackAdd" together with the stored ResID and
 * Token, and then shows a confirmation dialog whose OK button closes the screen. A second view
 * displays the service phone number and offers to dial it. Clicks on both views arrive in onClick,
 * which routes them by view ID.
 */
package com.belrimex.vberhkuser.app;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseConstants;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

public class FeedBackActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Holds the trimmed text that submit reads from the form and feedback then sends.
	 */
	private String content = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feed_back);
		setView();
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.feedback));
		((TextView) findViewById(R.id.tv_feedback_call)).setText(getResources()
				.getString(R.string.call) + "：" + BaseConstants.ser_telephone);

		findViewById(R.id.tv_feedback_call).setOnClickListener(this);
		findViewById(R.id.btn_feedback).setOnClickListener(this);
		// The SDK string is parsed as an integer, so the ripple background is only applied on API
		// 21 (Lollipop) and above.
		if (Integer.parseInt(Build.VERSION.SDK) >= Build.VERSION_CODES.LOLLIPOP) {
			findViewById(R.id.btn_feedback).setBackgroundResource(R.drawable.ripple_custom_button);
		}
	}

	private void submit() {
		content = ((EditText) findViewById(R.id.et_remark)).getText()
				.toString().trim();
		// If the text is empty or only whitespace, nothing is sent and no message is shown.
		if (content.length() > 0) {
			feedback();
		}
	}

	private void feedback() {
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("FeedbackContent", content);
		new CommonTasks(true, this, "UserFeedbackAdd", classtype, map)
				.setCallBack(new CommonTasks.MyCallBack() {

					@Override
					public void onGetData(Object data) {
						// The confirmation is shown whenever the callback fires, whatever data
						// holds, and only its OK button finishes the activity.
						new BAlertDialog(FeedBackActivity.this, false)
								.setMessage(
										getResources().getString(
												R.string.feedback_sub), false)
								.setYesButton(
										getResources().getString(R.string.ok),
										new View.OnClickListener() {

											@Override
											public void onClick(View v) {
												finish();
											}
										}, false)
								.show();
					}
				}).execute();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_feedback_call:
			// Asks the user to confirm calling the service number before dialing.
			callService(
					getResources().getString(R.string.call) + "?",
					BaseConstants.ser_telephone);
			break;
		case R.id.btn_feedback:
			submit();
			break;
		default:
			break;
		}
	}
}
