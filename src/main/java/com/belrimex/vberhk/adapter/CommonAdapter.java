package com.belrimex.vberhk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用Adapter, 子类只需实现convert
 * 注意: 子类(匿名类)在convert里直接调用外部Activity的成员, 所以这里的成员名都带m前缀, 避免遮蔽
 *
 */
public abstract class CommonAdapter<T> extends BaseAdapter
{
    private Context mContext;
    private List<T> mItems;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> data, int itemLayoutId)
    {
        mContext = context;
        mItems = copy(data);
        mItemLayoutId = itemLayoutId;
    }

    // 保存一份副本, 调用者清空或改写自己的列表不影响正在显示的数据
    private List<T> copy(List<T> data)
    {
        return data == null ? new ArrayList<T>() : new ArrayList<T>(data);
    }

    @Override
    public int getCount()
    {
        return mItems.size();
    }

    @Override
    public T getItem(int position)
    {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(holder, getItem(position));
        return holder.getConvertView();
    }

    public abstract void convert(ViewHolder helper, T item);

    /**
     * 替换数据并刷新
     */
    public void onDateChange(List<T> data)
    {
        mItems = copy(data);
        notifyDataSetChanged();
    }
}
