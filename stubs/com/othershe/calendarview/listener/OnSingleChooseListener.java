// Stands in for CalendarView's OnSingleChooseListener (com.othershe.calendarview, com.othershe:CalendarView), which
// no registry serves here: told the day view tapped and the date it stands for.
package com.othershe.calendarview.listener;

import android.view.View;

import com.othershe.calendarview.bean.DateBean;

public interface OnSingleChooseListener {
    void onSingleChoose(View view, DateBean date);
}
