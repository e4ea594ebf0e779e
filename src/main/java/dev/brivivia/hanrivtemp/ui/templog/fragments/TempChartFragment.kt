/*
 * Builds a summary of the saved water temperature readings. It reads every record from
 * Session.savedListParser once, when the view is created. It fills the highest, lowest, average
 * and count text views, then plots the readings as a filled cubic line chart.
 */
package dev.brivivia.hanrivtemp.ui.templog.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.content.res.AppCompatResources
import androidx.fragment.app.Fragment
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.databinding.FragmentTempChartBinding
import dev.brivivia.hanrivtemp.parser.TempData
import dev.brivivia.hanrivtemp.utils.color

class TempChartFragment: Fragment() {

    private var _binding: FragmentTempChartBinding? = null
    /**
     * Throws if used before onCreateView assigns _binding.
     */
    private val binding get() = _binding!!

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        _binding = FragmentTempChartBinding.inflate(inflater, container, false)

        val data: List<TempData> = Session.savedListParser.getAllData()
        val entries = ArrayList<Entry>(data.size)
        // Starts at the most negative float (not Float.MIN_VALUE, which is the smallest positive
        // one) so any reading replaces it. With no data, they and the average show "-".
        var maxTemp = -Float.MAX_VALUE
        var minTemp = Float.MAX_VALUE

        data.forEachIndexed { index, item ->
            if (item.temp > maxTemp)
                maxTemp = item.temp
            if (item.temp < minTemp)
                minTemp = item.temp
            // The x value is the list position, not a time, so points are evenly spaced in list
            // order; the third record sits at x = 2.
            entries.add(Entry(index.toFloat(), item.temp))
        }
        // Float division, so an empty list gives 0f / 0 = NaN here, which is not shown. Example:
        // 10.0, 11.0 and 12.5 give 33.5 / 3 ≈ 11.17.
        val avgTemp = data.map { it.temp }.sum() / data.size

        // Float's own toString is used here, so 12.5 shows as "12.5°C", while the average is fixed
        // to two decimals.
        binding.textViewHighest.text = if (data.isEmpty()) "-" else "${maxTemp}°C"
        binding.textViewLowest.text = if (data.isEmpty()) "-" else "${minTemp}°C"
        // String.format without a locale uses the default one, so some locales print a comma, as
        // in "11,17°C".
        binding.textViewAvg.text = if (data.isEmpty()) "-" else "${String.format("%.2f", avgTemp)}°C"
        binding.textViewSavedTempCount.text = "${data.size} 개"

        val dataSet = LineDataSet(entries, "수온 기록").apply {
            setCircleColor(Color.GRAY)
            setDrawFilled(true)
            fillDrawable = AppCompatResources.getDrawable(requireContext(), R.drawable.gradient_chart)
            mode = LineDataSet.Mode.CUBIC_BEZIER
            setDrawCircles(true)
            fillAlpha = 30
            setDrawValues(true)
            valueTextSize = 14f
            circleRadius = 6f
            circleHoleRadius = 4f
        }
        val lineData = LineData(dataSet).apply {
            // With highlighting off, tapping a point draws no highlight marker.
            isHighlightEnabled = false
        }

        binding.linechart.apply {
            xAxis.apply {
                typeface = resources.getFont(R.font.nanumsquare_round_bold)
                setDrawAxisLine(false)
                // All axis labels are hidden; the readings are shown only through the per-point
                // values turned on in the data set.
                setDrawLabels(false)
            }
            axisLeft.apply {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                setDrawLabels(false)
            }
            axisRight.apply {
                setDrawGridLines(false)
                setDrawAxisLine(false)
                setDrawLabels(false)
            }
            legend.isEnabled = true
            setBorderColor(color("#FBC02D"))
            // This turns off pinch and double-tap zoom on both axes, so the whole series always
            // fits the view.
            setScaleEnabled(false)
            description.isEnabled = false
            this.data = lineData
        }
        return binding.root
    }
}
