/*
 * Lists ZtjsBean items by type_name and, on a tap, starts ZtjsExamActivity with that item's
 * type_code and type_name.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.ZtjsBean
import com.valdevik.kcsz.main.activity.ZtjsExamActivity

class ZtjsAdapter : BaseQuickAdapter<ZtjsBean, BaseViewHolder>(R.layout.item_ztjs) {
    init {
        setOnItemClickListener(object : OnItemClickListener{
            override fun onItemClick(
                adapter: BaseQuickAdapter<*, *>,
                view: View,
                i: Int
            ) {
                // this@ZtjsAdapter is needed because plain this here is the anonymous listener;
                // position i indexes the adapter's current data list.
                ZtjsExamActivity.start(this@ZtjsAdapter.context,data[i].type_code,data[i].type_name)
            }
        })
    }
    override fun convert(holder: BaseViewHolder, item: ZtjsBean) {
        holder.setText(R.id.tv_title,item.type_name)
    }

}
