/*
 * Shows the deposit payment layout under a title bar; it reads no intent extras and sets no
 * activity result.
 */
package com.belrimex.vberhkuser.app.pay;

import android.os.Bundle;

import com.belrimex.base.BaseActivity;
import com.belrimex.vberhkuser.app.R;

public class DepositPayActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_pay);

        setView();
    }


    private void setView() {
        // Passes no click listener for the back control, unlike the other pay screens, which pass
        // this activity.
        setBack(null);
        setTitle(getResources().getString(R.string.deposit_pay));

    }
}
