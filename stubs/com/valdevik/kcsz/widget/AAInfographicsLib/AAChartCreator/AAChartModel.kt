// Stands in for the chart renderer (AAChartCore-Kotlin's AAChartModel) that this package held and the source
// lacks; no registry serves it here. A chart's description: it holds what the app sets (builder calls return the
// model) and gives it back through the properties.
package com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator

class AAChartModel {
    var chartType: AAChartType? = null
        private set
    var stacking: AAChartStackingType? = null
        private set
    /** "#rrggbb". */
    var backgroundColor: String? = null
        private set
    var title: String? = null
        private set
    var subtitle: String? = null
        private set
    /** "#rrggbb" colours, taken in order by the series (by the slices of a pie). */
    var colorsTheme: Array<String>? = null
        private set
    var dataLabelsEnabled: Boolean? = null
        private set
    var series: Array<AASeriesElement>? = null
        private set
    var yAxisGridLineWidth: Float? = null
        private set
    var legendEnabled: Boolean? = null
        private set
    /** x-axis labels. */
    var categories: Array<String>? = null
        private set
    var touchEventEnabled: Boolean? = null
        private set
    var yAxisTitle: String? = null
        private set

    fun chartType(prop: AAChartType): AAChartModel = apply { chartType = prop }

    fun stacking(prop: AAChartStackingType): AAChartModel = apply { stacking = prop }

    fun backgroundColor(prop: String): AAChartModel = apply { backgroundColor = prop }

    fun title(prop: String): AAChartModel = apply { title = prop }

    fun subtitle(prop: String): AAChartModel = apply { subtitle = prop }

    fun colorsTheme(prop: Array<String>): AAChartModel = apply { colorsTheme = prop }

    fun dataLabelsEnabled(prop: Boolean): AAChartModel = apply { dataLabelsEnabled = prop }

    fun series(prop: Array<AASeriesElement>): AAChartModel = apply { series = prop }

    fun yAxisGridLineWidth(prop: Float): AAChartModel = apply { yAxisGridLineWidth = prop }

    fun legendEnabled(prop: Boolean): AAChartModel = apply { legendEnabled = prop }

    fun categories(prop: Array<String>): AAChartModel = apply { categories = prop }

    fun touchEventEnabled(prop: Boolean): AAChartModel = apply { touchEventEnabled = prop }

    fun yAxisTitle(prop: String): AAChartModel = apply { yAxisTitle = prop }
}
