package com.belrimex.ui;

import android.widget.Toast;

import com.belrimex.base.BaseApplication;

/**
 * 不需要Context的Toast, 复用同一个实例, 新消息直接替换旧消息
 *
 */
public class CustomToast
{
    private static Toast toast;

    public static void show(String msg)
    {
        // 服务器返回的msg可能为null, 新版系统的Toast不接受null文字
        if (msg == null)
            msg = "";
        if (toast == null)
            toast = Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT);
        else
            toast.setText(msg);
        toast.show();
    }
}
