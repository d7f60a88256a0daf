package com.valdevik.kcsz.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.CreatExamBean

/**
 * Papers the user built (special practice or random exam): name, kind and date.
 */
class CreatHistoryAdapter : BaseQuickAdapter<CreatExamBean.Data, BaseViewHolder>(R.layout.item_creat_history) {
    override fun convert(holder: BaseViewHolder, item: CreatExamBean.Data) {
        holder.setText(R.id.tv_exam_title, item.examName)
        holder.setText(R.id.tv_exam_type, item.str)
        holder.setText(R.id.tv_time, item.examDate.split(" ")[0])
    }
}
