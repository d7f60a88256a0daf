/*
 * Shows each case entry as a row with its title, type name and scaled cover image, and opens the
 * case video screen when a row is tapped. The adapter registers itself as its own item click
 * listener, so the tap handler reads the entry straight from the adapter's data list by position.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.CaseListBean
import com.valdevik.kcsz.getJxImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import com.valdevik.kcsz.widget.RatioImageView

class CaseListAdapter : BaseQuickAdapter<CaseListBean.Data, BaseViewHolder>(R.layout.item_home_case), OnItemClickListener {

    init {
        setOnItemClickListener(this)
    }


    override fun convert(helper: BaseViewHolder, item: CaseListBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.teacher_casesname
        helper.itemView.findViewById<TextView>(ViewIds.tv_type).text = item.first_typecname
        helper.itemView.findViewById<RatioImageView>(ViewIds.img).loadScale(getJxImgUrl(item.teaching_image))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val d = data[position]
        // The case code and the raw teaching image value are handed to the video screen, while the
        // row itself shows the image through getJxImgUrl.
        CaseVideoActivity.start(context, d.teacher_casescode, d.teaching_image)
    }


}
