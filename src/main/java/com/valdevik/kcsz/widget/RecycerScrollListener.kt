/*
 * Reports how far a RecyclerView has scrolled vertically, as a fraction of limitHeight capped at
 * 1, to an EventListener on each scroll callback. It also carries a BigDecimal division helper and
 * an ARGB color interpolator.
 */
package com.valdevik.kcsz.widget

import androidx.recyclerview.widget.RecyclerView

import java.math.BigDecimal

class RecycerScrollListener(val mRecyclerView: RecyclerView, val limitHeight: Float, val listener: EventListener) : RecyclerView.OnScrollListener() {

    private var isBlack: Boolean = false

    /**
     * Return the quotient of two numbers by BigDecimal, rounded half up to the given scale.
     *
     * @param v1 numberFrom
     * @param v2 num to divide
     * @param scale digits after the decimal point
     */
    fun div(v1: Double, v2: Double, scale: Int): Float {
        if (scale < 0) {
            throw IllegalArgumentException("The scale must be a positive integer or zero")
        }
        // Going through toString keeps the short decimal form of each double; div(2.0, 3.0, 2)
        // gives 0.67 with half-up rounding, and a zero v2 makes divide throw ArithmeticException.
        val b1 = BigDecimal(v1.toString())
        val b2 = BigDecimal(v2.toString())
        return b1.divide(b2, scale, BigDecimal.ROUND_HALF_UP).toFloat()
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    /**
     * 把滚动距离与 limitHeight 的比例（最大为 1）通知给 listener
     */
    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        // Uses the total offset of the constructor's RecyclerView, not dy, so the value tracks
        // absolute position.
        val offset = mRecyclerView.computeVerticalScrollOffset()
        // With limitHeight 200, an offset of 50 gives 0.25 and an offset of 300 gives 1.5, sent as
        // 1. With limitHeight 0, a positive offset gives Infinity, sent as 1, and offset 0 gives
        // NaN, which fails the comparison and is sent as is.
        val percent = offset / limitHeight
        listener.onOffsetChange(if (percent > 1f) 1f else percent)
    }

    /**
     * Returns startValue for fraction at or below 0 and endValue at or above 1; only in between
     * are the channels blended.
     */
    private fun evaluateColor(startValue: Int, endValue: Int, fraction: Float): Int {
        if (fraction <= 0) {
            return startValue
        }
        if (fraction >= 1) {
            return endValue
        }
        // Each channel is shifted down and masked to 8 bits: 0x80FF0000 gives A = 0x80 and R =
        // 0xFF.
        val startA = startValue shr 24 and 0xff
        val startR = startValue shr 16 and 0xff
        val startG = startValue shr 8 and 0xff
        val startB = startValue and 0xff

        val endA = endValue shr 24 and 0xff
        val endR = endValue shr 16 and 0xff
        val endG = endValue shr 8 and 0xff
        val endB = endValue and 0xff

        return startA + (fraction * (endA - startA)).toInt() shl 24 or (startR + (fraction * (endR - startR)).toInt() shl 16) or (startG + (fraction * (endG - startG)).toInt() shl 8) or startB + (fraction * (endB - startB)).toInt()
    }

    interface EventListener {
        fun onOffsetChange(percent: Float)
    }
}
