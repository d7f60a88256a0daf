/*
 * Binds exam entries to item_test_center rows. The adapter registers itself as its own item click
 * listener, so tapping a row opens the exam preparation screen for that entry.
 */
package com.valdevik.kcsz.main.adapter

import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ExamListBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity

class ExamListAdapter : BaseQuickAdapter<ExamListBean, BaseViewHolder>(R.layout.item_test_center), OnItemClickListener {
    init {
        // Because the adapter registers itself in init, every instance handles its own taps
        // without the host wiring a listener.
        setOnItemClickListener(this)
    }
    override fun convert(helper: BaseViewHolder, item: ExamListBean) {
        // Either spelling of the name field may be filled, and the lowercase examname wins
        // whenever it is non-null.
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.examname ?: item.examName
        // The date is taken from examDate, then examdate, then testdate. Each is tested with
        // TextUtils.isEmpty, so an empty string falls through to the next field. testdate is
        // formatted even when it is empty.
        if (!TextUtils.isEmpty(item.examDate)) {
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = getStringRes(R.string.updated_date).format(item.examDate)
        } else if (!TextUtils.isEmpty(item.examdate)) {
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = getStringRes(R.string.updated_date).format(item.examdate)
        } else {
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = getStringRes(R.string.updated_date)
                .format(item.testdate)
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // examid is preferred over examId, the same fallback order used for the title.
        PrepareExamAntivity.start(context, data[position].examid ?: data[position].examId)
    }
}
