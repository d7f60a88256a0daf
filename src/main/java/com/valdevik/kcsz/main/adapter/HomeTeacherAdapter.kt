/*
 * Binds teacher entries to cards and opens a teacher detail screen when a card is tapped. Each
 * card's image and container are sized to 40% of the screen width minus 30dp. The adapter
 * registers itself as its own item-click listener when it is built. Taps therefore arrive in
 * onItemClick with the row position, which indexes the current data list to pass the teacher's
 * code, name, title and photo onward.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.listener.OnItemClickListener
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.HomeTeacherBean
import com.valdevik.kcsz.getTeacherImgUrl
import com.valdevik.kcsz.loadScale
import com.valdevik.kcsz.main.activity.TeacherDetailActivity

class HomeTeacherAdapter : BaseQuickAdapter<HomeTeacherBean.Data, BaseViewHolder>(R.layout.sub_item_home_teacher),
    OnItemClickListener {
    init {
        setOnItemClickListener(this)
    }

    override fun convert(helper: BaseViewHolder, item: HomeTeacherBean.Data) {
        // Usable width after a 30dp margin. For example, a 1080px screen at 3x density gives 1080
        // - 90 = 990px, so each card is (990 * 0.4).toInt() = 396px wide.
        val width = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(30F)
        helper.itemView.findViewById<ImageView>(ViewIds.img_home_teacher)
            .loadScale(getTeacherImgUrl(item.speaker_introdufirst_photo), (width * 0.4).toInt())
        val param = helper.itemView.findViewById<LinearLayout>(ViewIds.layout).layoutParams
        // The container gets the same 40% width as the image, so the picture and the text below it
        // line up.
        param.width = (width * 0.4).toInt()
        helper.setText(R.id.tv_teacher_name, item.speaker_name)
        helper.setText(R.id.tv_teacher_des, item.position_title)
    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // The position indexes the adapter's data at tap time, so the entry read is whatever sits
        // at that index when the tap happens.
        TeacherDetailActivity.start(context, data[position].speaker_code,data[position].speaker_name,
                                                   data[position].position_title,data[position].speaker_introdufirst_photo)
    }


}
