/*
 * Displays three amounts handed over by the launching screen and guards leaving it: the title-bar
 * back control and the system back key both open a confirmation dialog instead of closing. The
 * dialog's yes button and the title bar's right text both report to onClick. There, the right text
 * opens a web page with the price instructions, and a view with id ok sets result 1 and finishes
 * the activity.
 */
package com.belrimex.vberhkuser.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.util.ScreenUtils;
import com.belrimex.util.net.SoapHttpUtils;
import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.WebActivity;

/**支付
 */
public class PayActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Only used for the price-instruction launch in onClick.
     */
    private Intent intent;
    private TextView tv_pay_totalmoney, tv_pay_alreadyusebill, tv_pay_atlast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);
        setView();

    }



    private void setView() {
        setBack(this);
        setTitle(getResources().getString(R.string.pay));
        setRight(getResources().getString(R.string.price_instruction), this);
        // Shrinks the right title text to size 14 and pads it with dip2px of 20 on the left and of
        // 4 on the right, with no top or bottom padding.
        titlebar_right.setTextSize(14);
        titlebar_right.setPadding(ScreenUtils.dip2px(PayActivity.this, 20), 0, ScreenUtils.dip2px(PayActivity.this, 4), 0);


        tv_pay_totalmoney = (TextView) findViewById(R.id.tv_pay_totalmoney);
        tv_pay_alreadyusebill = (TextView)findViewById(R.id.tv_pay_alreadyusebill);
        tv_pay_atlast = (TextView)findViewById(R.id.tv_pay_atlast);

        // The extras total, bill and money are shown exactly as passed, with no formatting; an
        // absent extra makes getStringExtra return null.
        tv_pay_totalmoney.setText(getIntent().getStringExtra("total"));
        tv_pay_alreadyusebill.setText(getIntent().getStringExtra("bill"));
        tv_pay_atlast.setText(getIntent().getStringExtra("money"));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                // Back does not finish the activity directly; the user has to confirm in the
                // dialog first.
                showDialog();
                break;
            case R.id.titlebar_right:
                intent = new Intent(PayActivity.this, WebActivity.class);
                intent.putExtra("title", getResources().getString(R.string.price_instruction));
                // WebActivity receives the page title and the price URL under the keys title and
                // url.
                intent.putExtra("url", SoapHttpUtils.price_url);
                startActivity(intent);
                break;
            case R.id.ok:
                // Result code 1 is the only result this screen sets.
                setResult(1);
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    private void showDialog() {
        // The yes button reports to this activity's onClick, while the no button gets a null
        // listener.
        new BAlertDialog(PayActivity.this, false).setMessage(getResources().getString(R.string.notpay), false).setYesButton(getResources().getString(R.string.ok), this, false).setNoButton(getResources().getString(R.string.cancel), null).show();
    }

    @Override
    public void onBackPressed() {
        // Not calling super keeps the system back key from finishing the activity and routes it
        // through the same confirmation dialog.
        showDialog();
    }

}
