/*
 * Binds CourselistBean items into item_course_hor rows with title, prefixed publish date and
 * cover, and opens the course video screen when a row is tapped. The bean and the click path are
 * the same as in CourseListAdapter, but this row layout shows no speaker.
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
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.widget.RatioImageView

class CourseListHorAdapter : BaseQuickAdapter<CourselistBean, BaseViewHolder>(R.layout.item_course_hor), OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: CourselistBean) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.coursename
        helper.itemView.findViewById<TextView>(ViewIds.tv_time).text =
            String.format("发布日期：%s", item.updatetime)
        // The cover goes into the view with id img, after passing through getCourseImgUrl.
        helper.itemView.findViewById<RatioImageView>(ViewIds.img).loadScale(getCourseImgUrl(item.courseimage))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        data[position].also {
            CourseVideoActivity.start(context, it.courseid, it.courseimage)
        }
    }
}
