/*
 * Lists teaching cases, showing each case's name, author code, keywords and a rounded cover image.
 * Tapping a row opens CaseVideoActivity for that case.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.getJxImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import kotlinx.android.synthetic.main.item_course_list.view.*

class RelevantCaseListAdapter : BaseQuickAdapter<CaseListBean.Data, BaseViewHolder>(
    R.layout.item_course_list
), OnItemClickListener {

    init {
        // The adapter is its own item-click listener, so row taps are handled by onItemClick
        // below.
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: CaseListBean.Data) {
        helper.itemView.tv_title.text = item.teacher_casesname
        // The label prefixes sit in the format strings, so empty author or keyword fields still
        // show their labels.
        helper.itemView.tv_length.text = String.format("作者：%s", item.speaker_code)
        helper.itemView.tv_type.text = String.format("关键词：%s", item.teacher_keyword)
        // The cover is loaded from the URL that getJxImgUrl builds from teaching_image.
        helper.itemView.img_course.loadRound(getJxImgUrl(item.teaching_image))

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item: CaseListBean.Data = data[position]
        // The case code and the raw teaching_image value are passed on, not the built image URL.
        CaseVideoActivity.Navigator.start(context, item.teacher_casescode, item.teaching_image)
    }
}
