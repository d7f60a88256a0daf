package com.valdevik.kcsz.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.ErrorQuestionBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.getRichString
import com.valdevik.kcsz.widget.QuestionTextView

/**
 * 错题记录: the question's type, subject, stem, the wrong answer given and when. The buttons
 * rl_collection, rl_show_answer and rl_del are child clicks that ErrorQuestionActivity registers.
 */
class ErrorQuestionAdapter : BaseQuickAdapter<ErrorQuestionBean.Data, BaseViewHolder>(R.layout.item_error_question) {
    override fun convert(holder: BaseViewHolder, item: ErrorQuestionBean.Data) {
        holder.setText(R.id.tv_type, item.questiontype)
        holder.setText(R.id.tv_name, item.typename)
        holder.getView<QuestionTextView>(R.id.tv_title).text = getRichString(item.quescontent, item.primpic)
        holder.setText(R.id.tv_my_answer, "我的答案：" + item.useranswer)
        holder.setText(R.id.tv_time, getStringRes(R.string.answer_date).format(item.savedate.split(" ")[0]))
    }
}
