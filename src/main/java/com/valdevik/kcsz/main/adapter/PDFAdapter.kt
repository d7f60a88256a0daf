/*
 * Lists PDF entries by their videoname and, on tap, opens the entry's PDF in
 * BroswerWebviewActivity, titled with that same name.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.PDFBean
import com.valdevik.kcsz.core.base.BroswerWebviewActivity
import kotlinx.android.synthetic.main.item_course_pdf.view.*

class PDFAdapter : BaseQuickAdapter<PDFBean, BaseViewHolder>(
    R.layout.item_course_pdf
), OnItemClickListener {

    init {
        // The adapter is its own click listener, so every row tap is handled by onItemClick below.
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: PDFBean) {
        helper.itemView.tv_title.text = item.videoname
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The dwppturl value becomes the file's base name in a fixed URL pattern, with ".pdf"
        // appended; an entry value x yields a path ending in x.pdf.
        val url = String.format("http://docs.example/pdf/%s.pdf", data[position].dwppturl)
        val title = data[position].videoname
        BroswerWebviewActivity.start(context, url, title)
    }
}
