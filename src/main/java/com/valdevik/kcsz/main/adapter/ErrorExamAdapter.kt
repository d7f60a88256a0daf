package com.valdevik.kcsz.main.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.ErrorExamBean

/**
 * Wrong questions per type: the type's name and how many wrong questions it holds.
 */
class ErrorExamAdapter : BaseQuickAdapter<ErrorExamBean.Data, BaseViewHolder>(R.layout.item_error_exam) {
    override fun convert(holder: BaseViewHolder, item: ErrorExamBean.Data) {
        holder.setText(R.id.tv_name, item.cname)
        holder.setText(R.id.tv_num, "${item.num}题")
    }
}
