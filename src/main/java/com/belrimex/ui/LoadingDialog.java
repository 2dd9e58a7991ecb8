package com.belrimex.ui;

import android.app.Dialog;
import android.content.Context;

import com.belrimex.vberhkuser.app.R;

/**
 * 加载中对话框
 *
 */
public class LoadingDialog extends Dialog
{
    public LoadingDialog(Context context)
    {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_loading);
        setCanceledOnTouchOutside(false);
    }
}
