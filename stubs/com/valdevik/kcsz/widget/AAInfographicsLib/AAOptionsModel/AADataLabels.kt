// Stands in for the chart renderer (AAChartCore-Kotlin's AADataLabels) that this package held and the source
// lacks; no registry serves it here. Data-label options of a series, as the app sets them.
package com.valdevik.kcsz.widget.AAInfographicsLib.AAOptionsModel

class AADataLabels {
    var enabled: Boolean? = null
    var borderWidth: Float? = null
}
