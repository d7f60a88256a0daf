/*
 * Shows test information as foldable sections on QMUI's sticky section adapter. Each
 * TestInformationHeadBean header row has a title and an arrow, and each TestInformationSectionBean
 * item row shows its content text. Tapping a header title calls toggleFold, and each header bind
 * sets the arrow rotation from the section's isFold.
 */
package com.valdevik.kcsz.main.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.widget.section.QMUIDefaultStickySectionAdapter
import com.qmuiteam.qmui.widget.section.QMUIStickySectionAdapter.ViewHolder
import com.qmuiteam.qmui.widget.section.QMUISection
import com.valdevik.kcsz.R
import com.valdevik.kcsz.bean.TestInformationHeadBean
import com.valdevik.kcsz.bean.TestInformationSectionBean

class TestInformationAdapter : QMUIDefaultStickySectionAdapter<TestInformationHeadBean, TestInformationSectionBean>() {
    /**
     * Each field holds only the most recently inflated view of its kind, because every new holder
     * overwrites it.
     */
    private lateinit var headView: View
    private lateinit var contentView: View

    override fun onCreateSectionHeaderViewHolder(viewGroup: ViewGroup): ViewHolder {
        headView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_test_infomation_head, viewGroup, false)
        return ViewHolder(headView)
    }

    override fun onCreateSectionItemViewHolder(viewGroup: ViewGroup): ViewHolder {
        contentView = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_test_infomation_content, viewGroup, false)
        return ViewHolder(contentView)
    }

    override fun onBindSectionHeader(holder: ViewHolder, position: Int, section: QMUISection<TestInformationHeadBean, TestInformationSectionBean>) {
        val title = holder.itemView.findViewById<TextView>(R.id.tv_title)
        val arrowView = holder.itemView.findViewById<ImageView>(R.id.mArrowView)
        title.text= section.header.title
        // Folded sections show the arrow at 0 degrees, and expanded ones show it turned 90
        // degrees.
        arrowView.rotation = if (section.isFold) 0F else 90F
        // Clicking the title toggles folding of this section
        title.setOnClickListener {
            // The pinned sticky header copy uses the position captured at bind time. A normal
            // header row reads adapterPosition at click time, so the index reflects rows that have
            // shifted since binding.
            val pos = if (holder.isForStickyHeader) position else holder.adapterPosition
            toggleFold(pos, false)
        }
    }

    override fun onBindSectionItem(holder: ViewHolder, position: Int, section: QMUISection<TestInformationHeadBean, TestInformationSectionBean>, itemIndex: Int) {
        val content = holder.itemView.findViewById<TextView>(R.id.tv_content)
        // itemIndex is the index within this section, not the adapter position.
        content.text = section.getItemAt(itemIndex).content
    }
}
