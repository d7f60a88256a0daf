/*
 * Reserves space below each row of a vertical RecyclerView and paints a coloured rectangle in that
 * space. Offsets and drawing use the same rule to decide which rows get a divider.
 */
package com.valdevik.kcsz.widget

import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import androidx.annotation.ColorInt
import androidx.recyclerview.widget.RecyclerView

/**
 * A line of heightPx pixels in color below each row of a vertical list, inset by marginStart and
 * marginEnd pixels; after the last row only when [setDrawLastItem] is true (the default).
 */
class DividerDecoration(
    @ColorInt color: Int,
    private val heightPx: Int,
    private val marginStart: Int,
    private val marginEnd: Int
) : RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }
    private var drawLastItem = true

    fun setDrawLastItem(drawLastItem: Boolean) {
        this.drawLastItem = drawLastItem
    }

    /**
     * getItemOffsets and onDraw both use this rule, so the line is drawn only where space was
     * reserved.
     */
    private fun hasDivider(parent: RecyclerView, view: View): Boolean {
        val position = parent.getChildAdapterPosition(view)
        // Views with no adapter position, such as rows being removed, get no divider.
        if (position == RecyclerView.NO_POSITION) return false
        val count = parent.adapter?.itemCount ?: 0
        // For example, with 5 items and drawLastItem false, positions 0–3 get a divider and
        // position 4 does not. With no adapter, count is 0, so no row qualifies unless
        // drawLastItem is true.
        return drawLastItem || position < count - 1
    }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (hasDivider(parent, view)) outRect.bottom = heightPx
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        val left = parent.paddingLeft + marginStart
        // For example, a width of 1080 with no padding and margins of 16 and 16 draws from x = 16
        // to x = 1064.
        val right = parent.width - parent.paddingRight - marginEnd
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            if (!hasDivider(parent, child)) continue
            val params = child.layoutParams as RecyclerView.LayoutParams
            // Adding translationY keeps the line attached to rows while they animate.
            val top = child.bottom + params.bottomMargin + Math.round(child.translationY)
            c.drawRect(left.toFloat(), top.toFloat(), right.toFloat(), (top + heightPx).toFloat(), paint)
        }
    }
}
