/*
 * Binds TextbookBean rows with name, chief expert, ISBN, press, author and a rounded cover, and on
 * tap hands the whole bean to TextbookDetailActivity's Launcher. The adapter registers itself as
 * its own item click listener in init.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.TextbookBean
import com.valdevik.kcsz.getTextbookImgUrl
import com.valdevik.kcsz.loadRound
import com.valdevik.kcsz.main.activity.TextbookDetailActivity

class TextbookAdapter : BaseQuickAdapter<TextbookBean, BaseViewHolder>(R.layout.item_textbook), OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }
    override fun convert(helper: BaseViewHolder, item: TextbookBean) {
        helper.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.textbook_name
        // Expert and ISBN get fixed label prefixes through String.format, while press and author
        // are shown as raw values.
        helper.itemView.findViewById<TextView>(ViewIds.tv_experts).text = String.format("首席专家：%s", item.chief_expert)
        helper.itemView.findViewById<TextView>(ViewIds.tv_isbn).text = String.format("ISBN：%s", item.isbn)
        helper.itemView.findViewById<TextView>(ViewIds.tv_press).text = item.press
        helper.itemView.findViewById<TextView>(ViewIds.tv_other).text = item.author

        val img = helper.itemView.findViewById<ImageView>(ViewIds.img)
        // No fallback image is passed here; getTextbookImgUrl resolves the cover name to a URL.
        img.loadRound(getTextbookImgUrl(item.texbook_image))
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        val item = data[position]
        TextbookDetailActivity.Launcher.start(context, item)
    }
}
