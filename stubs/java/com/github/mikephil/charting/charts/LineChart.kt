// Stand-in for MPAndroidChart's LineChart (not served here), a renderer: it keeps what it is given
// and draws the entries as a simple line scaled to the view, with a circle at each point.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    val legend = Legend()
    val description = Description()
    var borderColor = Color.BLACK
        private set
    var isScaleEnabled = true
        private set

    var data: LineData? = null
        set(value) {
            field = value
            invalidate()
        }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeWidth = 4f }

    fun setBorderColor(color: Int) { borderColor = color }

    fun setScaleEnabled(enabled: Boolean) { isScaleEnabled = enabled }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val set = data?.dataSets?.firstOrNull() ?: return
        val entries = set.entries
        if (entries.isEmpty()) return
        val minX = entries.minOf { it.x }
        val maxX = entries.maxOf { it.x }
        val minY = entries.minOf { it.y }
        val maxY = entries.maxOf { it.y }
        val pad = set.circleRadius * 2
        fun px(x: Float) = pad + (if (maxX > minX) (x - minX) / (maxX - minX) else 0.5f) * (width - 2 * pad)
        fun py(y: Float) = height - pad - (if (maxY > minY) (y - minY) / (maxY - minY) else 0.5f) * (height - 2 * pad)
        paint.color = borderColor
        for (i in 1 until entries.size)
            canvas.drawLine(px(entries[i - 1].x), py(entries[i - 1].y), px(entries[i].x), py(entries[i].y), paint)
        if (set.drawCircles) {
            paint.color = set.circleColor
            for (entry in entries) canvas.drawCircle(px(entry.x), py(entry.y), set.circleRadius, paint)
        }
    }
}
