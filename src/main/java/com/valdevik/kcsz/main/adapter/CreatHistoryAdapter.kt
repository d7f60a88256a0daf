package com.valdevik.kcsz.main.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.CreatExamBean
import com.valdevik.kcsz.main.activity.exam.ExamActivity

/**
 * Papers the user built (special practice or random exam): name, kind and date. Tapping a row opens
 * the paper the way it was opened when it was built (type 2).
 */
class CreatHistoryAdapter : BaseQuickAdapter<CreatExamBean.Data, BaseViewHolder>(R.layout.item_creat_history), OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: CreatExamBean.Data) {
        holder.setText(R.id.tv_exam_title, item.examName)
        holder.setText(R.id.tv_exam_type, item.str)
        holder.setText(R.id.tv_time, item.examDate.split(" ")[0])
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        ExamActivity.startByExamId(context, data[position].examID, 2)
    }
}
