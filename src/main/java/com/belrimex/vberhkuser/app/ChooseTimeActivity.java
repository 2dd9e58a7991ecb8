/*
 * Lets the user pick a start and an end moment for an order, each with three pickers (day, hour,
 * ten-minute slot), and returns both as "year-month-day hour:minute" strings plus the span in
 * seconds. Setup runs in a fixed order: setView finds the pickers and moves two Calendars forward
 * to the earliest allowed start and end, setWeek fills the weekday names, initData fills the
 * picker lists from those Calendars, and setListener wires up the selections. Each date or hour
 * selection rebuilds the dependent lists and posts messages to a Handler that reloads the hour and
 * minute pickers. onClick builds the strings and finishes with result code 200 only when
 * caculateHour finds the span long enough.
 */
package com.belrimex.vberhkuser.app;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.belrimex.base.BaseActivity;
import com.belrimex.ui.CustomToast;
import com.belrimex.ui.PickerView;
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
 * @ClassName: ChooseTimeActivity
 * @Description: 时间选择Activity
 */
public class ChooseTimeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Start-time pickers; each field with the suffix 2 mirrors one of these for the end time, with
     * its own lists, Calendar and Handler.
     */
    private PickerView v_date, v_hour, v_minite;
    private PickerView v_date2, v_hour2, v_minite2;

    /**
     * Label of the earliest day in each date list; when the selected label equals it, hour and
     * minute choices must not go below the matching Calendar's time.
     */
    private String dayfirst, dayfirst2;


    private String startTime = "";
    private String endTime = "";

    /**
     * Picker contents as strings; the select listeners clear and refill the hour and minute lists
     * in place and then hand them to the pickers again.
     */
    private ArrayList<String> dateList = new ArrayList<String>();
    private ArrayList<String> hourList = new ArrayList<String>();
    private ArrayList<String> miniteList = new ArrayList<String>();

    private ArrayList<String> dateList2 = new ArrayList<String>();
    private ArrayList<String> hourList2 = new ArrayList<String>();
    private ArrayList<String> miniteList2 = new ArrayList<String>();

    /**
     * Year of each date label, index for index with the date list, because the labels carry only
     * month and day and a 31-day range can cross into the next year.
     */
    private ArrayList<Integer> yearList = new ArrayList<Integer>();
    private ArrayList<Integer> yearList2 = new ArrayList<Integer>();

    private int year, year2;
    /**
     * Current selections that onClick turns into the result strings; they start empty and initData
     * sets them from the first list entries.
     */
    private String date = "", hour = "", minite = "";
    private String date2 = "", hour2 = "", minite2 = "";

    /**
     * Weekday names indexed by Calendar.DAY_OF_WEEK minus one, so index 0 is Sunday.
     */
    private String[] week = new String[7];


    /**
     * Earliest allowed start; after setView it changes only during the 31-day walk in initData,
     * which is undone at the end of that walk.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * Earliest allowed end, which is the earliest start plus the minimum rent length in hours.
     */
    private Calendar calendar2 = Calendar.getInstance();

    /**
     * Minimum rent length in hours, kept as a string and parsed for the span check and the error
     * toast; it stays 4 unless the system parameters supply a value.
     */
    private String OrderRentlong = "4";
    private String OrderStartSpan;
    /**
     * Span in seconds from the last passing caculateHour call, sent back as the "second" extra.
     */
    private int second;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_time);
        setView();
        setWeek();
        initData();
        setListener();
    }

    private void setView() {
        setBack(null);
        setTitle(getResources().getString(R.string.choose_time));
        // Ripple drawables need API 21 or later, so older devices keep the layout's background.
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.btn_choosetime).setBackgroundResource(R.drawable.ripple_custom_button);
        }
        v_date = (PickerView) findViewById(R.id.pv_date);
        v_hour = (PickerView) findViewById(R.id.pv_hour);
        v_minite = (PickerView) findViewById(R.id.pv_minite);

        v_date2 = (PickerView) findViewById(R.id.pv_date2);
        v_hour2 = (PickerView) findViewById(R.id.pv_hour2);
        v_minite2 = (PickerView) findViewById(R.id.pv_minite2);



        findViewById(R.id.btn_choosetime).setOnClickListener(this);
        if (Integer.parseInt(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            findViewById(R.id.btn_choosetime).setBackgroundResource(R.drawable.ripple_custom_button);
        }

        // 系统发单参数
        if (LocalData.getInstance().getSystemParamInfo() != null && LocalData.getInstance().getSystemParamInfo().getOrderStartSpan() != null) {
            // Both Calendars move ahead by the start span plus 10 minutes; a span of 30 puts the
            // earliest start 40 minutes from now, and a rent length of 4 then puts the earliest
            // end 4 h 40 min from now.
            OrderStartSpan = LocalData.getInstance().getSystemParamInfo().getOrderStartSpan();
            OrderRentlong = LocalData.getInstance().getSystemParamInfo().getOrderRentlong();
            calendar.add(Calendar.MINUTE, Integer.parseInt(OrderStartSpan) + 10);
            calendar2.add(Calendar.MINUTE, Integer.parseInt(OrderStartSpan) + 10);

            calendar2.add(Calendar.HOUR_OF_DAY, Integer.parseInt(OrderRentlong));
        } else {
            // Without system parameters the earliest start is 10 minutes from now and the earliest
            // end is 4 hours after that.
            calendar.add(Calendar.MINUTE, 10);
            calendar2.add(Calendar.MINUTE, 10);


            calendar2.add(Calendar.HOUR_OF_DAY, 4);
        }
    }

    private void setWeek() {
        week[0] = getResources().getString(R.string.sun);
        week[1] = getResources().getString(R.string.mon);
        week[2] = getResources().getString(R.string.tus);
        week[3] = getResources().getString(R.string.wed);
        week[4] = getResources().getString(R.string.thur);
        week[5] = getResources().getString(R.string.fri);
        week[6] = getResources().getString(R.string.sat);
    }

    private void initData() {


        // Builds 31 consecutive day labels starting at the earliest start day and records each
        // label's year alongside; every pass moves calendar itself forward one day.
        for (int i = 0; i < 31; i++) {
            yearList.add(calendar.get(Calendar.YEAR));
            dateList.add(calendar.get(Calendar.MONTH) + 1 + getResources().getString(R.string.month) + calendar.get(Calendar.DATE)
                    + getResources().getString(R.string.day) + "  " + getResources().getString(R.string.week)
                    + week[calendar.get(Calendar.DAY_OF_WEEK) - 1]);
            calendar.add(Calendar.DATE, 1);
        }
        dayfirst = dateList.get(0);
        // Steps back over the 31 days walked above, so calendar again holds the earliest start
        // that the hour and minute limits and the listeners read.
        calendar.add(Calendar.DAY_OF_MONTH, -31);


        // The first day is selected at start, so hours run from the earliest start hour to 23.
        for (int i = calendar.get(Calendar.HOUR_OF_DAY); i < 24; i++) {
            hourList.add("" + i);
        }

        // i / 10 is integer division, so each minute maps to its ten-minute slot and 0 is padded
        // to "00"; from minute 37 this gives 23 entries of 30, 40 and 50, which removeDuplicate
        // reduces to 30, 40, 50.
        for (int i = calendar.get(Calendar.MINUTE); i < 60; i++) {

            String temp = "" + (int) Math.floor(i / 10) * 10;
            miniteList.add(temp.length() <= 1 ? "0" + temp : temp);

        }

        // Each default is the first list entry, the earliest allowed slot, so pressing the button
        // without scrolling submits it.
        year = yearList.get(0);
        date = dateList.get(0);
        hour = hourList.get(0);
        minite = miniteList.get(0);
        v_date.setData(dateList);
        v_hour.setData(hourList);
        // removeDuplicate rewrites miniteList itself, so after this call the field holds only
        // distinct slots.
        v_minite.setData(removeDuplicate(miniteList));
        v_date.setSelected(date);
        v_hour.setSelected(hour);
        v_minite.setSelected(minite);


        // Same construction for the end pickers, driven by calendar2.
        for (int i = 0; i < 31; i++) {
            yearList2.add(calendar2.get(Calendar.YEAR));
            dateList2.add(calendar2.get(Calendar.MONTH) + 1 + getResources().getString(R.string.month) + calendar2.get(Calendar.DATE)
                    + getResources().getString(R.string.day) + "  " + getResources().getString(R.string.week)
                    + week[calendar2.get(Calendar.DAY_OF_WEEK) - 1]);
            calendar2.add(Calendar.DATE, 1);
        }
        dayfirst2 = dateList2.get(0);
        calendar2.add(Calendar.DAY_OF_MONTH, -31);


        for (int i = calendar2.get(Calendar.HOUR_OF_DAY); i < 24; i++) {
            hourList2.add("" + i);
        }

        for (int i = calendar2.get(Calendar.MINUTE); i < 60; i++) {

            String temp = "" + (int) Math.floor(i / 10) * 10;
            miniteList2.add(temp.length() <= 1 ? "0" + temp : temp);

        }

        year2 = yearList2.get(0);
        date2 = dateList2.get(0);
        hour2 = hourList2.get(0);
        minite2 = miniteList2.get(0);
        v_date2.setData(dateList2);
        v_hour2.setData(hourList2);
        v_minite2.setData(removeDuplicate(miniteList2));
        v_date2.setSelected(date2);
        v_hour2.setSelected(hour2);
        v_minite2.setSelected(minite2);

    }

    private void setListener() {
        v_date.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // The year comes from the parallel list by position, because the label has none.
                date = text;
                year = yearList.get(pos);
                hourList.clear();
                miniteList.clear();
                // On the earliest day the hour list starts at the limit hour, and a previously
                // chosen hour below it is raised to that hour so the picker can still select it.
                if (date.equals(dayfirst)) {
                    for (int i = calendar.get(Calendar.HOUR_OF_DAY); i < 24; i++) {
                        hourList.add("" + i);
                    }

                    if (Integer.parseInt(hour) < Integer.parseInt(hourList.get(0))){
                        hour = hourList.get(0);
                    }

                    // Minutes are limited only at the limit hour; comparing against the string
                    // form of HOUR_OF_DAY matches the unpadded hour labels.
                    if (hour.equals("" + calendar.get(Calendar.HOUR_OF_DAY))) {
                        for (int i = calendar.get(Calendar.MINUTE); i < 60; i++) {
                            String temp = "" + (int) Math.floor(i / 10) * 10;
                            miniteList.add(temp.length() <= 1 ? "0" + temp : temp);
                        }
                        // minite is raised to the first slot if it is below it; a limit minute of
                        // 37 gives a first slot of "30", so a kept "10" becomes "30".
                        if (Integer.parseInt(minite) < Integer.parseInt(miniteList.get(0))){
                            minite = miniteList.get(0);
                        }
                    } else {
                        for (int i = 0; i < 60; i++) {
                            String temp = "" + (int) Math.floor(i / 10) * 10;
                            miniteList.add(temp.length() <= 1 ? "0" + temp : temp);
                        }
                    }

                } else {
                    // Any later day allows every hour from 0 to 23 and every slot from 00 to 50.
                    for (int i = 0; i < 24; i++) {
                        hourList.add("" + i);
                    }

                    for (int i = 0; i < 60; i++) {
                        String temp = "" + (int) Math.floor(i / 10) * 10;
                        miniteList.add(temp.length() <= 1 ? "0" + temp : temp);
                    }
                }

                // Message 1 reloads the hour picker before message 0 reloads the minute picker;
                // both run on the main looper after this callback returns, using the lists just
                // rebuilt.
                handler.sendEmptyMessage(1);
                handler.sendEmptyMessage(0);
            }
        });
        v_hour.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // An hour change affects only the minute list; the date and the hour list stay as
                // they are.
                hour = text;
                miniteList.clear();
                // Same minute limit as in the date listener: it applies only on the earliest day
                // at the limit hour.
                if (date.equals(dayfirst) && hour.equals("" + calendar.get(Calendar.HOUR_OF_DAY))) {
                    for (int i = calendar.get(Calendar.MINUTE); i < 60; i++) {
                        String temp = "" + (int) Math.floor(i / 10) * 10;
                        miniteList.add(temp.length() <= 1 ? "0" + temp : temp);
                    }


                    if (Integer.parseInt(minite) < Integer.parseInt(miniteList.get(0))){
                        minite = miniteList.get(0);
                    }




                } else {
                    for (int i = 0; i < 60; i++) {
                        String temp = "" + (int) Math.floor(i / 10) * 10;
                        miniteList.add(temp.length() <= 1 ? "0" + temp : temp);
                    }
                }


                // Only message 0 is sent because the hour list did not change.
                handler.sendEmptyMessage(0);
            }
        });
        v_minite.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // A minute change affects nothing else, so only the field is stored.
                minite = text;
            }
        });

        v_date2.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // Mirrors the start date listener, using the end lists, dayfirst2, calendar2 and
                // handler2.
                date2 = text;
                year2 = yearList2.get(pos);
                hourList2.clear();
                miniteList2.clear();
                if (date2.equals(dayfirst2)) {
                    for (int i = calendar2.get(Calendar.HOUR_OF_DAY); i < 24; i++) {
                        hourList2.add("" + i);
                    }

                    if (Integer.parseInt(hour2) < Integer.parseInt(hourList2.get(0))){
                        hour2 = hourList2.get(0);
                    }

                    if (hour2.equals("" + calendar2.get(Calendar.HOUR_OF_DAY))) {
                        for (int i = calendar2.get(Calendar.MINUTE); i < 60; i++) {
                            String temp = "" + (int) Math.floor(i / 10) * 10;
                            miniteList2.add(temp.length() <= 1 ? "0" + temp : temp);
                        }
                        if (Integer.parseInt(minite2) < Integer.parseInt(miniteList2.get(0))){
                            minite2 = miniteList2.get(0);
                        }
                    } else {
                        for (int i = 0; i < 60; i++) {
                            String temp = "" + (int) Math.floor(i / 10) * 10;
                            miniteList2.add(temp.length() <= 1 ? "0" + temp : temp);
                        }
                    }

                } else {
                    for (int i = 0; i < 24; i++) {
                        hourList2.add("" + i);
                    }

                    for (int i = 0; i < 60; i++) {
                        String temp = "" + (int) Math.floor(i / 10) * 10;
                        miniteList2.add(temp.length() <= 1 ? "0" + temp : temp);
                    }
                }

                handler2.sendEmptyMessage(1);
                handler2.sendEmptyMessage(0);
            }
        });
        v_hour2.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                // Mirrors the start hour listener for the end pickers.
                hour2 = text;
                miniteList2.clear();
                if (date2.equals(dayfirst2) && hour2.equals("" + calendar2.get(Calendar.HOUR_OF_DAY))) {
                    for (int i = calendar2.get(Calendar.MINUTE); i < 60; i++) {
                        String temp = "" + (int) Math.floor(i / 10) * 10;
                        miniteList2.add(temp.length() <= 1 ? "0" + temp : temp);
                    }


                    if (Integer.parseInt(minite2) < Integer.parseInt(miniteList2.get(0))){
                        minite2 = miniteList2.get(0);
                    }




                } else {
                    for (int i = 0; i < 60; i++) {
                        String temp = "" + (int) Math.floor(i / 10) * 10;
                        miniteList2.add(temp.length() <= 1 ? "0" + temp : temp);
                    }
                }


                handler2.sendEmptyMessage(0);
            }
        });
        v_minite2.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text, int pos) {
                minite2 = text;
            }
        });
    }

    /**
     * Drops repeated entries and keeps first-seen order through LinkedHashSet; it empties and
     * refills the given list and returns that same list rather than a new one.
     */
    private ArrayList<String> removeDuplicate(ArrayList<String> temp) {
        Set<String> set = new LinkedHashSet<String>();
        set.addAll(temp);
        temp.clear();
        temp.addAll(set);
        return temp;
    }

    /**
     * 获得该月最大天数
     *
     * @param year
     * @param month
     * @return
     */
    public int getMaxDay(int year, int month) {
        // 获取一个Calendar类的对象
        Calendar c = Calendar.getInstance();
        // Calendar months start at 0, so month here names the following month; stepping back one
        // day from its first day lands on the last day of the month before, so month 2 goes to the
        // first of March and returns February's length, 28 or 29.
        c.set(year, month, 1);
        c.add(Calendar.DAY_OF_YEAR, -1);
        return c.get(Calendar.DAY_OF_MONTH);
    }


    @Override
    public void onClick(View v) {
        // Takes the label's month-and-day part before the first space, turns the month word into
        // "-" and drops the day word, which gives the year-month-day order that caculateHour's
        // pattern expects.
        String temp = date.split(" ")[0];
        startTime = year + "-" + temp.replace(getResources().getString(R.string.month), "-").replace(getResources().getString(R.string.day), "") + " " + hour+ ":" + minite;

        String temp2 = date2.split(" ")[0];
        endTime = year2 + "-" + temp2.replace(getResources().getString(R.string.month), "-").replace(getResources().getString(R.string.day), "") + " " + hour2 + ":" + minite2;
        // For a short span caculateHour has already shown a toast, so the activity simply stays
        // open.
        if (caculateHour(startTime, endTime)) {
            Intent intent = new Intent();
            intent.putExtra("startTime", startTime);
            intent.putExtra("endTime", endTime);
            intent.putExtra("second", second);
            // Result code 200 carries the startTime, endTime and second extras back to the caller.
            setResult(200, intent);
            finish();
        }
    }
    /**
     * Created as a field of the activity with no looper given, so it uses the main thread's looper
     * and the picker updates run on the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // what 1 and what 0 are checked separately, so each message refreshes only its own
            // picker.
            if (msg.what == 1) {
                v_hour.setData(hourList);
                v_hour.setSelected(hour);
            }
            if (msg.what == 0) {
                v_minite.setData(removeDuplicate(miniteList));
                v_minite.setSelected(minite);
            }
        }
    };
    /**
     * Same refresh for the end pickers.
     */
    private Handler handler2 = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                v_hour2.setData(hourList2);
                v_hour2.setSelected(hour2);
            }
            if (msg.what == 0) {
                v_minite2.setData(removeDuplicate(miniteList2));
                v_minite2.setSelected(minite2);
            }
        }
    };

    /**
     * 计算租用时长，判断是否满足最短租用时长
     *
     * @param begin
     * @param end
     */
    protected boolean caculateHour(String begin, String end) {
        // Both strings must match this pattern; a parse failure is only logged, and the method
        // returns false without a toast.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");//设置日期格式
        try {
            Date beginDate = df.parse(begin);
            Date endDate = df.parse(end);
            // 得到时间差，毫秒形式
            long diff = endDate.getTime() - beginDate.getTime();

            // Accepts a span of at least OrderRentlong hours; with the default 4 the end must be
            // 4 h (14,400,000 ms) or more after the start. The product is int arithmetic and stays
            // in range only while OrderRentlong is at most 596.
            if (diff >= (1000 * 60 * 60 * Integer.parseInt(OrderRentlong))) {

                // diff / 1000 is long division, so the result is whole seconds; a 4-hour span
                // gives 14400, and the cast assumes the span fits in an int.
                second = (int) Math.ceil(diff / 1000);

                return true;
            } else {
                // The toast puts the minimum length between its two message strings, and second
                // keeps its previous value.
                CustomToast.show(getResources().getString(R.string.time_wrong) + OrderRentlong + getResources().getString(R.string.time_wrong2));
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return false;
    }
}
