package com.belrimex.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动到底部时通知的ScrollView, 每次到达底部只通知一次
 *
 */
public class BottomScrollView extends ScrollView
{
    private OnScrollToBottomListener onScrollToBottom;

    public interface OnScrollToBottomListener
    {
        void onScrollBottomListener(boolean isBottom);
    }

    public BottomScrollView(Context context)
    {
        super(context);
    }

    public BottomScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnScrollToBottomLintener(OnScrollToBottomListener listener)
    {
        onScrollToBottom = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollToBottom != null && getChildCount() > 0)
        {
            int bottom = getChildAt(0).getHeight() - getHeight();
            if (t >= bottom && oldt < bottom)
                onScrollToBottom.onScrollBottomListener(true);
        }
    }
}
