// Stands in for CalendarView's CalendarUtil (com.othershe.calendarview, com.othershe:CalendarView), which no
// registry serves here. Own code written from the app's calls (StudyPlanActivity): today's date and the
// "year.month.day" text (no zero padding) that the calendar uses for dates.
package com.othershe.calendarview.utils;

import java.util.Calendar;

public final class CalendarUtil {
    private CalendarUtil() {
    }

    /** Today as {year, month (1-12), day}. */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }

    /** {2024, 3, 5} gives "2024.3.5"; {2024, 3} gives "2024.3". */
    public static String timeToString(int[] date) {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < date.length; i++) {
            if (i > 0) text.append('.');
            text.append(date[i]);
        }
        return text.toString();
    }
}
