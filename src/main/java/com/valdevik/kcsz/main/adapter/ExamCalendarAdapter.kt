/*
 * Binds the calendar entries of an exam into a list row: title, date and notes.
 */
package com.valdevik.kcsz.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.CalendarBean

/**
 * 月历: an exam date with its title and notes.
 */
class ExamCalendarAdapter : BaseQuickAdapter<CalendarBean.Calendar, BaseViewHolder>(R.layout.item_exam_calendar) {
    override fun convert(holder: BaseViewHolder, item: CalendarBean.Calendar) {
        // orEmpty turns a missing field into an empty string, so a null title, date or content
        // shows as a blank line.
        holder.setText(R.id.tv_title, item.title.orEmpty())
        holder.setText(R.id.tv_date, item.date.orEmpty())
        holder.setText(R.id.tv_content, item.content.orEmpty())
    }
}
