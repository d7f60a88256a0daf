/*
 * Lists classification entries with summed course, time, PPT and PDF counts. A tap normally opens
 * ClassicListActivity for the entry's album. Once enableFromHomeClassic has been called, a tap
 * instead stores the choice in UserPreferences and closes HomeClassicActivity.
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
import com.valdevik.kcsz.main.activity.ClassicListActivity
import com.valdevik.kcsz.main.activity.HomeClassicActivity

class HomeClassicAdapter : BaseQuickAdapter<HomeClassicBean, BaseViewHolder>(R.layout.item_classification_navigation),
    OnItemClickListener {
    /**
     * The flag is false by default, so taps navigate. Call enableFromHomeClassic before taps
     * should act as a selection.
     */
    private var fromHomeClassic: Boolean = false

    init {
        setOnItemClickListener(this)
    }

    override fun convert(holder: BaseViewHolder, item: HomeClassicBean) {

        holder.setText(R.id.tv_type, item.firstsubject)
        // The course count sums the three video groups a, b and c. For example, counts of 2, 3 and
        // 0 show "5".
        holder.setText(
            R.id.tv_course_num,
            (item.videoacount + item.videobcount + item.videoccount).toString()
        )
        // The time and the minutes are likewise sums of the a, b and c fields, and the minutes are
        // wrapped in parentheses.
        holder.setText(R.id.tv_course_time, (item.videoa + item.videob + item.videoc).toString())
        holder.setText(R.id.tv_ppt_num, item.ppt.toString())
        holder.setText(R.id.tv_pdf_num, item.pdf.toString())
        holder.setText(
            R.id.tv_course_min,
            "(${(item.videoalength + item.videoblength + item.videoclength)}分钟)"
        )

    }

    override fun onItemClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        if (fromHomeClassic) {
            // album fills both typeCode and typeCode2.
            UserPreferences.instance.typeCode = data[position].album
            UserPreferences.instance.typeCode2 = data[position].album
            UserPreferences.instance.typeText = data[position].firstsubject
            // Any open HomeClassicActivity is finished, and the return skips the list launch.
            ActivityUtils.finishActivity(HomeClassicActivity::class.java)
            return
        }
        ClassicListActivity.launch(
            context,
            data[position].album, data[position].firstsubject
        )
    }

    /**
     * This is a one-way switch, and nothing on this instance turns it back off.
     */
    fun enableFromHomeClassic() {
        fromHomeClassic = true
    }
}
