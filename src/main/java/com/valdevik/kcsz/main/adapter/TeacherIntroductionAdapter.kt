/*
 * Fills each teacher row with an avatar, the name and position title, and two indented text blocks
 * for research areas and research results.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.VideoDetailBean
import com.valdevik.kcsz.getTeacherImgUrl
import com.valdevik.kcsz.loadAvatar
import com.valdevik.kcsz.orIfEmpty

/**
 * 教师简介adapter
 */

class TeacherIntroductionAdapter : BaseQuickAdapter<VideoDetailBean.Teacher, BaseViewHolder>(R.layout.item_teacher_introduction) {
    override fun convert(helper: BaseViewHolder, item: VideoDetailBean.Teacher) {
        // The stored photo name is passed through getTeacherImgUrl, and the result is handed to
        // loadAvatar.
        helper.itemView.findViewById<ImageView>(ViewIds.img_avatar).loadAvatar(getTeacherImgUrl(item.speaker_introdufirstphoto))
        helper.itemView.findViewById<TextView>(ViewIds.tv_name).text = item.speaker_name
        helper.itemView.findViewById<TextView>(ViewIds.tv_desc).text = item.position_title
        // Both text blocks start with two tabs as an indent. The value first passes through
        // orIfEmpty with a no-information placeholder and is then placed after the tabs.
        helper.itemView.findViewById<TextView>(ViewIds.tv_desc2).text = "\t\t%s".format(item.research_areas.orIfEmpty("暂无信息"))
        helper.itemView.findViewById<TextView>(ViewIds.tv_desc3).text = "\t\t%s".format(item.research_results.orIfEmpty("暂无信息"))
    }
}
