/*
 * Shows HomeClassicBean entries as a list of firstsubject titles and acts as its own click
 * listener. A tap copies the tapped entry's album and firstsubject into UserPreferences, then
 * closes TypeListActivity.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import com.blankj.utilcode.util.ActivityUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.UserPreferences
import com.valdevik.kcsz.bean.HomeClassicBean
import com.valdevik.kcsz.main.activity.TypeListActivity

class TypeListAdapter : BaseQuickAdapter<HomeClassicBean, BaseViewHolder>(R.layout.item_type_list),
    OnItemClickListener {
    init {
        this.setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: HomeClassicBean) {
        holder.setText(R.id.tv_title, item.firstsubject)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Both type codes receive the same album value from the tapped row.
        UserPreferences.instance.typeCode = data[position].album
        UserPreferences.instance.typeCode2 = data[position].album
        UserPreferences.instance.typeText = data[position].firstsubject
        // No result is passed back; the selection reaches other screens only through the
        // preference values set above.
        ActivityUtils.finishActivity(TypeListActivity::class.java)
    }


}
