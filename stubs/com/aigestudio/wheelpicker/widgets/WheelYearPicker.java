/*
 * Lists the years yearStart to yearEnd and maps the picker position to a year by adding yearStart.
 */
package com.aigestudio.wheelpicker.widgets;

import android.content.Context;
import android.util.AttributeSet;

import com.aigestudio.wheelpicker.WheelPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the wheel picker replacement: lists the years yearStart..yearEnd. The year set by
 * setSelectedYear stays selected while the range holds it.
 */
public class WheelYearPicker extends WheelPicker
{
    private int yearStart;
    private int yearEnd;
    private int selectedYear;

    public WheelYearPicker(Context context)
    {
        this(context, null);
    }

    public WheelYearPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setSelectedYear(int year)
    {
        selectedYear = year;
        setSelectedItemPosition(year - yearStart);
    }

    public void setYearStart(int yearStart)
    {
        this.yearStart = yearStart;
        updateYears();
    }

    public void setYearEnd(int yearEnd)
    {
        this.yearEnd = yearEnd;
        updateYears();
    }

    public int getCurrentYear()
    {
        return yearStart + getCurrentItemPosition();
    }

    private void updateYears()
    {
        List<Integer> data = new ArrayList<>();
        for (int year = yearStart; year <= yearEnd; year++) {
            data.add(year);
        }
        setData(data);
        setSelectedItemPosition(selectedYear - yearStart);
    }
}
