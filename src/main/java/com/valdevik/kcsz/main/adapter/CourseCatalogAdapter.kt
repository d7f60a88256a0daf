/*
 * Shows a course's video list in item_course_catalog rows and highlights the row at
 * selectedPosition with the main color and a yellow play icon. The owner moves the highlight with
 * setSelectedPosition, which redraws the whole list. convert then compares each row's adapter
 * position with that field.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.VideoDetailBean

class CourseCatalogAdapter :
    BaseQuickAdapter<VideoDetailBean.Vlist, BaseViewHolder>(R.layout.item_course_catalog) {
    private var selectedPosition = 0
    override fun convert(helper: BaseViewHolder, item: VideoDetailBean.Vlist) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.videoname
        try {
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = String.format("发布日期：%s", item.updatetime)
        } catch (e: Exception) {

        }

        // If selectedPosition is 2, only the row at adapter position 2 is highlighted, and every
        // other row is reset to the gray icon and black title because views are reused.
        if (helper.adapterPosition == selectedPosition) {
            helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.video_play_yellow)
            helper.itemView.findViewById<TextView>(ViewIds.tv_title).setTextColor(
                ContextCompat.getColor(context, R.color.colorMain)
            )
        } else {
            helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_play_gray)
            helper.itemView.findViewById<TextView>(ViewIds.tv_title).setTextColor(
                ContextCompat.getColor(context, R.color.text_black)
            )
        }
    }

     fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // A full refresh rebinds both the newly selected row and the one selected before it, so
        // the old highlight is cleared.
        notifyDataSetChanged()
    }
}
