/*
 * Lists collected questions in item_collection_questions rows, each showing a rich-text question
 * title and its collect date. The show-answer and delete areas are registered as child click
 * views, so taps on them go to the adapter's child click listener rather than to onItemClick.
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
import com.valdevik.kcsz.bean.CollectionQuestionBean
import com.valdevik.kcsz.getRichString
import com.valdevik.kcsz.widget.QuestionTextView

class CollectionQuestionAdapter :
    BaseQuickAdapter<CollectionQuestionBean.Data, BaseViewHolder>(R.layout.item_collection_questions),
    OnItemClickListener {
    init {
        setOnItemClickListener(this)
        addChildClickViewIds(R.id.rl_show_answer, R.id.rl_del)
    }

    override fun convert(helper: BaseViewHolder, item: CollectionQuestionBean.Data) {
        // The title prefers primquestion, then subprimquestion, and falls back to a fixed label
        // when both are null or empty.
        val title = if (!TextUtils.isEmpty(item.primquestion)) item.primquestion
        else if (!TextUtils.isEmpty(item.subprimquestion)) item.subprimquestion else "听力"

        helper.itemView.findViewById<QuestionTextView>(ViewIds.tv_title)
            .setText(getRichString(title, item.primpic ?: ""))
        helper.itemView.findViewById<TextView>(ViewIds.tv_time).text =
            item.collectDate
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
    }
}
