// Stands in for CalendarView (com.othershe.calendarview.weiget, com.othershe:CalendarView), which no registry
// serves here. Own code written from the app's calls (StudyPlanActivity): a ViewPager with one month grid per
// page (weeks from Sunday) between a start and an end month, a single chosen day, days marked with a note,
// and listeners for the day tapped and the month paged to. Dates are "year.month[.day]" text, no zero padding.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class CalendarView extends ViewPager {
    private static final int[] DEFAULT_START = {1900, 1};
    private static final int[] DEFAULT_END = {2049, 12};

    private int[] mStart = DEFAULT_START;
    private int[] mEnd = DEFAULT_END;
    private int[] mInit;
    private DateBean mSingleDate;
    private final Set<String> mNotes = new HashSet<>();
    private final SparseArray<MonthView> mMonths = new SparseArray<>();
    private OnPagerChangeListener mPagerChangeListener;
    private OnSingleChooseListener mSingleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        addOnPageChangeListener(new SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (mPagerChangeListener != null) {
                    mPagerChangeListener.onPagerChanged(monthAt(position));
                }
            }
        });
    }

    /** "year.month" bounds of the months shown; null keeps 1900.1 / 2049.12. */
    public CalendarView setStartEndDate(String startDate, String endDate) {
        mStart = startDate == null ? DEFAULT_START : parse(startDate);
        mEnd = endDate == null ? DEFAULT_END : parse(endDate);
        if (index(mEnd) < 0) mEnd = mStart;
        return this;
    }

    /** The month shown first, "year.month"; with a day ("year.month.day") that day is also chosen. */
    public CalendarView setInitDate(String initDate) {
        int[] date = parse(initDate);
        mInit = new int[]{date[0], date[1]};
        if (date.length > 2) {
            mSingleDate = new DateBean(new int[]{date[0], date[1], date[2]});
        }
        return this;
    }

    /** Replaces the days that carry a note marker ("year.month.day" each). */
    public CalendarView setDateNote(List<String> notes) {
        mNotes.clear();
        if (notes != null) {
            for (String note : notes) {
                mNotes.add(CalendarUtil.timeToString(parse(note)));
            }
        }
        refreshMonths();
        return this;
    }

    /** Builds the month pages and shows the init month (today's month when none was set). */
    public void init() {
        int[] init = mInit != null ? mInit : CalendarUtil.getCurrentDate();
        int position = Math.max(0, Math.min(index(new int[]{init[0], init[1]}), index(mEnd)));
        mMonths.clear();
        setAdapter(new MonthAdapter());
        setCurrentItem(position, false);
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        mPagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        mSingleChooseListener = listener;
    }

    /** The chosen day: the last one tapped, else the day given with the init date (null if neither). */
    public DateBean getSingleDate() {
        return mSingleDate;
    }

    /** Marks the chosen day with a note. */
    public void addNote() {
        if (mSingleDate == null) return;
        mNotes.add(mSingleDate.getSolarString());
        refreshMonths();
    }

    /** Takes the note marker off the chosen day. */
    public void removeNote() {
        if (mSingleDate == null) return;
        mNotes.remove(mSingleDate.getSolarString());
        refreshMonths();
    }

    boolean isChosen(int year, int month, int day) {
        if (mSingleDate == null) return false;
        int[] solar = mSingleDate.getSolar();
        return solar[0] == year && solar[1] == month && solar[2] == day;
    }

    boolean hasNote(int year, int month, int day) {
        return mNotes.contains(CalendarUtil.timeToString(new int[]{year, month, day}));
    }

    void choose(View dayView, int year, int month, int day) {
        mSingleDate = new DateBean(new int[]{year, month, day});
        refreshMonths();
        if (mSingleChooseListener != null) {
            mSingleChooseListener.onSingleChoose(dayView, mSingleDate);
        }
    }

    private void refreshMonths() {
        for (int i = 0; i < mMonths.size(); i++) {
            mMonths.valueAt(i).refresh();
        }
    }

    /** Page of {year, month}: months after the start month. */
    private int index(int[] month) {
        return (month[0] - mStart[0]) * 12 + (month[1] - mStart[1]);
    }

    private int[] monthAt(int position) {
        int months = mStart[1] - 1 + position;
        return new int[]{mStart[0] + months / 12, months % 12 + 1};
    }

    private static int[] parse(String date) {
        String[] parts = date.trim().split("\\.");
        int[] numbers = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            numbers[i] = Integer.parseInt(parts[i].trim());
        }
        if (numbers.length < 2) throw new IllegalArgumentException("date must be year.month[.day]: " + date);
        return numbers;
    }

    /** Rows of at most 48dp, six per month, when the layout does not fix the height. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int row = (int) Math.min(width / 7f, 48 * getResources().getDisplayMetrics().density);
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(row * MonthView.ROWS, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private final class MonthAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return index(mEnd) + 1;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            int[] month = monthAt(position);
            MonthView view = new MonthView(container.getContext(), CalendarView.this, month[0], month[1]);
            mMonths.put(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            mMonths.remove(position);
            container.removeView((View) object);
        }
    }
}
