/*
 * Fills the shared learning-progress row layout with a video-watching record and starts the module
 * video screen when the row is tapped. The row gets an orange header, the content line is shown,
 * and the correctness and result lines are hidden. The header shows the parent name, the content
 * shows the video name, and the time line shows only the part of the watch time before its first
 * space.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.AppContext
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.bean.LearningProgressBean
import com.valdevik.kcsz.main.activity.ModuleVideoActivity

/**视频学习记录列表*/

class LearningVideoRecordAdapter : BaseQuickAdapter<LearningProgressBean.VideoRecord, BaseViewHolder> (R.layout.item_learning_progress) {


    override fun convert(holder: BaseViewHolder, item: LearningProgressBean.VideoRecord) {
        //隐藏item中多余的文字，填充视频数据
        holder.itemView.findViewById<LinearLayout>(ViewIds.ll_title).setBackgroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.bg_orange))
        // All three visibilities are set explicitly on each bind, so the row never depends on the
        // layout's default state for these fields.
        holder.itemView.findViewById<TextView>(ViewIds.tv_content).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(ViewIds.tv_correct).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.tv_results).visibility = View.GONE
        // Any exception while filling the texts is dropped. Texts already set stay, and the click
        // listener is still attached.
        try {
            holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.parentname
            holder.itemView.findViewById<TextView>(ViewIds.tv_content).text = "课程内容：${item.videoname}"
            // Splitting on a space keeps only the first part: "A B" shows "A", and a value with no
            // space is shown whole.
            holder.itemView.findViewById<TextView>(ViewIds.tv_time).text = "学习日期：${item.videotime.split(" ")[0]}"

        } catch (e: Exception) {
        }

        holder.itemView.findViewById<LinearLayout>(ViewIds.layout).setOnClickListener {

            // Passes the parent code in both of the first two slots and this record's video code
            // last.
            ModuleVideoActivity.startActivityWithPlayCode(context,item.parentcode,item.parentcode,item.videocode)
        }
    }
}
