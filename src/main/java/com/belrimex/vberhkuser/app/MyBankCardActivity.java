/*
 * Shows the user's saved cards as a list and lets the user remove or add cards. The list is
 * reloaded from GetBraintreeCreditCardList on every resume, sending the stored ResID and Token. On
 * success it fills two parallel lists: the card rows, and in List their masked numbers in the same
 * order. Deleting a row asks for confirmation, calls DeleteBraintreeCreditCard with that card's
 * token, and then removes the same position from both lists. The plus button opens
 * AddBankCardActivity and passes it the masked numbers.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhk.adapter.CommonAdapter;
import com.belrimex.vberhk.adapter.ViewHolder;
import com.belrimex.vberhkuser.bean.CardInfo;
import com.belrimex.vberhkuser.bean.CardListInfo;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.LocalData;
import com.belrimex.vberhkuser.task.CommonTasks;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

public class MyBankCardActivity extends BaseActivity implements View.OnClickListener {

	private ListView lv_mybankcard;
	private CommonAdapter<CardListInfo> adapter;
	/**
	 * Position of the card chosen for deletion. It is set in the delete click and read later by
	 * the delete callback, so both lists must keep the same order in between.
	 */
	private int index;
	private ArrayList<CardListInfo> cardList = new ArrayList<CardListInfo>();
	/**
	 * Masked numbers kept in the same order as cardList, so one index removes the same card from
	 * both.
	 */
	private ArrayList<String> List = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_bank_card);
		setView();
	}

	private void setList(final ArrayList<CardListInfo> list) {
		// cardList becomes the list passed in, so the token lookup and the removal work on what
		// the adapter was last given.
		cardList = list;
		if (adapter == null) {
			adapter = new CommonAdapter<CardListInfo>(
					MyBankCardActivity.this, list, R.layout.item_bankcard) {
				@Override
				public void convert(ViewHolder helper, final CardListInfo item) {
					helper.setText(R.id.tv_card, item.getMaskedNumber());
					ImageView iv = (ImageView) helper.getView(R.id.iv_card_pic);
					ImageLoader.getInstance().displayImage(item.getImageUrl(),
							iv, getOptions(R.color.trange));
					helper.getView(R.id.iv_del).setOnClickListener(
							new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Finds the card by token rather than by row position; if
									// tokens repeat, the last match wins. Example: tokens [a, b,
									// c] and a tap on b's icon set index to 1.
									for (int i = 0; i < cardList.size(); i++) {
										if (item.getToken().equals(
												cardList.get(i).getToken())) {
											index = i;
										}
									}
									getBAlertDialog(MyBankCardActivity.this, false)
											.setMessage(
													item.getMaskedNumber()
															+ getResources().getString(
																	R.string.removebinding),
													false)
											.setYesButton(
													getResources().getString(R.string.ok),
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
															// The card is removed locally only inside the
															// service callback's onGetData, not here.
															DeleteBraintreeCreditCard(item
																	.getToken());
														}
													}, false)
											.setNoButton(
													getResources().getString(
															R.string.cancel),
													new View.OnClickListener() {
														@Override
														public void onClick(
																View v) {
														}
													}).show();
								}
							});
				}
			};
			lv_mybankcard.setAdapter(adapter);
		} else {
			adapter.onDateChange(list);
		}
	}

	private void setView() {
		setBack(null);
		setTitle(getResources().getString(R.string.title_activity_my_bank_card));
		setEnd(R.drawable.plus, this);
		lv_mybankcard = (ListView) findViewById(R.id.lv_mybankcard);
		lv_mybankcard.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back from AddBankCardActivity reloads the list.
		new GetBraintreeCreditCardListTask().execute();
	}

	@Override
	public void onClick(View v) {
		Intent i = new Intent(this, AddBankCardActivity.class);
		// Sends the masked numbers of the cards currently listed.
		i.putExtra("list", List);
		startActivity(i);
	}

	private void DeleteBraintreeCreditCard(String CardToken) {
		Type classtype = new TypeToken<DataResult>() {
		}.getType();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
		map.put("Token", LocalData.getInstance().getUserInfo().getToken());
		map.put("CardToken", CardToken);
		new CommonTasks(true, MyBankCardActivity.this, "DeleteBraintreeCreditCard",
				classtype, map).setCallBack(new CommonTasks.MyCallBack() {
			@Override
			public void onGetData(Object data) {
				// Removes the position found at tap time from both lists, then refreshes the
				// adapter with the shortened cardList.
				cardList.remove(index);
				List.remove(index);
				adapter.onDateChange(cardList);
				CustomToast.show(getResources().getString(R.string.removebindingsuccess));
			}
		}).execute();
	}

	class GetBraintreeCreditCardListTask extends
			AsyncTask<Void, Void, DataResult<CardInfo>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			getlDialog().show();
		}

		@Override
		protected DataResult<CardInfo> doInBackground(Void... params) {
			Type classtype = new TypeToken<DataResult<CardInfo>>() {
			}.getType();
			HashMap<String, String> map = new HashMap<String, String>();
			map.put("ResID", LocalData.getInstance().getUserInfo().getResID());
			map.put("Token", LocalData.getInstance().getUserInfo().getToken());
			return (DataResult<CardInfo>) NetUtils.getData(
					"GetBraintreeCreditCardList", classtype, map, true);
		}

		@Override
		protected void onPostExecute(DataResult<CardInfo> result) {
			super.onPostExecute(result);
			// Once the activity is finishing, the dialog and the list are left alone.
			if (!isFinishing()) {
				getlDialog().dismiss();
				// The result is read only when disposeSoapDataException returns false.
				if (!CommonUtils.disposeSoapDataException(result)) {
					String resCode = result.getResCode();
					if (resCode.equals(DataResult.RESULT_OK)) {
						// the card list is reloaded on every resume
						List.clear();
						// When no cards come back, both the masked-number list and the shown list
						// are emptied.
						if (result.getData() != null
								&& result.getData().getList().size() > 0) {
							for (int i = 0; i < result.getData().getList()
									.size(); i++) {
								List.add(result.getData().getList().get(i)
										.getMaskedNumber());
							}
							setList(result.getData().getList());
						} else {
							setList(new ArrayList<CardListInfo>());
						}
					} else {
						CustomToast.show(result.getMsg());
						// After the message, a wrong-token code sends the user to log in again.
						if (resCode.equals(DataResult.RESULT_TokenWrong)) {
							BaseApplication.getInstance().reLogin(
									MyBankCardActivity.this);
						}
					}
				}
			}
		}
	}
}
