/*
 * Lists course modules with title, keywords, update date and a rounded cover image, and opens the
 * module preparation screen for a tapped row. The adapter registers itself as its own item-click
 * listener when it is built. onItemClick then reads the tapped entry from the current data by
 * position.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ModuleListBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.widget.RatioImageView

/**课程列表*/

class ModuleListAdapter : BaseQuickAdapter<ModuleListBean.Data, BaseViewHolder>(R.layout.item_course_list)
        ,OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }
    override fun convert(helper: BaseViewHolder, item: ModuleListBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.political_modulename
        helper.itemView.findViewById<TextView>(ViewIds.tv_length).text = String.format("关键词：%s", item.module_keywords)
        // The updated_date string resource is used as a format template, filled with publicdate.
        helper.itemView.findViewById<TextView>(ViewIds.tv_type).text = getStringRes(R.string.updated_date)
                .format(item.publicdate)
        // The stored image value is turned into a full address by getImgUrl before being loaded
        // with rounded corners.
        helper.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadRound(getImgUrl(item.political_moduleimage))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = data[position]
        // Only the module code and the raw image value, not the getImgUrl result, are passed to
        // the next screen.
        ModuleVideoReadyActivity.start(context, item.political_modulecode, item.political_moduleimage)
    }
}
