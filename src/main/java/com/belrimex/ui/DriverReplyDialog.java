package com.belrimex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.belrimex.vberhkuser.app.R;

/**
 * 司机接单的消息提示
 *
 */
public class DriverReplyDialog extends Dialog
{
    private TextView tv_message;

    public DriverReplyDialog(Context context)
    {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_driver_reply);
        tv_message = (TextView) findViewById(R.id.tv_reply_message);
        findViewById(R.id.btn_reply_ok).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dismiss();
            }
        });
    }

    public DriverReplyDialog setMessage(String msg)
    {
        tv_message.setText(msg);
        return this;
    }

    // 每次关闭(按钮、返回键、dismiss)都会回调
    public DriverReplyDialog setOndismissListener(DialogInterface.OnDismissListener listener)
    {
        setOnDismissListener(listener);
        return this;
    }
}
