/*
 * Shows teaching-case type names as keyword chips and highlights a single selected chip, tracked
 * by adapter position.
 */
package com.valdevik.kcsz.main.adapter

import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.TeachingCaseBean

class HomeCaseTypeAdapter : BaseQuickAdapter<TeachingCaseBean.Data, BaseViewHolder>(R.layout.item_flow) {
    /**
     * The field starts at 0, so the first chip is highlighted before any selection is made.
     */
    private var selectedPosition = 0

    override fun convert(helper: BaseViewHolder, item: TeachingCaseBean.Data) {
        val textView = helper.getView<TextView>(R.id.tv_keyword)
        helper.setText(R.id.tv_keyword, item.type_name)
        // This compares against adapterPosition, which counts any header views. The selected chip
        // gets a red background with white text, and the rest get gray with black text.
        if (selectedPosition == helper.adapterPosition) {
            textView.setBackgroundResource(R.drawable.corners_90_red)
            textView.setTextColor(ContextCompat.getColor(context, R.color.white))
        } else {
            textView.setBackgroundResource(R.drawable.corners_90_gray)
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_black))
        }
    }

    fun setSelectedPosition(selectedPosition: Int) {
        this.selectedPosition = selectedPosition
        // The whole list is rebound so the old chip is cleared and the new one is lit.
        notifyDataSetChanged()
    }
}
