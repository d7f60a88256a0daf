// Stands in for the chart renderer (AAChartCore-Kotlin's AASeriesElement) that this package held and the source
// lacks; no registry serves it here. One series of a chart: it holds what the app sets (builder calls return the
// element) and gives it back through the properties.
package com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator

import com.valdevik.kcsz.widget.AAInfographicsLib.AAOptionsModel.AADataLabels

class AASeriesElement {
    var name: String? = null
        private set
    /** Numbers, or [label, number] pairs (pie slices). */
    var data: Array<Any>? = null
        private set
    var innerSize: String? = null
        private set
    var type: AAChartType? = null
        private set
    var dataLabels: AADataLabels? = null
        private set

    fun name(prop: String): AASeriesElement = apply { name = prop }

    fun data(prop: Array<Any>): AASeriesElement = apply { data = prop }

    fun innerSize(prop: String): AASeriesElement = apply { innerSize = prop }

    fun type(prop: AAChartType): AASeriesElement = apply { type = prop }

    fun dataLabels(prop: AADataLabels): AASeriesElement = apply { dataLabels = prop }
}
