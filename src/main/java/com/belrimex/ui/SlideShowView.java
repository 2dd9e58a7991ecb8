package com.belrimex.ui;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告轮播, 图片用ImageLoader加载, Handler定时切换到下一张, 下面有圆点指示
 *
 */
public class SlideShowView extends FrameLayout
{
    private static final int TIME_INTERVAL = 4000;

    private List<ImageView> imageViews = new ArrayList<ImageView>();
    private List<View> dotViews = new ArrayList<View>();
    private int currentItem;
    private Handler handler = new Handler();

    private Runnable slideRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            showItem((currentItem + 1) % imageViews.size());
            handler.postDelayed(this, TIME_INTERVAL);
        }
    };

    public interface OnImageClickListener
    {
        void onClick(View v, int position);
    }

    public SlideShowView(Context context)
    {
        super(context);
    }

    public SlideShowView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * 设置图片地址并开始轮播, position是imageUrls里的下标
     */
    public void initAndSetImagesUrl(String[] imageUrls, final OnImageClickListener listener)
    {
        handler.removeCallbacks(slideRunnable);
        removeAllViews();
        imageViews.clear();
        dotViews.clear();
        int dotSize = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout ll_dots = new LinearLayout(getContext());
        for (int i = 0; i < imageUrls.length; i++)
        {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    listener.onClick(v, position);
                }
            });
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageLoader.getInstance().displayImage(imageUrls[i], imageView);
            imageViews.add(imageView);

            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dotSize, dotSize);
            lp.setMargins(dotSize / 2, 0, dotSize / 2, dotSize);
            ll_dots.addView(dot, lp);
            dotViews.add(dot);
        }
        addView(ll_dots, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        showItem(0);
        if (imageViews.size() > 1)
            handler.postDelayed(slideRunnable, TIME_INTERVAL);
    }

    private void showItem(int item)
    {
        currentItem = item;
        for (int i = 0; i < imageViews.size(); i++)
        {
            imageViews.get(i).setVisibility(i == item ? View.VISIBLE : View.INVISIBLE);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == item ? 0xffffffff : 0x88ffffff);
            dotViews.get(i).setBackground(dot);
        }
    }

    @Override
    protected void onDetachedFromWindow()
    {
        handler.removeCallbacks(slideRunnable);
        super.onDetachedFromWindow();
    }
}
