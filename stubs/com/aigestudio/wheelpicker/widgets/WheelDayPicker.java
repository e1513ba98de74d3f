package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Part of the wheel picker replacement: lists the days of its year and (one-based) month. When
 * the month shrinks, a selected day past its end becomes the last day.
 */
public class WheelDayPicker extends WheelPicker
{
    private int year;
    private int month;

    public WheelDayPicker(Context context)
    {
        this(context, null);
    }

    public WheelDayPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setYearAndMonth(int year, int month)
    {
        this.year = year;
        this.month = month;
        int days = new GregorianCalendar(year, month - 1, 1).getActualMaximum(Calendar.DAY_OF_MONTH);
        List<Integer> data = new ArrayList<>();
        for (int day = 1; day <= days; day++) {
            data.add(day);
        }
        setData(data);
    }

    public void setYear(int year)
    {
        setYearAndMonth(year, month);
    }

    public void setMonth(int month)
    {
        setYearAndMonth(year, month);
    }

    public void setSelectedDay(int day)
    {
        setSelectedItemPosition(day - 1);
    }

    public int getCurrentDay()
    {
        return getCurrentItemPosition() + 1;
    }
}
