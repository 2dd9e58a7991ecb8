/*
 * A pop-up for choosing the start or end time of a day-hire order with three wheels: a date, an
 * hour and a minute in ten-minute steps. initData sets the shared calendar to the earliest
 * bookable moment and fills the wheels. Each date or hour selection rebuilds the lists below it
 * and posts a message to the handler, which reloads the wheel. OK writes "year-M-D H:mm" into the
 * target TextView and passes it to OrderBDayHireActivity as the start or end time. Once both times
 * exist, CaculateHour checks the four-hour minimum and sets the hour count. The constructor's call
 * order matters because later steps read the views, the week names and the lists built by earlier
 * steps.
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
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belrimex.vberhkuser.app.R;
import com.belrimex.vberhkuser.app.order.OrderBDayHireActivity;
import com.belrimex.vberhkuser.bean.LocalData;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * 日租订单选时间
 *
 */
public class TimePickerDayHire extends PopupWindow
{
    private PickerView v_date;
    private PickerView v_hour;
    private PickerView v_minite;
    private TextView tv_piccancel;
    private TextView tv_picok;
    private View mTimeView;

    /**
     * Hold the wheel contents. The hour list holds unpadded strings such as "9", and the minute
     * list holds two-digit strings such as "00" or "30".
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    private ArrayList<String> hourList = new ArrayList<String>();
    private ArrayList<String> miniteList = new ArrayList<String>();
    /**
     * Has the same index as dateList, so the wheel position of a date gives that date's year even
     * when the 32 days cross a new year.
     */
    private ArrayList<Integer> yearList = new ArrayList<Integer>();

    /**
     * Current wheel selections, updated by the select listeners and read by the OK button.
     */
    private String date = "";
    private String hour = "";
    private String minite = "";

    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
     */
    private String[] week = new String[7];

    private int year;

    /**
     * After initData, holds the earliest bookable moment.
     */
    private Calendar calendar = Calendar.getInstance();
    private TextView tv;
    private Activity context;

    /**
     * Created on the constructing thread, so wheel reloads run there in posting order. what == 1
     * reloads hours and what == 0 reloads minutes.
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
                // removeDuplicate collapses the per-minute entries into one per ten-minute slot
                // and modifies miniteList in place.
                v_minite.setData(removeDuplicate(miniteList));
                v_minite.setSelected(minite);
            }
        }
    };

    /**
     * setView must run first because the later steps use the wheels, and setWeek must run before
     * initData because the date labels read week[].
     */
    @SuppressWarnings("deprecation")
    public TimePickerDayHire(Activity context, final TextView tv)
    {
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

    private void setListener()
    {
        // A date change rebuilds both lists from scratch, narrowing them only when the first entry
        // ("today") is chosen.
        v_date.setOnSelectListener(new PickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text, int pos)
            {
                date = text;
                // pos indexes dateList, and therefore yearList at the same position.
                year = yearList.get(pos);
                hourList.clear();
                miniteList.clear();
                // 判断选中时间是否可选
                if (date.equals(context.getResources().getString(R.string.today)))
                {
                    // 选中天为当前天则显示所有剩余小时
                    for (int i = calendar.get(Calendar.HOUR_OF_DAY); i <= 24; i++)
                    {
                        hourList.add("" + i);
                    }

                    // Keeps the earlier hour selection when it is still bookable. For example,
                    // with the earliest moment at 15:35, a hour of "9" kept from another day
                    // becomes "15".
                    if (Integer.parseInt(hour) < Integer.parseInt(hourList.get(0)))
                    {
                        hour = hourList.get(0);
                    }
                    // 如果选中小时为当前小时则显示所有剩余分钟数
                    if (hour.equals("" + calendar.get(Calendar.HOUR_OF_DAY)))
                    {
                        for (int j = calendar.get(Calendar.MINUTE); j < 60; j++)
                        {
                            // j / 10 is integer division, so minutes 35..39 give "30" and 0..9
                            // give "0", which is then padded to "00".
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
                        // Any later hour offers the full six slots 00 to 50.
                        for (int j = 0; j < 60; j++)
                        {

                            String mStar = "" + (int) Math.floor(j / 10) * 10;
                            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                        }
                    }
                }
                else
                {
                    // 非当天则可选小时全天有效
                    for (int i = 1; i <= 24; i++)
                    {
                        // Other days offer hours 1 to 24.
                        hourList.add("" + i);
                    }

                    for (int j = 0; j < 60; j++)
                    {
                        String mStar = "" + (int) Math.floor(j / 10) * 10;
                        miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                    }
                }
                // Hours are reloaded before minutes, and both use the values this method has just
                // set.
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(0);
            }

        });

        // A change of hour rebuilds only the minutes. The current hour of the first entry starts
        // at the earliest bookable minute, and every other hour starts at 00.
        v_hour.setOnSelectListener(new PickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text, int pos)
            {
                hour = text;
                miniteList.clear();

                if (date.equals(context.getResources().getString(R.string.today)))
                {
                    if (hour.equals("" + calendar.get(Calendar.HOUR_OF_DAY)))
                    {
                        for (int j = calendar.get(Calendar.MINUTE); j < 60; j++)
                        {
                            String mStar = "" + (int) Math.floor(j / 10) * 10;
                            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
                        }

                        // This lifts a stale minute below the earliest slot when the current hour
                        // is picked on the first day; the date wheel does the same on its return.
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
                // The minute wheel reloads through the handler, as in the date listener.
                handler.sendEmptyMessage(0);
            }
        });

        v_minite.setOnSelectListener(new PickerView.OnSelectListener()
        {

            @Override
            public void onSelect(String text, int pos)
            {
                // The value is only stored here, and nothing else depends on it until OK is
                // pressed.
                minite = text;
            }
        });

    }

