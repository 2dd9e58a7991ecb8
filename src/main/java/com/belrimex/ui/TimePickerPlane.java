/*
 * A pop-up for choosing an order time with three wheels: a date, an hour from 0 to 23 and a minute
 * in ten-minute steps. initData moves the shared calendar to now plus the configured lead time
 * plus ten minutes (only ten minutes if that setting is missing) and labels 31 days starting from
 * that date. The date and hour listeners rebuild the lists below them, narrowing them only on the
 * first date, and post handler messages to reload the wheels. OK writes "year-M-D H:mm" into the
 * given TextView and closes the popup. No other state is changed.
 */
package com.belrimex.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.bean.LocalData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 订单选时间
 *
 */
public class TimePickerPlane extends PopupWindow
{
    private PickerView v_date;
    private PickerView v_hour;
    private PickerView v_minite;
    private TextView tv_piccancel;
    private TextView tv_picok;
    private View mTimeView;

    /**
     * The date, hour and minute lists fill the wheels. yearList matches dateList index for index,
     * so a date's wheel position also gives its year.
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    private ArrayList<String> hourList = new ArrayList<String>();
    private ArrayList<String> miniteList = new ArrayList<String>();
    private ArrayList<Integer> yearList = new ArrayList<Integer>();

    private String date = "";
    private String hour = "";
    private String minite = "";

    /**
     * Indexed by Calendar.DAY_OF_WEEK minus one, with Sunday at 0.
     */
    private String[] week = new String[7];

    /**
     * The label of the first date entry, which the listeners and the OK button compare against to
     * find the day with the earliest-time limits.
     */
    private String dayfirst;
    private int year;

    private Calendar calendar = Calendar.getInstance();
    private TextView tv;
    private Activity context;

    /**
     * what == 1 reloads the hour wheel and what == 0 reloads the deduped minute wheel. Messages
     * run in the order they were posted.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (msg.what == 1)
            {
                v_hour.setData(hourList);
                v_hour.setSelected(hour);
            }
            if (msg.what == 0)
            {
                v_minite.setData(removeDuplicate(miniteList));
                v_minite.setSelected(minite);
            }
        }
    };

    /**
     * The wheels are built first, and week[] is filled before initData uses it for the labels.
     */
    @SuppressWarnings("deprecation")
    public TimePickerPlane(Activity context, final TextView tv)
    {
        super(context);
        this.tv = tv;
        this.context = context;
        setView(context);
        setWeek(context);
        initData();
        setListener();
        setWindow();
    }

    private void setWeek(Activity context)
    {
        week[0] = context.getResources().getString(R.string.sun);
        week[1] = context.getResources().getString(R.string.mon);
        week[2] = context.getResources().getString(R.string.tus);
        week[3] = context.getResources().getString(R.string.wed);
        week[4] = context.getResources().getString(R.string.thur);
        week[5] = context.getResources().getString(R.string.fri);
        week[6] = context.getResources().getString(R.string.sat);
    }

