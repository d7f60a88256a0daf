/*
 * Shows the left column of category names and marks one row as selected. The selected row gets a
 * white background and a visible indicator view, and every other row gets a gray background with
 * the indicator hidden.
 */
package com.valdevik.kcsz.main.adapter

import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.valdevik.kcsz.R
import com.valdevik.kcsz.ViewIds
import com.valdevik.kcsz.core.Initial

class ClassifyLeftAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_classfy_left) {

    /**
     * Starts at 0, so the first row shows as selected before any call to setSelectedPosition.
     */
    private var selectedPosition = 0

    override fun convert(holder: BaseViewHolder, item: String) {
        // Compared against the holder's adapter position, so the highlight follows the row's
        // current place in the list.
        if (selectedPosition == holder.adapterPosition) {
            holder.itemView.setBackgroundResource(R.color.white)
            holder.itemView.findViewById<View>(ViewIds.view).visibility = View.VISIBLE
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(Initial.mContext, R.color.bg_gray))
            holder.itemView.findViewById<View>(ViewIds.view).visibility = View.INVISIBLE
        }
        holder.itemView.findViewById<TextView>(ViewIds.tv_name).text = item
    }


    fun setSelectedPosition(position: Int) {
        this.selectedPosition = position
        // Rebinds every row so the old selection loses its highlight along with the new one
        // gaining it.
        notifyDataSetChanged()
    }
}
