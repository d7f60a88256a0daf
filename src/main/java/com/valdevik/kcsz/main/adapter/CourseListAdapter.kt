/*
 * Binds CourselistBean items into item_course_list rows with title, speaker, updated date and
 * cover image, and opens the course video screen for a tapped row. The adapter listens to its own
 * item clicks, so each tap looks up the course at the clicked position in the adapter's data.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.CourselistBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.widget.RatioImageView

class CourseListAdapter : BaseQuickAdapter<CourselistBean, BaseViewHolder>(R.layout.item_course_list), OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: CourselistBean) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.coursename
        helper.itemView.findViewById<TextView>(ViewIds.tv_length).text =
            String.format("主讲：%s", item.coursespeakname)
        helper.itemView.findViewById<TextView>(ViewIds.tv_type).text =
            String.format(getStringRes(R.string.updated_date), item.updatetime)
        helper.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadScale(getCourseImgUrl(item.courseimage))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        data[position].also {
            // Passes courseid and the unconverted courseimage, not the getCourseImgUrl result.
            CourseVideoActivity.start(context, it.courseid, it.courseimage)
        }
    }
}