    @SuppressWarnings("deprecation")
    private void initData()
    {
        calendar = Calendar.getInstance();
        // The span is parsed as whole minutes. Integer.parseInt throws NumberFormatException if
        // the value is not a plain integer.
        String OrderStartSpan = LocalData.getInstance().getSystemParamInfo().getOrderStartSpan();
        // 当前时间加订单可提前预约时间再加10分钟
        calendar.add(Calendar.MINUTE, Integer.parseInt(OrderStartSpan) + 10);
        // 展示今天及之后31天的日期
        dateList.add(context.getResources().getString(R.string.today));
        // 年份列表与日期列表一一对应
        yearList.add(calendar.get(Calendar.YEAR));
        // Each pass advances one day first, so these 31 labels follow the earliest moment's own
        // date, which the "today" entry stands for.
        for (int i = 0; i < 31; i++)
        {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            yearList.add(calendar.get(Calendar.YEAR));
            // Labels read "<M><month><D><day>  <week><weekday>". The OK button later keeps
            // everything before the first space.
            dateList.add((calendar.get(Calendar.MONTH) + 1) + context.getResources().getString(R.string.month) + calendar.get(Calendar.DAY_OF_MONTH) + context.getResources().getString(R.string.day) + "  " + context.getResources().getString(R.string.week)
                    + week[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
        }
        // 如系统时间为3号15点30分
        // 24小时制模式设备可选的当天小时为15-24点
        // Back to the earliest bookable moment, whose date the first entry stands for.
        calendar.add(Calendar.DAY_OF_MONTH, -31);
        // The wheels read only HOUR_OF_DAY and MINUTE from here on, the OK button also the date.
        // For example, 14:55 with a 30-minute span gives 15:35, so hours run 15..24
        // and minutes 35..59, which dedupe to 30, 40, 50.
        for (int i = calendar.get(Calendar.HOUR_OF_DAY); i <= 24; i++)
        {
            hourList.add("" + i);
        }
        // 默认选中的小时位当天system小时
        // 可选分钟数按十分钟取整
        for (int j = calendar.get(Calendar.MINUTE); j < 60; j++)
        {
            String mStar = "" + (int) Math.floor(j / 10) * 10;
            miniteList.add(mStar.length() > 1 ? mStar : "0" + mStar);
        }

        // The defaults are the earliest slot. miniteList still has duplicates here, but its first
        // element equals the first deduped slot.
        year = yearList.get(0);
        date = dateList.get(0);
        hour = hourList.get(0);
        minite = miniteList.get(0);
        // Each wheel gets its data before setSelected, so the value being selected exists in the
        // wheel.
        v_date.setData(dateList);
        v_hour.setData(hourList);
        v_minite.setData(removeDuplicate(miniteList));
        v_date.setSelected(date);
        v_hour.setSelected(hour);
        v_minite.setSelected(minite);
    }

    private void setView(Activity context)
    {
        // The date, hour and minute wheels and the two buttons come from the pop_datepicker
        // layout.
        mTimeView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_datepicker, null);
        v_date = (PickerView) mTimeView.findViewById(R.id.pv_date);
        v_hour = (PickerView) mTimeView.findViewById(R.id.pv_hour);
        v_minite = (PickerView) mTimeView.findViewById(R.id.pv_minite);
        tv_piccancel = (TextView) mTimeView.findViewById(R.id.tv_piccancel);
        tv_picok = (TextView) mTimeView.findViewById(R.id.tv_picok);
        // One listener handles both buttons and tells them apart by view id.
        tv_piccancel.setOnClickListener(onClickListener);
        tv_picok.setOnClickListener(onClickListener);
    }

    @SuppressWarnings("deprecation")
    private void setWindow()
    {
        this.setContentView(mTimeView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        // The popup takes focus and gets a plain background drawable, so it behaves as a normal
        // dismissable window.
        this.setBackgroundDrawable(new BitmapDrawable());
        this.setOnDismissListener(new OnDismissListener()
        {

            @Override
            public void onDismiss()
            {
                // Resets the host window to full opacity when the popup closes, which undoes any
                // dimming done while it was shown.
                WindowManager.LayoutParams lp = context.getWindow().getAttributes();
                lp.alpha = 1.0f;
                context.getWindow().setAttributes(lp);
            }
        });
    }

    /**
     * month is zero-based. Setting day 1 of month and stepping back one day gives the last day of
     * the month before it, so getMaxDay(2024, 2) gives 29, the length of February.
     */
    @SuppressWarnings("deprecation")
    public int getMaxDay(int year, int month)
    {
        Calendar c = Calendar.getInstance();
        c.set(year, month, 1);
        c.add(Calendar.DAY_OF_YEAR, -1);

        return c.get(Calendar.DAY_OF_MONTH);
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
                    if (date.equals(context.getResources().getString(R.string.today)))
                    {
                        // The first entry takes month and day from the earliest bookable moment
                        // (calendar), which can already be the next day, and the year from
                        // yearList. The result is unpadded, e.g. "2024-3-5".
                        dateTime = year + "-" + (calendar.get(Calendar.MONTH) + 1) + "-" + calendar.get(Calendar.DAY_OF_MONTH);
                    }
                    else
                    {
                        // With a label of "3<month>5<day>  <week>…", the first token becomes
                        // "3-5", and the year in front of it gives "2024-3-5". This requires the
                        // month and day strings to contain no space.
                        dateTime = date.split(" ")[0];
                        dateTime = year + "-" + dateTime.replace(context.getResources().getString(R.string.month), "-").replace(context.getResources().getString(R.string.day), "");
                    }
                    // The hour is unpadded and the minute has two digits, for example "2024-3-5
                    // 9:30".
                    dateTime = dateTime + " " + hour + ":" + minite;
                    tv.setText(dateTime);
                    // The target TextView's id decides whether this is the start time or the end
                    // time. The context must be an OrderBDayHireActivity for the casts to work.
                    if (tv.getId() == R.id.tv_day_starttime)
                    {
                        ((OrderBDayHireActivity) context).setStartTime(dateTime);
                        if (((OrderBDayHireActivity) context).getEndTime() != null)
                        {
                            // The last argument tells CaculateHour which time to clear if the span
                            // is too short: 0 for start, 1 for end.
                            CaculateHour(dateTime, ((OrderBDayHireActivity) context).getEndTime(), 0);
                        }
                    }
                    else
                    {
                        ((OrderBDayHireActivity) context).setEndTime(dateTime);
                        if (((OrderBDayHireActivity) context).getStartTime() != null)
                        {
                            CaculateHour(((OrderBDayHireActivity) context).getStartTime(), dateTime, 1);
                        }
                    }
                    dismiss();
                    break;
                case R.id.tv_piccancel:
                    dismiss();
                    break;
            }
        }
    };

