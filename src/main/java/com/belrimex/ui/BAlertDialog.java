package com.belrimex.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.belrimex.vberhkuser.app.R;

/**
 * 通用提示对话框, 标题、按钮、评分条在设置之前都是隐藏的
 * 确定按钮的id是R.id.ok, 取消按钮的id是R.id.no, 回调收到的就是被点的按钮
 *
 */
public class BAlertDialog extends Dialog implements View.OnClickListener
{
    private TextView tv_title;
    private TextView tv_message;
    private RatingBar ratingbar;
    private TextView btn_ok;
    private TextView btn_no;
    private View.OnClickListener yesListener;
    private View.OnClickListener noListener;

    public BAlertDialog(Context context, boolean cancelable)
    {
        this(context, cancelable, null);
    }

    /**
     * @param view 显示在消息下面的自定义内容
     */
    public BAlertDialog(Context context, boolean cancelable, View view)
    {
        super(context, R.style.dialog_style);
        setContentView(R.layout.dialog_alert);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(cancelable);
        tv_title = (TextView) findViewById(R.id.tv_alert_title);
        tv_message = (TextView) findViewById(R.id.tv_alert_message);
        ratingbar = (RatingBar) findViewById(R.id.rb_alert);
        btn_ok = (TextView) findViewById(R.id.ok);
        btn_no = (TextView) findViewById(R.id.no);
        btn_ok.setOnClickListener(this);
        btn_no.setOnClickListener(this);
        if (view != null)
            ((ViewGroup) findViewById(R.id.ll_alert_content)).addView(view);
    }

    public BAlertDialog setTitle(String title)
    {
        tv_title.setText(title);
        tv_title.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * @param big true时用大字显示(如金额)
     */
    public BAlertDialog setMessage(String msg, boolean big)
    {
        tv_message.setText(msg);
        tv_message.setTextSize(big ? 24 : 16);
        tv_message.setVisibility(View.VISIBLE);
        return this;
    }

    /**
     * 点击后先回调listener再关闭; 显示评分条且评分还是0时不关闭
     * flag: 调用者传入, 这里没有用到
     */
    public BAlertDialog setYesButton(String text, View.OnClickListener listener, boolean flag)
    {
        btn_ok.setText(text);
        btn_ok.setVisibility(View.VISIBLE);
        yesListener = listener;
        return this;
    }

    /**
     * 点击后先回调listener, 然后总是关闭
     */
    public BAlertDialog setNoButton(String text, View.OnClickListener listener)
    {
        btn_no.setText(text);
        btn_no.setVisibility(View.VISIBLE);
        noListener = listener;
        return this;
    }

    public BAlertDialog setRatingbar()
    {
        ratingbar.setVisibility(View.VISIBLE);
        return this;
    }

    public RatingBar getRatingbar()
    {
        return ratingbar;
    }

    // 每次关闭(按钮、返回键、dismiss)都会回调
    public BAlertDialog setOndismissListener(DialogInterface.OnDismissListener listener)
    {
        setOnDismissListener(listener);
        return this;
    }

    @Override
    public void onClick(View v)
    {
        if (v == btn_ok)
        {
            if (yesListener != null)
                yesListener.onClick(v);
            if (ratingbar.getVisibility() == View.VISIBLE && ratingbar.getRating() == 0)
                return;
        }
        else if (noListener != null)
        {
            noListener.onClick(v);
        }
        dismiss();
    }
}
