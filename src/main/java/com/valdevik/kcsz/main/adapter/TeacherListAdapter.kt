/*
 * Renders TeacherListBean speakers as rows with name, position, an optional research-area line and
 * a rounded photo, and opens TeacherDetailActivity for the tapped row. The adapter registers
 * itself as its own item click listener at construction, so convert only binds views while
 * onItemClick reads the same backing data list by position.
 */
package com.valdevik.kcsz.main.adapter

import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.TeacherListBean
import com.valdevik.kcsz.getTeacherImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.TeacherDetailActivity

class TeacherListAdapter : BaseQuickAdapter<TeacherListBean, BaseViewHolder>(R.layout.item_teacher_list),
        OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: TeacherListBean) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.speaker_name
        helper.itemView.findViewById<TextView>(ViewIds.tv_zhiwu).text = String.format("职务名称：%s", item.position_title)
        // Both branches set visibility because row views are recycled; without the GONE branch, a
        // row with no research areas would keep the line shown for an earlier item.
        if (!TextUtils.isEmpty(item.research_areas)) {
            helper.itemView.findViewById<TextView>(ViewIds.tv_yjly).visibility = View.VISIBLE
            helper.itemView.findViewById<TextView>(ViewIds.tv_yjly).text = String.format("研究领域：%s", item.research_areas)
        } else {
            helper.itemView.findViewById<TextView>(ViewIds.tv_yjly).visibility = View.GONE
        }

        val imgHead = helper.itemView.findViewById<ImageView>(ViewIds.img_course)
        // getTeacherImgUrl turns the photo name into a URL, which is loaded with ic_mine_avatar as
        // the second argument.
        imgHead.loadRound(getTeacherImgUrl(item.speaker_introdufirstphoto), R.mipmap.ic_mine_avatar)

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = data[position]
        TeacherDetailActivity.start(context,
                item.speaker_code,
                item.speaker_name,
                item.position_title,
                item.speaker_introdufirstphoto
        )
    }
}
