// Stands in for the chart renderer (AAChartCore-Kotlin's AAChartView, a WebView running Highcharts) that this
// package held and the source lacks; no registry serves it here. A plain view: it keeps the last model it was
// given and paints that model's background colour, nothing more.
package com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.util.AttributeSet
import android.view.View

class AAChartView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /** The model last drawn, null before the first draw. */
    var chartModel: AAChartModel? = null
        private set

    fun aa_drawChartWithChartModel(chartModel: AAChartModel) {
        this.chartModel = chartModel
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val background = chartModel?.backgroundColor ?: return
        try {
            canvas.drawColor(Color.parseColor(background))
        } catch (e: IllegalArgumentException) {
            // not a colour Android reads: the view keeps its own background
        }
    }
}
