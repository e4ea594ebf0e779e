// Stand-in for MPAndroidChart's data classes (not served here): they keep what they are given.
package com.github.mikephil.charting.data

import android.graphics.Color
import android.graphics.drawable.Drawable

open class Entry(val x: Float, val y: Float)

class LineDataSet(val entries: List<Entry>, val label: String) {
    enum class Mode { LINEAR, STEPPED, CUBIC_BEZIER, HORIZONTAL_BEZIER }

    var mode = Mode.LINEAR
    var circleColor = Color.GRAY
        private set
    var drawFilled = false
        private set
    var drawCircles = true
        private set
    var drawValues = true
        private set
    var fillDrawable: Drawable? = null
    var fillAlpha = 85
    var valueTextSize = 10f
    var circleRadius = 4f
    var circleHoleRadius = 2f

    fun setCircleColor(color: Int) { circleColor = color }
    fun setDrawFilled(enabled: Boolean) { drawFilled = enabled }
    fun setDrawCircles(enabled: Boolean) { drawCircles = enabled }
    fun setDrawValues(enabled: Boolean) { drawValues = enabled }
}

class LineData(vararg val dataSets: LineDataSet) {
    var isHighlightEnabled = true
}
