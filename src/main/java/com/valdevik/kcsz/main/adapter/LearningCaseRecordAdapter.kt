/*
 * Fills the shared learning-progress row layout with a case-study record and opens the case video
 * screen when the row is tapped. The row gets a red header, the content line is shown, and the
 * correctness and result lines are hidden. The video record adapter uses the same layout with an
 * orange header, different fields and a different destination.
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
import com.valdevik.kcsz.main.activity.CaseVideoActivity

class LearningCaseRecordAdapter : BaseQuickAdapter<LearningProgressBean.VideoCase, BaseViewHolder>(R.layout.item_learning_progress) {


    override fun convert(holder: BaseViewHolder, item: LearningProgressBean.VideoCase) {
        //隐藏item中多余的文字，填充案例数据
        holder.itemView.findViewById<LinearLayout>(ViewIds.ll_title).setBackgroundColor(ContextCompat.getColor(AppContext.getContext(), R.color.bg_red))
        // All three visibilities are set explicitly on each bind, so the row never depends on the
        // layout's default state for these fields.
        holder.itemView.findViewById<TextView>(ViewIds.tv_content).visibility = View.VISIBLE
        holder.itemView.findViewById<TextView>(ViewIds.tv_correct).visibility = View.GONE
        holder.itemView.findViewById<TextView>(ViewIds.tv_results).visibility = View.GONE
        // Any exception while filling the texts is dropped. Texts set before it stay, later ones
        // keep what the recycled view last showed, and the click listener below is still attached.
        try {
            holder.itemView.findViewById<TextView>(ViewIds.tv_title).text = item.teacher_cases_name
            holder.itemView.findViewById<TextView>(ViewIds.tv_content).text = "课程内容：${item.teacher_cases_name}"
            holder.itemView.findViewById<TextView>(ViewIds.tv_time).text = "学习日期：${item.time}"
        } catch (e: Exception) {
        }
        // The listener captures this bound item. Rebinding the view replaces it, so a tap always
        // opens the case currently shown in the row.
        holder.itemView.findViewById<LinearLayout>(ViewIds.layout).setOnClickListener {
            CaseVideoActivity.start(context,item.teacher_cases_code,item.teacher_cases_code)
        }
    }
}
