/*
 * Submits a new order in the background and, if it succeeds, opens the payment screen for that
 * order. The constructor stores price and voucher strings from the caller. onPreExecute shows the
 * host's loading dialog. doInBackground sends 25 positional params to the "UserOrderNew" service.
 * onPostExecute closes the dialog and acts on the result code. orderType is written in
 * doInBackground and read later in onPostExecute.
 */
package com.belrimex.vberhkuser.task;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.belrimex.base.BaseActivity;
import com.belrimex.base.BaseApplication;
import com.belrimex.ui.CustomToast;
import com.belrimex.util.CommonUtils;
import com.belrimex.util.net.NetUtils;
import com.belrimex.vberhkuser.app.pay.PayActivity;
import com.belrimex.vberhkuser.bean.DataResult;
import com.belrimex.vberhkuser.bean.OrderInfo;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;

/**
 * 用户下单接口
 */
public class UserOrderTask extends AsyncTask<String, Void, DataResult<OrderInfo>> {
    /**
     * Must be a BaseActivity, because its loading dialog is reached through a cast on both sides
     * of the request.
     */
    private Activity context;
    /**
     * Parsed from params[2], the same value sent as OrderType, and later passed to PayActivity.
     */
    private int orderType;
    private String totleprice;
    private String price;
    private String amount;
    private String VouType;


    public UserOrderTask(Activity context, String totleprice, String price, String amount, String vouType) {
        this.context = context;
        this.totleprice = totleprice;
        this.price = price;
        this.amount = amount;
        VouType = vouType;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        ((BaseActivity) context).getlDialog().show();

    }

    @Override
    protected DataResult<OrderInfo> doInBackground(String... params) {
        // A non-numeric params[2] throws NumberFormatException here, before any request is sent.
        orderType = Integer.parseInt(params[2]);

        // The anonymous TypeToken subclass keeps the generic type DataResult<OrderInfo> for
        // deserializing the response.
        Type classtype = new TypeToken<DataResult<OrderInfo>>() {
        }.getType();
        // The caller must pass at least 25 params in exactly this order, since each index maps to
        // a fixed field; fewer throws ArrayIndexOutOfBoundsException.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("ResID", params[0]);
        map.put("Token", params[1]);
        map.put("OrderType", params[2]);
        map.put("StartLng", params[3]);
        map.put("StartLat", params[4]);
        map.put("StartAddr", params[5]);
        map.put("StartArea", params[6]);
        map.put("EndLng", params[7]);
        map.put("EndLat", params[8]);
        map.put("EndAddr", params[9]);
        map.put("EndArea", params[10]);
        map.put("TakeNum", params[11]);
        map.put("Remark", params[12]);
        map.put("TotalDistance", params[13]);
        map.put("TotalTime", params[14]);
        map.put("VouID", params[15]);
        map.put("UserName", params[16]);
        map.put("UserPhone", params[17]);
        map.put("StartTime", params[18]);
        map.put("EndTime", params[19]);
        map.put("FlightNo", params[20]);
        map.put("ModelID", params[21]);
        map.put("HopeDriverID", params[22]);
        map.put("CityID", params[23]);
        map.put("IsChooseSd", params[24]);
        return (DataResult<OrderInfo>) NetUtils.getData("UserOrderNew", classtype, map, true);

    }


    @Override
    protected void onPostExecute(DataResult<OrderInfo> result) {
        super.onPostExecute(result);
        // When the activity is finishing, nothing below runs, including dismissing the dialog.
        if (!context.isFinishing()) {
            ((BaseActivity) context).getlDialog().dismiss();
            // Result codes are checked only when disposeSoapDataException returns false.
            if (!CommonUtils.disposeSoapDataException(result)) {
                String resCode = result.getResCode();
                if (resCode.equals(DataResult.RESULT_OK) && result.getData() != null) {

                    Intent intent = new Intent(context, PayActivity.class);
                    intent.putExtra("orderType", orderType);
                    // Concatenating with "" makes a String extra; a null field becomes the text
                    // "null".
                    intent.putExtra("money", "" + price);
                    intent.putExtra("total", "" + totleprice);
                    intent.putExtra("bill", "" + amount);
                    intent.putExtra("orderId", result.getData().getOrderID());
                    intent.putExtra("TransType", "0");
                    intent.putExtra("VouType", VouType);
                    // Request code 10 identifies the payment result in the host's
                    // onActivityResult.
                    context.startActivityForResult(intent, 10);

                } else if (resCode.equals(DataResult.RESULT_TokenWrong)) {

                    // A rejected token sends the user to log in again, then shows the server
                    // message.
                    BaseApplication.getInstance().reLogin(context);
                    CustomToast.show(result.getMsg());
                } else {
                    CustomToast.show(result.getMsg());
                }
            }
        }
    }
}
