/*
 * Shows mixed search results as one list, where each SearchBean's item type picks both the layout
 * and the fields bound: module and course rows share item_course_list, and case rows use
 * item_home_case. convert hands every non-null bean to bindItem, which reads the type again from
 * the row's adapter position. A row tap opens the activity matching that type, passing the bean's
 * code and image. The adapter registers itself as its own item-click listener in init, so creating
 * it is enough to make rows clickable.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.SearchBean
import com.valdevik.kcsz.bean.SearchResultBean
import com.valdevik.kcsz.core.extension.getStringRes
import com.valdevik.kcsz.getCourseImgUrl
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.getJxImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.CaseVideoActivity
import com.valdevik.kcsz.main.activity.CourseVideoActivity
import com.valdevik.kcsz.main.activity.ModuleVideoReadyActivity
import com.valdevik.kcsz.widget.RatioImageView

/**
 * 搜索数据adapter
 */

class SearchResultAdapter : BaseMultiItemQuickAdapter<SearchBean, BaseViewHolder>(null), OnItemClickListener {
    override fun convert(holder: BaseViewHolder, item: SearchBean) {
        when (holder.itemViewType) {
            // When bean is null nothing is bound, so the row keeps whatever its views already
            // show.
            typeModule -> item.bean?.let {
                bindItem(holder, it)
            }
            typeCase -> item.bean?.let {
                bindItem(holder, it)
            }
            typeCourse -> item.bean?.let {
                bindItem(holder, it)
            }
        }
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // A tap on a row without a bean does nothing; otherwise the item type decides which
        // activity starts, each one getting that type's id field and image name.
        val bean = data[position].bean ?: return
        when (this.data[position].itemType) {
            typeModule -> ModuleVideoReadyActivity.start(context, bean.political_modulecode, bean.political_moduleimage)
            typeCase -> CaseVideoActivity.Navigator.start(context, bean.teacher_casescode, bean.teaching_image)
            typeCourse -> CourseVideoActivity.start(context, bean.courseid, bean.course_image)
        }
    }

    /**
     * These fields sit above init because Kotlin runs property initializers and init blocks in
     * textual order. If they were placed below it, init would read the default 0 and register
     * every layout under that one type.
     */
    private val typeModule = 1
    private val typeCase = 2
    private val typeCourse = 3
    private fun bindItem(holder: BaseViewHolder, data: SearchResultBean.Data) {
        when {
            // Module and course rows share a layout, so both load their image into img_course
            // while case rows load into img. Each image name goes through its own URL helper.
            getItemViewType(holder.adapterPosition) == typeModule -> {
                holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = data.political_modulename
                holder.itemView.findViewById<TextView>(ViewIds.tv_length).text = "关键词：%s".format(data.module_keywords)
                holder.itemView.findViewById<TextView>(ViewIds.tv_type).text = getStringRes(R.string.updated_date).format(data.publicdate)
                holder.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadScale(getImgUrl(data.political_moduleimage))
            }
            getItemViewType(holder.adapterPosition) == typeCase -> {
                holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = data.teacher_casesname
                holder.itemView.findViewById<TextView>(ViewIds.tv_type).text = data.first_typecname
                holder.itemView.findViewById<RatioImageView>(ViewIds.img).loadScale(getJxImgUrl(data.teaching_image))
            }
            getItemViewType(holder.adapterPosition) == typeCourse -> {
                holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = data.course_name
                holder.itemView.findViewById<TextView>(ViewIds.tv_length).text = "主讲：%s".format(data.course_speakname)
                holder.itemView.findViewById<TextView>(ViewIds.tv_type).text = getStringRes(R.string.updated_date).format(data.update_time)
                holder.itemView.findViewById<RatioImageView>(ViewIds.img_course).loadScale(getCourseImgUrl(data.course_image))
            }
        }
    }

    init {
        setOnItemClickListener(this)
        addItemType(typeModule, R.layout.item_course_list)
        addItemType(typeCase, R.layout.item_home_case)
        addItemType(typeCourse, R.layout.item_course_list)
    }
}
