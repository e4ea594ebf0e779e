// Stand-in for MPAndroidChart's chart components (not served here): settings that the chart keeps.
package com.github.mikephil.charting.components

import android.graphics.Typeface

open class ComponentBase {
    var isEnabled = true
    var typeface: Typeface? = null
}

open class AxisBase : ComponentBase() {
    var drawAxisLine = true
        private set
    var drawLabels = true
        private set
    var drawGridLines = true
        private set

    fun setDrawAxisLine(enabled: Boolean) { drawAxisLine = enabled }
    fun setDrawLabels(enabled: Boolean) { drawLabels = enabled }
    fun setDrawGridLines(enabled: Boolean) { drawGridLines = enabled }
}

class XAxis : AxisBase()

class YAxis : AxisBase()

class Legend : ComponentBase()

class Description : ComponentBase()
