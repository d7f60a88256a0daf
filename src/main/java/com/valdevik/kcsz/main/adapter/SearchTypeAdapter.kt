/*
 * Lists searchable categories as checkboxes and keeps each item's is_sel in step with its box, so
 * the selection lives in data rather than only in the views.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ClassifyBean

/**
 * 选择查找类型时的adapter
 */

class SearchTypeAdapter : BaseQuickAdapter<ClassifyBean.Data, BaseViewHolder>(R.layout.item_search_cb), OnItemClickListener {
    override fun convert(helper: BaseViewHolder, item: ClassifyBean.Data) {
        helper.itemView.findViewById<CheckBox>(ViewIds.cb).text = item.title
        helper.itemView.findViewById<CheckBox>(ViewIds.cb).isChecked = item.is_sel
        helper.itemView.findViewById<CheckBox>(ViewIds.cb).setOnClickListener {
            // The click writes to the item at the current adapter position. Because convert
            // restores isChecked from is_sel on every bind, a recycled row shows its own item's
            // state and not that of the previous item.
            data[helper.adapterPosition].is_sel = (it as CheckBox).isChecked
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {

    }

    init {
        setOnItemClickListener(this)
    }
}
