package com.valdevik.kcsz.main.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.eightbitlab.rxbus.Bus
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.EventExamBean
import com.valdevik.kcsz.bean.ExamBean
import com.valdevik.kcsz.bean.XSectionBean

/**
 * 答题卡: a header per question type (view type -99, a whole row) and a numbered cell per question,
 * filled once the question has an answer. Tapping a cell sends EventExamBean with the question's
 * index among the questions, which ExamActivity scrolls to.
 */
class ExamBottomAdapter :
    BaseSectionQuickAdapter<XSectionBean<ExamBean.Children>, BaseViewHolder>(R.layout.item_exam_sheet_head, R.layout.item_exam_sheet),
    OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convertHeader(helper: BaseViewHolder, item: XSectionBean<ExamBean.Children>) {
        helper.setText(R.id.tv_type, item.header)
    }

    override fun convert(holder: BaseViewHolder, item: XSectionBean<ExamBean.Children>) {
        val question = item.entity ?: return
        val answered = question.choosePositionList.isNotEmpty() || question.inputContent.isNotEmpty()
        holder.setText(R.id.tv_num, question.number.toString())
        holder.setBackgroundResource(R.id.tv_num, if (answered) R.drawable.sheet_answered else R.drawable.sheet_unanswered)
        holder.setTextColorRes(R.id.tv_num, if (answered) R.color.white else R.color.text_black)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (data[position].isHeader) return
        // Headers take no page in the question list, so the page is the number of cells before this one.
        Bus.send(EventExamBean(data.subList(0, position).count { !it.isHeader }))
    }
}