    /**
     * Both strings are parsed with SimpleDateFormat, which is lenient by default and so accepts
     * unpadded months, days and hours.
     */
    protected void CaculateHour(String begin, String end, int i)
    {
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date d1;
        try
        {
            d1 = df.parse(begin);
            Date d2 = df.parse(end);
            long diff = d2.getTime() - d1.getTime();// 差值为毫秒
            // Means diff ≥ 4 hours. An accepted span is rounded up to whole hours, so 4 h 30 min
            // gives ceil(4.5) = 5, and then the activity's getPrice is called.
            if (diff > (4 * 60 * 60 * 1000 - 1))// 四小时起租
            {
                ((OrderBDayHireActivity) context).setTotalTime((int) Math.ceil(diff / 3600000.0));
                ((OrderBDayHireActivity) context).getPrice();
            }
            else
            {
                // A span that is too short is rejected: a toast is shown, the hour count is reset
                // to 0 and this picker's text is cleared.
                CustomToast.show(context.getResources().getString(R.string.time_wrong) + 4 + context.getResources().getString(R.string.time_wrong2));
                ((OrderBDayHireActivity) context).setTotalTime(0);
                tv.setText("");
                // Only the time that was just chosen is cleared. The other time is kept.
                switch (i)
                {
                    case 0:
                        ((OrderBDayHireActivity) context).setStartTime(null);
                        break;
                    case 1:
                        ((OrderBDayHireActivity) context).setEndTime(null);
                        break;
                }

            }

        } catch (ParseException e)
        {
            // On a parse failure, the stack trace is printed and the activity's state is left
            // unchanged.
            e.printStackTrace();
        }

    }

    /**
     * A LinkedHashSet keeps the first position of each value, so "30,30,…,40,…,50" becomes
     * "30,40,50". The given list is cleared, refilled with these values and returned.
     */
    private ArrayList<String> removeDuplicate(ArrayList<String> array)
    {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(array);
        array.clear();
        array.addAll(set);
        return array;
    }
}
