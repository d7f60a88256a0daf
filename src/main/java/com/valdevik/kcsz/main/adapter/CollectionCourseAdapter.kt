/*
 * Binds collected-course rows into the item_course_list layout and opens the course video screen
 * when a row is tapped. The adapter registers itself as its own item click listener, so convert
 * fills each row from a CollectionCourseBean.Data entry and onItemClick reads the same data list
 * by the clicked position.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.CollectionCourseBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.widget.RatioImageView

class CollectionCourseAdapter :
    BaseQuickAdapter<CollectionCourseBean.Data, BaseViewHolder>(R.layout.item_course_list),
    OnItemClickListener {
    init {
        // Registering in init means row taps reach onItemClick as soon as the adapter exists, with
        // no extra wiring by the screen that owns it.
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: CollectionCourseBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.coursename
        helper.itemView.findViewById<TextView>(ViewIds.tv_length).text =
            String.format("主讲：%s", item.speakername)
        helper.itemView.findViewById<TextView>(ViewIds.tv_type).text =
            String.format(getStringRes(R.string.updated_date), item.collectdate)
        // The raw courseimage value goes through getCourseImgUrl before loadScale loads it into
        // the ratio image view.
        helper.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadScale(getCourseImgUrl(item.courseimage))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        data[position].also {
            CourseVideoActivity.start(context, it.courseid, it.courseimage)
        }
    }
}
