/*
 * Shows hot exam entries with name, formatted update date and click count, and launches
 * PrepareExamAntivity with the tapped entry's exam_id; the adapter is its own click listener, set
 * up in init.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.HotExamBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.main.activity.exam.PrepareExamAntivity

class TestCenterAdapter : BaseQuickAdapter<HotExamBean.Data, BaseViewHolder>(R.layout.item_test_center), OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: HotExamBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.exam_name
        helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = String.format(getStringRes(R.string.updated_date), item.exam_date)

        // clickcount is converted to a string first because TextView's int setText overload would
        // treat a number as a string resource ID.
        helper.itemView.findViewById<TextView>(ViewIds.tv_hot_num).text = item.clickcount.toString()
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        PrepareExamAntivity.start(context, data[position].exam_id)
    }
}
