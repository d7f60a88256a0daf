package com.valdevik.kcsz.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.chad.library.adapter.base.BaseQuickAdapter

/**
 * Like [GridSpacingItemDecoration] for a BaseQuickAdapter with a header view: the header (and
 * footer) get no spacing, and cells are counted from the first row after the header.
 */
class GridSpacingItemDecoration2(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        val adapter = parent.adapter
        val viewType = adapter?.getItemViewType(position)
        if (viewType == BaseQuickAdapter.HEADER_VIEW || viewType == BaseQuickAdapter.FOOTER_VIEW) return
        val cell = position - ((adapter as? BaseQuickAdapter<*, *>)?.headerLayoutCount ?: 0)
        val column = cell % spanCount
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount
            outRect.right = (column + 1) * spacing / spanCount
            if (cell < spanCount) outRect.top = spacing
            outRect.bottom = spacing
        } else {
            outRect.left = column * spacing / spanCount
            outRect.right = spacing - (column + 1) * spacing / spanCount
            if (cell >= spanCount) outRect.top = spacing
        }
    }
}
