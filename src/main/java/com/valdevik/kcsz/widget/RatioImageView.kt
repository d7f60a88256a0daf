package com.valdevik.kcsz.widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * An ImageView whose height follows its width at a set ratio ([setDimensionRatio]); without a
 * ratio it measures like a plain ImageView.
 */
class RatioImageView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    AppCompatImageView(context, attrs, defStyleAttr) {

    private var ratioWidth = 0
    private var ratioHeight = 0

    /** Keeps width:height at w:h, e.g. (750, 500) for 3:2. */
    fun setDimensionRatio(w: Int, h: Int) {
        ratioWidth = w
        ratioHeight = h
        requestLayout()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        if (ratioWidth <= 0 || ratioHeight <= 0) return
        val width = measuredWidth
        setMeasuredDimension(width, width * ratioHeight / ratioWidth)
    }
}
