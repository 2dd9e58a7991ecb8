package com.belrimex.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖直滚动的字符串选择器, 一屏显示5项, 中间一项为选中项
 * setData保存一份副本, onSelect的pos就是调用者列表里的下标
 *
 */
public class PickerView extends View
{
    private static final int SHOW_COUNT = 5;
    private static final int TEXT_COLOR = 0x333333;

    private List<String> mDataList = new ArrayList<String>();
    private int mCurrentSelected;
    /** 手指拖动的偏移, 保持在半项以内 */
    private float mMoveLen;
    private float mLastDownY;
    private int mDownSelected;
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnSelectListener mSelectListener;

    public interface OnSelectListener
    {
        void onSelect(String text, int pos);
    }

    public PickerView(Context context)
    {
        this(context, null);
    }

    public PickerView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectListener(OnSelectListener listener)
    {
        mSelectListener = listener;
    }

    public void setData(List<String> datas)
    {
        mDataList = new ArrayList<String>(datas);
        mCurrentSelected = 0;
        mMoveLen = 0;
        invalidate();
    }

    /**
     * 选中和text相同的一项, 没有则不变
     */
    public void setSelected(String text)
    {
        int index = mDataList.indexOf(text);
        if (index >= 0)
        {
            mCurrentSelected = index;
            mMoveLen = 0;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        float itemHeight = (float) getHeight() / SHOW_COUNT;
        float center = getHeight() / 2f;
        for (int i = 0; i < mDataList.size(); i++)
        {
            float y = center + (i - mCurrentSelected) * itemHeight + mMoveLen;
            if (y < -itemHeight || y > getHeight() + itemHeight)
                continue;
            // 离中间越远字越小越淡
            float scale = Math.max(0, 1 - Math.abs(y - center) / center);
            String text = mDataList.get(i);
            mPaint.setTextSize(itemHeight * (0.35f + 0.25f * scale));
            float width = mPaint.measureText(text);
            if (width > getWidth())
                mPaint.setTextSize(mPaint.getTextSize() * getWidth() / width);
            mPaint.setColor(TEXT_COLOR | ((int) (80 + 175 * scale) << 24));
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(text, getWidth() / 2f, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (mDataList.isEmpty())
            return true;
        float itemHeight = (float) getHeight() / SHOW_COUNT;
        switch (event.getActionMasked())
        {
            case MotionEvent.ACTION_DOWN:
                getParent().requestDisallowInterceptTouchEvent(true);
                mLastDownY = event.getY();
                mDownSelected = mCurrentSelected;
                break;
            case MotionEvent.ACTION_MOVE:
                mMoveLen += event.getY() - mLastDownY;
                mLastDownY = event.getY();
                // 超过半项就换选中项, 两端不能再拖
                while (mMoveLen > itemHeight / 2 && mCurrentSelected > 0)
                {
                    mCurrentSelected--;
                    mMoveLen -= itemHeight;
                }
                while (mMoveLen < -itemHeight / 2 && mCurrentSelected < mDataList.size() - 1)
                {
                    mCurrentSelected++;
                    mMoveLen += itemHeight;
                }
                if ((mCurrentSelected == 0 && mMoveLen > 0) || (mCurrentSelected == mDataList.size() - 1 && mMoveLen < 0))
                    mMoveLen = 0;
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mMoveLen = 0;
                invalidate();
                if (mCurrentSelected != mDownSelected && mSelectListener != null)
                    mSelectListener.onSelect(mDataList.get(mCurrentSelected), mCurrentSelected);
                break;
        }
        return true;
    }
}
