package com.valdevik.kcsz.widget

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Even spacing (in px) around the cells of a grid with spanCount columns, counted by adapter
 * position; with includeEdge the outer edges get the spacing too.
 */
open class GridSpacingItemDecoration(
    private val spanCount: Int,
    private val spacing: Int,
    private val includeEdge: Boolean
) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        if (position == RecyclerView.NO_POSITION) return
        setOffsets(outRect, position)
    }

    /** The offsets of the cell-th cell of the grid. */
    protected fun setOffsets(outRect: Rect, cell: Int) {
        val column = cell % spanCount
        if (includeEdge) {
            // e.g. 2 columns, spacing 10: column 0 gets left 10 / right 5, column 1 left 5 / right 10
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
