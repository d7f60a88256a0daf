/*
 * Binds hot recommended courses, each with a scaled cover image, a course name and a click count.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ScreenUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.HomeHotRecommendBean
import com.valdevik.kcsz.getImgUrl
import com.valdevik.kcsz.loadScale

class HomeRecommendAdapter : BaseQuickAdapter<HomeHotRecommendBean, BaseViewHolder>(R.layout.sub_item_home_recommend) {
    override fun convert(helper: BaseViewHolder, item: HomeHotRecommendBean) {
        val imageView = helper.itemView.findViewById<ImageView>(ViewIds.img_home_recommend)
        val imgUrl = getImgUrl(item.courseImage)
        val screenWidth = ScreenUtils.getScreenWidth() - ConvertUtils.dp2px(20f)
        // The image target width is 60% of the screen width minus 20dp. For example, 1080px at
        // density 3 gives (1080 - 60) * 0.6 = 612px.
        imageView.loadScale(imgUrl, (screenWidth.toDouble() * 0.6).toInt())
        helper.setText(R.id.tv_title, item.courseName)
        // The click count is converted to a string and set as the text of ll_dtk.
        helper.setText(R.id.ll_dtk, item.clickCount.toString())
    }
}
