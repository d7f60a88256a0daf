/*
 * Shows classify entries by type name and, on a tap, opens a detail screen chosen by a category
 * string that the caller sets. Until setCategory is called with "important", "textbook" or
 * "teacher", taps do nothing.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.main.activity.CourseListActivity
import com.valdevik.kcsz.main.activity.ImportantActivity
import com.valdevik.kcsz.main.activity.TextbookActivity

class ClassifySingleAdapter : BaseQuickAdapter<ClassifyBean.Data, BaseViewHolder>(R.layout.item_classify_single), OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }

    /**
     * Empty by default, and any value other than the three handled ones also matches no branch, so
     * taps are ignored.
     */
    private var category = ""

    override fun convert(helper: BaseViewHolder, item: ClassifyBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_name).text = item.typename
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The "important" branch passes typename and typecode, while "textbook" and "teacher" pass
        // title and id, though every row displays typename.
        when (category) {
            "important" -> {
                ImportantActivity.start(context, data[position].typename, data[position].typecode)//重要考点 详情
            }
            "textbook" -> {
                TextbookActivity.start(context, data[position].title, data[position].id)//教材详情
            }
            "teacher" -> {
                CourseListActivity.start(context, data[position].title, data[position].id)
            }

        }
    }

    /**
     * Only read when a row is tapped, so it can be changed at any time without rebinding.
     */
    fun setCategory(type: String) {
        this.category = type
    }
}
