// Stands in for CalendarView's DateBean (com.othershe.calendarview, com.othershe:CalendarView), which no registry
// serves here. Own code written from the app's calls: one calendar day, as numbers and as "year.month.day" text.
package com.othershe.calendarview.bean;

import com.othershe.calendarview.utils.CalendarUtil;

public class DateBean {
    private final int[] solar;

    /** {@code solar} is {year, month (1-12), day}. */
    public DateBean(int[] solar) {
        this.solar = solar.clone();
    }

    public int[] getSolar() {
        return solar.clone();
    }

    /** The date as "year.month.day", e.g. "2024.3.5". */
    public String getSolarString() {
        return CalendarUtil.timeToString(solar);
    }
}
