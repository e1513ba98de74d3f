package com.aigestudio.wheelpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Small replacement for the wheel picker library, which no registry here serves. It draws the
 * selected item in the middle with two neighbours on each side; a drag, or a tap above or below
 * the middle, moves the selection by whole items and then calls the listener. Setting the
 * selection in code does not call it.
 */
public class WheelPicker extends View
{
    private static final int VISIBLE_ITEMS = 5;

    public interface OnItemSelectedListener
    {
        void onItemSelected(WheelPicker picker, Object data, int position);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<?> data = new ArrayList<>();
    private int position;
    private OnItemSelectedListener listener;
    private float downY;

    public WheelPicker(Context context)
    {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(20 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List data)
    {
        this.data = data;
        setSelectedItemPosition(position);
    }

    public void setSelectedItemPosition(int position)
    {
        this.position = Math.max(0, Math.min(position, data.size() - 1));
        invalidate();
    }

    public int getCurrentItemPosition()
    {
        return position;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
        float baseline = getHeight() / 2f - (paint.descent() + paint.ascent()) / 2;
        for (int offset = -VISIBLE_ITEMS / 2; offset <= VISIBLE_ITEMS / 2; offset++) {
            int i = position + offset;
            if (i >= 0 && i < data.size()) {
                paint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
                canvas.drawText(String.valueOf(data.get(i)), getWidth() / 2f, baseline + offset * itemHeight, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downY = event.getY();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            float itemHeight = getHeight() / (float) VISIBLE_ITEMS;
            float drag = downY - event.getY();
            // A drag upwards brings later items to the middle; a tap moves towards where it fell.
            int steps = Math.abs(drag) > ViewConfiguration.get(getContext()).getScaledTouchSlop()
                    ? Math.round(drag / itemHeight)
                    : Math.round((event.getY() - getHeight() / 2f) / itemHeight);
            int old = position;
            setSelectedItemPosition(position + steps);
            if (position != old && listener != null) {
                listener.onItemSelected(this, data.get(position), position);
            }
        }
        return true;
    }
}
