// Stands in for the chart renderer (AAChartCore-Kotlin's AAChartType) that this package held and the source
// lacks; no registry serves it here. The chart types the app draws.
package com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator

enum class AAChartType(val value: String) {
    Line("line"),
    Pie("pie"),
}
