// Stands in for CalendarView's OnPagerChangeListener (com.othershe.calendarview, com.othershe:CalendarView), which
// no registry serves here: told the month shown after the user pages, as {year, month (1-12)}.
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    void onPagerChanged(int[] date);
}