    @SuppressWarnings("deprecation")
    private void setWindow()
    {
        this.setContentView(mTimeView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setBackgroundDrawable(new BitmapDrawable());
    }

    private void initData()
    {
        calendar = Calendar.getInstance();

        // If the system parameters or the lead time are missing, the lead time is skipped and only
        // ten minutes are added.
        if (LocalData.getInstance().getSystemParamInfo() != null && LocalData.getInstance().getSystemParamInfo().getOrderStartSpan() != null)
        {
            String OrderStartSpan = LocalData.getInstance().getSystemParamInfo().getOrderStartSpan();
            // 获取订单可提前预约时间，默认取当前时间+10
            calendar.add(Calendar.MINUTE, Integer.parseInt(OrderStartSpan) + 10);
        }
        else
        {
            calendar.add(Calendar.MINUTE, 10);
        }

        // Each label is added before the calendar advances, so the first entry is the earliest
        // moment's own date.
        for (int i = 0; i < 31; i++)
        {
            yearList.add(calendar.get(Calendar.YEAR));
            dateList.add((calendar.get(Calendar.MONTH) + 1) + context.getResources().getString(R.string.month) + calendar.get(Calendar.DAY_OF_MONTH) + context.getResources().getString(R.string.day) + "  " + context.getResources().getString(R.string.week)
                    + week[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        dayfirst = dateList.get(0);

        // Undoes the 31 advances so that calendar again holds the earliest bookable moment, which
        // the listeners and OK read.
        calendar.add(Calendar.DAY_OF_MONTH, -31);
        // For example, an earliest moment of 14:55 plus a 30-minute lead gives 15:35. The hours
        // are then 15 to 23, and the minutes 35 to 59 dedupe to 30, 40 and 50.
        for (int i = calendar.get(Calendar.HOUR_OF_DAY); i < 24; i++)
        {
            hourList.add("" + i);
        }

        for (int j = calendar.get(Calendar.MINUTE); j < 60; j++)
        {
            // Integer division rounds each minute down to its ten, and single digits get a leading
            // zero, so minute 5 becomes "00".
            String mStar = "" + (int) Math.floor(j / 10) * 10;
            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
        }

        // The defaults are the earliest slot. The first minute is the same before and after
        // deduplication.
        year = yearList.get(0);
        date = dateList.get(0);
        hour = hourList.get(0);
        minite = miniteList.get(0);
        v_date.setData(dateList);
        v_hour.setData(hourList);
        v_minite.setData(removeDuplicate(miniteList));
        v_date.setSelected(date);
        v_hour.setSelected(hour);
        v_minite.setSelected(minite);
    }

    private void setListener()
    {
        v_date.setOnSelectListener(new PickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text, int pos)
            {
                date = text;
                year = yearList.get(pos);
                hourList.clear();
                miniteList.clear();
                // Only the first entry limits the hours and minutes. Every other day offers hours
                // 0 to 23 and all six minute slots.
                if (date.equals(dayfirst))
                {
                    for (int i = calendar.get(Calendar.HOUR_OF_DAY); i < 24; i++)
                    {
                        hourList.add("" + i);
                    }

                    // An hour kept from another day is raised to the earliest hour if it is
                    // earlier. For example, a kept "9" becomes "15".
                    if (Integer.parseInt(hour) < Integer.parseInt(hourList.get(0)))
                    {
                        hour = hourList.get(0);
                    }
                    if (hour.equals("" + calendar.get(Calendar.HOUR_OF_DAY)))
                    {
                        for (int j = calendar.get(Calendar.MINUTE); j < 60; j++)
                        {
                            String mStar = "" + (int) Math.floor(j / 10) * 10;
                            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                        }
                        if (Integer.parseInt(minite) < Integer.parseInt(miniteList.get(0)))
                        {
                            minite = miniteList.get(0);
                        }
                    }
                    else
                    {
                        for (int j = 0; j < 60; j++)
                        {

                            String mStar = "" + (int) Math.floor(j / 10) * 10;
                            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                        }
                    }
                }
                else
                {
                    for (int i = 0; i < 24; i++)
                    {
                        hourList.add("" + i);
                    }

                    for (int j = 0; j < 60; j++)
                    {
                        String mStar = "" + (int) Math.floor(j / 10) * 10;
                        miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                    }
                }
                // Hours are reloaded before minutes, and both use the lists built above.
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(0);
            }

        });

        v_hour.setOnSelectListener(new PickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text, int pos)
            {
                hour = text;
                miniteList.clear();

                // On the first date, only its earliest hour starts the minutes at the earliest
                // bookable minute.
                if (date.equals(dayfirst))
                {
                    if (hour.equals("" + calendar.get(Calendar.HOUR_OF_DAY)))
                    {
                        for (int j = calendar.get(Calendar.MINUTE); j < 60; j++)
                        {
                            String mStar = "" + (int) Math.floor(j / 10) * 10;
                            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                        }

                        // The stale minute is lifted when the earliest hour of the first day is
                        // picked; the date wheel does the same on its return to the first day.
                        if (Integer.parseInt(minite) < Integer.parseInt(miniteList.get(0)))
                        {
                            minite = miniteList.get(0);
                        }
                    }
                    else
                    {
                        for (int j = 0; j < 60; j++)
                        {
                            String mStar = "" + (int) Math.floor(j / 10) * 10;
                            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                        }
                    }
                }
                else
                {
                    for (int j = 0; j < 60; j++)
                    {
                        String mStar = "" + (int) Math.floor(j / 10) * 10;
                        miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                    }
                }
                // Only the minute wheel changes when the hour changes.
                handler.sendEmptyMessage(0);
            }
        });

        v_minite.setOnSelectListener(new PickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text, int pos)
            {
                // The minute is only stored here and is read when OK is pressed.
                minite = text;
            }
        });

    }

    private View.OnClickListener onClickListener = new View.OnClickListener()
    {

        @SuppressWarnings("deprecation")
        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.tv_picok:
                    String dateTime = "";
                    if (date.equals(dayfirst))
                    {
                        // For the first entry, month and day come from the earliest bookable moment
                        // (calendar), which can already be the next day; unpadded, e.g. "2024-3-5".
                        dateTime = year + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    else
                    {
                        // The month and day come from the label text before its first space, with
                        // the month string replaced by "-" and the day string removed, for example
                        // "2024-3-5".
                        dateTime = date.split(" ")[0];
                        dateTime = year + "-" + dateTime.replace(context.getResources().getString(R.string.month), "-").replace(context.getResources().getString(R.string.day), "");
                    }
                    // The hour is unpadded and the minute has two digits, for example "2024-3-5
                    // 9:30".
                    dateTime = dateTime + " " + hour + ":" + minite;
                    tv.setText(dateTime);
                    dismiss();
                    break;
                case R.id.tv_piccancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * The list is deduped in place, keeping the first order of each value, and then returned.
     */
    private ArrayList<String> removeDuplicate(ArrayList<String> array)
    {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(array);
        array.clear();
        array.addAll(set);
        return array;
    }

    private void setView(Activity context)
    {
        // The wheels and buttons come from the shared pop_datepicker layout, and one click
        // listener handles both buttons by view id.
        mTimeView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_datepicker, null);
        v_date = (PickerView) mTimeView.findViewById(R.id.pv_date);
        v_hour = (PickerView) mTimeView.findViewById(R.id.pv_hour);
        v_minite = (PickerView) mTimeView.findViewById(R.id.pv_minite);
        tv_piccancel = (TextView) mTimeView.findViewById(R.id.tv_piccancel);
        tv_picok = (TextView) mTimeView.findViewById(R.id.tv_picok);
        tv_piccancel.setOnClickListener(onClickListener);
        tv_picok.setOnClickListener(onClickListener);
    }
}
