package com.valdevik.kcsz.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Like [GridSpacingItemDecoration] for a BaseQuickAdapter with a header view: the header (and
 * footer) get no spacing, and cells are counted from the first row after the header.
 */
class GridSpacingItemDecoration2(spanCount: Int, spacing: Int, includeEdge: Boolean) :
    GridSpacingItemDecoration(spanCount, spacing, includeEdge) {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val adapter = parent.adapter
        val viewType = adapter?.getItemViewType(position)
        if (viewType == BaseQuickAdapter.HEADER_VIEW || viewType == BaseQuickAdapter.FOOTER_VIEW) return
        setOffsets(outRect, position - ((adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0))
    }
}
