// Stands in for the chart renderer (AAChartCore-Kotlin's AAChartStackingType) that this package held and the
// source lacks; no registry serves it here. How series stack; the app uses Normal.
package com.valdevik.kcsz.widget.AAInfographicsLib.AAChartCreator

enum class AAChartStackingType(val value: String) {
    Normal("normal"),
}
