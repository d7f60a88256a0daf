/*
 * Fills each score-analysis row with the exam name and, through a string-resource template, the
 * answer date.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ResultsAnalysisBean
import com.valdevik.kcsz.core.extension.getStringRes

/**
 * 成绩分析adapter
 */

class ResultsAnalysisAdapter : BaseQuickAdapter<ResultsAnalysisBean, BaseViewHolder>(R.layout.item_results_analysis) {
    override fun convert(helper: BaseViewHolder, item: ResultsAnalysisBean) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.examName
        // Splitting on a space drops any time part, and a value without a space is kept whole.
        helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = getStringRes(R.string.answer_date).format(item.testDate.split(" ")[0])
    }
}
