// Part of the stand-in for CalendarView (com.othershe.calendarview, com.othershe:CalendarView), which no
// registry serves here: one month as a grid of 7 columns (Sunday first) by 6 rows, one view per day. The chosen
// day has a filled circle, a day with a note a dot under its number, today blue text.
package com.othershe.calendarview.weiget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.othershe.calendarview.utils.CalendarUtil;

import java.util.Calendar;

@SuppressLint("ViewConstructor")
class MonthView extends ViewGroup {
    static final int ROWS = 6;
    private static final int COLUMNS = 7;

    private final int mFirstColumn;

    MonthView(Context context, final CalendarView calendarView, final int year, final int month) {
        super(context);
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        mFirstColumn = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        int[] today = CalendarUtil.getCurrentDate();
        for (int day = 1; day <= days; day++) {
            final int d = day;
            boolean isToday = today[0] == year && today[1] == month && today[2] == day;
            DayView dayView = new DayView(context, calendarView, year, month, day, isToday);
            dayView.setOnClickListener(v -> calendarView.choose(v, year, month, d));
            addView(dayView);
        }
        refresh();
    }

    void refresh() {
        for (int i = 0; i < getChildCount(); i++) {
            ((DayView) getChildAt(i)).refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int cellWidth = width / COLUMNS;
        int cellHeight = height / ROWS;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = (r - l) / COLUMNS;
        int cellHeight = (b - t) / ROWS;
        for (int i = 0; i < getChildCount(); i++) {
            int cell = mFirstColumn + i;
            int left = (cell % COLUMNS) * cellWidth;
            int top = (cell / COLUMNS) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    @SuppressLint("ViewConstructor")
    private static final class DayView extends TextView {
        private static final int TEXT = 0xFF333333;
        private static final int TODAY = 0xFF1E88E5;
        private static final int CHOSEN = 0xFFE53935;
        private static final int NOTE = 0xFFFF9800;

        private final CalendarView mCalendarView;
        private final int mYear, mMonth, mDay;
        private final boolean mToday;
        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean mChosen, mNoted;

        DayView(Context context, CalendarView calendarView, int year, int month, int day, boolean today) {
            super(context);
            mCalendarView = calendarView;
            mYear = year;
            mMonth = month;
            mDay = day;
            mToday = today;
            setGravity(Gravity.CENTER);
            setText(String.valueOf(day));
        }

        void refresh() {
            mChosen = mCalendarView.isChosen(mYear, mMonth, mDay);
            mNoted = mCalendarView.hasNote(mYear, mMonth, mDay);
            setSelected(mChosen);
            setTextColor(mChosen ? Color.WHITE : mToday ? TODAY : TEXT);
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float cx = getWidth() / 2f;
            float cy = getHeight() / 2f;
            float radius = Math.min(getWidth(), getHeight()) / 2f * 0.8f;
            if (mChosen) {
                mPaint.setColor(CHOSEN);
                canvas.drawCircle(cx, cy, radius, mPaint);
            }
            super.onDraw(canvas);
            if (mNoted) {
                mPaint.setColor(mChosen ? Color.WHITE : NOTE);
                canvas.drawCircle(cx, cy + radius * 0.65f, radius * 0.12f, mPaint);
            }
        }
    }
}
