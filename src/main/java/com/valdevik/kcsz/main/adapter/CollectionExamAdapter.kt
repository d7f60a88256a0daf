/*
 * Lists collected exams in item_exam_list rows and starts the exam preparation screen with the
 * tapped row's examid. The adapter is its own item click listener, so convert and onItemClick both
 * read the adapter's data list.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.CollectionExamBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity

class CollectionExamAdapter :
    BaseQuickAdapter<CollectionExamBean.Data, BaseViewHolder>(R.layout.item_exam_list),
    OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: CollectionExamBean.Data) {
        holder.itemView.findViewById<TextView>(ViewIds.tv_exam_title).text = item.examname
        // Only the text before the first space of examdate is shown, so "A B" shows "A", and a
        // value with no space is shown whole.
        holder.itemView.findViewById<TextView>(ViewIds.tv_time).text =
            String.format(getStringRes(R.string.updated_date), item.examdate.split(" ")[0])
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        PrepareExamAntivity.start(context, data[position].examid)
    }
}
