/*
 * Renders the catalog entries of a collected element in item_course_catalog rows and draws one row
 * as selected. Each row shows the element title and a prefixed publish date. The row whose adapter
 * position equals selectedPosition gets the main color and a red play icon or a checked slide
 * icon, chosen by pile_type. Every other row gets black text and a gray or unchecked icon.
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

class CollectionElementAdapter :
    BaseQuickAdapter<ModuleCatalogBean.Data, BaseViewHolder>(R.layout.item_course_catalog) {
    /**
     * Starts at 0, so the first row is the one drawn as selected.
     */
    private var selectedPosition = 0
    override fun convert(helper: BaseViewHolder, item: ModuleCatalogBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.political_elementtitle
        // Any exception from formatting is caught and ignored, which leaves tv_time showing the
        // text it already had.
        try {
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).text = String.format("发布日期：%s", item.publicdate)
        } catch (e: Exception) {

        }

        if (helper.adapterPosition == selectedPosition) {
            // Only a pile_type of exactly "video" gets the play icon; any other value gets the
            // slide icon.
            if (item.pile_type == "video"){
                helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_play_red)
            }else{
                helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_ppt_true)
            }
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).setTextColor(
                ContextCompat.getColor(context, R.color.colorMain)
            )
            helper.itemView.findViewById<TextView>(ViewIds.tv_title).setTextColor(
                ContextCompat.getColor(context, R.color.colorMain)
            )
        } else {
            if (item.pile_type == "video"){
                helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_play_gray)
            }else{
                helper.itemView.findViewById<ImageView>(ViewIds.img_play_position).setImageResource(R.mipmap.ic_ppt_false)
            }
            helper.itemView.findViewById<TextView>(ViewIds.tv_title).setTextColor(
                ContextCompat.getColor(context, R.color.text_black)
            )
            helper.itemView.findViewById<TextView>(ViewIds.tv_time).setTextColor(
                ContextCompat.getColor(context, R.color.text_black)
            )
        }
    }
}
