/*
 * Lists course modules from ModuleListBean.Data with title, keywords, update date and a rounded
 * cover, and opens CourseVideoActivity for the tapped module. It acts as its own item click
 * listener, registered in init.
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
import com.valdevik.kcsz.getThemeImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.widget.RatioImageView

class ThemeAdapter : BaseQuickAdapter<ModuleListBean.Data, BaseViewHolder>(R.layout.item_course_list),
    OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: ModuleListBean.Data) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.political_modulename
        helper.itemView.findViewById<TextView>(ViewIds.tv_length).text = String.format("关键词：%s", item.module_keywords)
        // The updated_date string resource serves as the format pattern, and publicdate fills its
        // placeholder.
        helper.itemView.findViewById<TextView>(ViewIds.tv_type).text = String.format(
            getStringRes(R.string.updated_date),
            item.publicdate
        )

        val img = helper.itemView.findViewById<RatioImageView>(ViewIds.img_course)
        img.loadRound(getThemeImgUrl(item.political_moduleimage))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = data[position]
        // The raw political_moduleimage value is passed here, not the URL that getThemeImgUrl
        // builds in convert.
        CourseVideoActivity.start(context, item.political_modulecode, item.political_moduleimage)
    }
}
