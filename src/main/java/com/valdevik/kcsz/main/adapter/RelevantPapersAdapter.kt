/*
 * Fills each related-paper row with the exam's title, its type and its update date, the last two
 * placed into string-resource templates.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.RelevantPapersBean
import com.valdevik.kcsz.core.extension.getStringRes

/**
 * 相关试卷adapter
 */

class RelevantPapersAdapter : BaseQuickAdapter<RelevantPapersBean.Exam, BaseViewHolder>(R.layout.item_relevant_papers) {
    override fun convert(helper: BaseViewHolder, item: RelevantPapersBean.Exam) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_test_paper_title).text = item.examname
        helper.itemView.findViewById<TextView>(ViewIds.tv_test_paper_type).text = getStringRes(R.string.paper_type).format(item.examtyleStr)
        // Only the text before the first space is shown, so a date-time value loses its time part,
        // and a value with no space is shown whole.
        helper.itemView.findViewById<TextView>(ViewIds.tv_update_time).text = getStringRes(R.string.updated_date).format(item.examdate.split(" ")[0])
    }
}
