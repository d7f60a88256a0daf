/*
 * Binds course videos into a row that holds two layouts. Even-indexed items show the
 * RelativeLayout variant and odd ones the CardView variant, and the other variant is hidden.
 * bindCourse sizes the shown layout to half the usable screen width and fills its image, title and
 * type label.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.HomeCourseBean
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.loadScale

/**
 * Each item shows one of two layouts, and the one shown depends on the parity of rowIndex, the
 * item's position in the list.
 */
class HomeCourseAdapter : BaseQuickAdapter<HomeCourseBean.Video, BaseViewHolder>(0) {
    /**
     * The field is rewritten for each item and is only meaningful during the current convert call.
     */
    private var rowIndex = 0
    override fun convert(helper: BaseViewHolder, item: HomeCourseBean.Video) {
        // Subtracting headerLayoutCount makes the first data item index 0, so headers do not shift
        // the parity. For example, with one header, adapter position 1 gives rowIndex 0.
        rowIndex = helper.adapterPosition - headerLayoutCount
        val cardView = helper.getView<CardView>(R.id.layout_course2)
        // Elevation is set on the card whether or not it ends up visible.
        cardView.cardElevation = 4.0f
        if (rowIndex % 2 == 0) {
            // Both layouts live in every row view, so each branch sets both visibilities.
            // Otherwise a recycled view could show both layouts.
            helper.itemView.findViewById<RelativeLayout>(ViewIds.layout_course1).visibility = View.VISIBLE
            helper.itemView.findViewById<CardView>(ViewIds.layout_course2).visibility = View.GONE
            bindCourse(
                item,
                helper.itemView.findViewById(ViewIds.img_course),
                helper.itemView.findViewById(ViewIds.layout_course1),
                helper.itemView.findViewById(ViewIds.tv_course_title),
                helper.itemView.findViewById(ViewIds.tv_course_class)
            )
        } else {
            helper.itemView.findViewById<RelativeLayout>(ViewIds.layout_course1).visibility = View.GONE
            helper.itemView.findViewById<CardView>(ViewIds.layout_course2).visibility = View.VISIBLE
            bindCourse(
                item,
                helper.itemView.findViewById(ViewIds.img_course2),
                helper.itemView.findViewById<CardView>(ViewIds.layout_course2),
                helper.itemView.findViewById(ViewIds.tv_course_title2),
                helper.itemView.findViewById(ViewIds.tv_course_class2)
            )
        }
    }

    private fun bindCourse(
        video: HomeCourseBean.Video,
        imageView: ImageView,
        layout: ViewGroup,
        tvTitle: TextView,
        tvClass: TextView
    ) {
        // Usable width is the screen width minus 30dp, and it is then halved. For example, 1080px
        // at density 3 gives 1080 - 90 = 990, so the image, container and title are each 495px
        // wide.
        val screenWidth = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30f)
        val imageWidth = (screenWidth * 0.5).toInt()
        imageView.loadScale(getImgUrl(video.courseImage), imageWidth)
        val layoutParams = layout.layoutParams
        layoutParams.width = imageWidth
        layout.layoutParams = layoutParams
        tvTitle.width = imageWidth
        // The label background is the same color for both layouts.
        tvClass.setBackgroundColor(ContextCompat.getColor(context, R.color.home_course_layout1))
        tvTitle.text = video.courseName
        tvClass.text = video.courseTypeName
    }

}
