/*
 * Switches the calendar between week and month pages by showing one pager and hiding the other.
 * The pagers are looked up by id on first use and cached, so both must exist among this layout's
 * descendants before either method is called.
 */
package com.sybelix.kldao.utils.view;

import android.content.Context;
import android.util.AttributeSet;

import com.haibin.calendarview.CalendarLayout;
import com.haibin.calendarview.MonthViewPager;
import com.haibin.calendarview.WeekViewPager;
import com.sybelix.kldao.R;

public class MyCalendarLayout extends CalendarLayout {

    WeekViewPager mWeekPager;
    MonthViewPager mMonthView;

    public MyCalendarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the week pager and hides the month pager.
     */
    public void hindView(){
        if (mWeekPager == null) {
            mWeekPager = findViewById(R.id.vp_week);
        }
        if (mMonthView == null) {
            mMonthView = findViewById(R.id.vp_month);
        }
        mWeekPager.setVisibility(VISIBLE);
        mMonthView.setVisibility(GONE);
    }

    public void showView(){
        if (mWeekPager == null) {
            mWeekPager = findViewById(R.id.vp_week);
        }
        if (mMonthView == null) {
            mMonthView = findViewById(R.id.vp_month);
        }
        mWeekPager.setVisibility(GONE);
        mMonthView.setVisibility(VISIBLE);
    }
}
