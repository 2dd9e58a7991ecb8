/*
 * Shows the amount passed in the money extra and, like the main pay screen, intercepts both the
 * title-bar back control and the system back key with a confirmation dialog. The dialog's yes
 * button reports to onClick, where a view with id ok sets result 1 and finishes the activity. This
 * screen has no price-instruction link.
 */
package com.belrimex.vberhkuser.app.pay;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.BAlertDialog;
import com.belrimex.vberhkuser.app.R;

public class PayAddActivity extends BaseActivity implements View.OnClickListener {
    private Intent intent;
    private TextView tv_pay_add;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_add);
        setView();
    }

    private void setView() {
        setBack(this);
        setTitle(getResources().getString(R.string.payadd));

        tv_pay_add = (TextView) findViewById(R.id.tv_pay_add);

        // An absent money extra makes getStringExtra return null.
        tv_pay_add.setText(getIntent().getStringExtra("money"));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.titlebar_back:
                showDialog();
                break;
            case R.id.ok:
                // Sets the same result code 1 that the main pay screen uses.
                setResult(1);
                finish();
                break;
        }
    }

    private void showDialog() {
        // The yes button reports to this activity's onClick, while the no button gets a null
        // listener.
        new BAlertDialog(PayAddActivity.this, false).setMessage(getResources().getString(R.string.notpay), false).setYesButton(getResources().getString(R.string.ok), this, false).setNoButton(getResources().getString(R.string.cancel), null).show();
    }

    @Override
    public void onBackPressed() {
        // Not calling super stops the system back key from finishing the activity and sends it
        // through the same confirmation dialog.
        showDialog();
    }
}
