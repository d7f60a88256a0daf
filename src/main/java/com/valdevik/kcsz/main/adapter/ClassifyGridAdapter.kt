/*
 * Shows category children as a grid split into sections, with item_exam_sheet_type as the header
 * layout and item_classify for entries. Headers show the section title and can be drawn bold,
 * depending on a flag the caller sets.
 */
package com.valdevik.kcsz.main.adapter

import android.graphics.Typeface
import android.widget.TextView
import com.chad.library.adapter.base.BaseSectionQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.ClassifyBean
import com.valdevik.kcsz.bean.XSectionBean

class ClassifyGridAdapter : BaseSectionQuickAdapter<XSectionBean<ClassifyBean.Data.Children>, BaseViewHolder>(R.layout.item_exam_sheet_type, R.layout.item_classify) {

    override fun convert(holder: BaseViewHolder, item: XSectionBean<ClassifyBean.Data.Children>) {
        // Entry rows must carry a non-null entity; a null one throws here.
        holder.itemView.findViewById<TextView>(ViewIds.tv_name).text = item.entity!!.title
    }

    /**
     * Read only while headers are bound, so it should be set before the data is shown.
     */
    private var headerBold = false

    override fun convertHeader(helper: BaseViewHolder, item: XSectionBean<ClassifyBean.Data.Children>) {
        // When the flag is false the typeface is left as the layout has it, so clearing the flag
        // later does not un-bold headers already drawn.
        if (headerBold) {
            helper.itemView.findViewById<TextView>(ViewIds.tv_type).typeface = Typeface.defaultFromStyle(Typeface.BOLD)
        }
        helper.itemView.findViewById<TextView>(ViewIds.tv_type).text = item.header
    }


    fun setHeaderBold(headerBold: Boolean) {
        this.headerBold = headerBold
    }
}
