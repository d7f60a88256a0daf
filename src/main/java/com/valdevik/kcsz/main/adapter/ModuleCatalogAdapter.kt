/*
 * Shows a course catalog where exactly one position is drawn as current, in the main colour. Every
 * other row is drawn in black. The highlighted position starts at 0, so the first row is marked
 * until setSelectedPosition is called, which stores the new position and rebinds every row. The
 * icon depends on pile_type: "video" rows get play icons, and any other value gets the ppt icons.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ModuleCatalogBean

class ModuleCatalogAdapter : BaseQuickAdapter<ModuleCatalogBean.Data, BaseViewHolder>(R.layout.item_course_catalog) {

    /**
     * Compared with the holder's adapterPosition during binding. A value outside the list's range
     * leaves every row unhighlighted.
     */
    private var selectedPosition = 0//播放的视频集合position
    override fun convert(helper: BaseViewHolder, item: ModuleCatalogBean.Data) {
            helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.political_elementtitle
            try {
                // %s prints "null" when public_date is null, so the line reads as the label
                // followed by "null".
                helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = String.format("发布日期：%s", item.public_date);
            } catch (e: Exception) {
            }
            //设置其中一个颜色标识正在播放
            if (helper.adapterPosition == selectedPosition) {
                if(item.pile_type=="video") helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_play_red)
                else helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_ppt_true)
                helper.itemView.findViewById<TextView>(ViewIds.tv_time).setTextColor(ContextCompat.getColor(context, R.color.colorMain))
                helper.itemView.findViewById<TextView>(ViewIds.tv_title).setTextColor(ContextCompat.getColor(context, R.color.colorMain))
            } else {
                if(item.pile_type=="video") helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_play_gray)
                else helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_ppt_false)
                helper.itemView.findViewById<TextView>(ViewIds.tv_title).setTextColor(ContextCompat.getColor(context, R.color.text_black))
                helper.itemView.findViewById<TextView>(ViewIds.tv_time).setTextColor(ContextCompat.getColor(context, R.color.text_black))
            }
    }
    /**
     * 设置选中的位置并刷新列表
     *
     * @param position 被选的位置
     */
    fun setSelectedPosition(position: Int) {
        selectedPosition = position
        // A full refresh is needed because the previously highlighted row must be repainted too.
        // For example, moving from 0 to 3 rebinds row 0 back to black and row 3 to the main
        // colour, along with every other row.
        notifyDataSetChanged()
    }

}
