/*
 * Updates each placed square home-screen widget with the current temperature reading, drawn as an
 * image. onUpdate first checks connectivity and stops with a short toast when none is reported;
 * otherwise it fetches the reading in a background coroutine. A null reading ends with a failure
 * toast. A valid reading is rendered by renderTempText into a bitmap and pushed to every widget id
 * on the main thread.
 */
package dev.brivivia.hanrivtemp.widgets

import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.widget.RemoteViews
import android.widget.Toast

import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.parser.NTempParser
import dev.brivivia.hanrivtemp.utils.NetworkUtil
import dev.brivivia.hanrivtemp.utils.dp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetProviderSquare: AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)

        val networkStatus = NetworkUtil.getNetworkStatus(context)
        // 0: no network connection
        if (networkStatus == 0) {
            Toast.makeText(context, "수온 정보를 불러오는데 실패했어요. (인터넷 연결 없음)", Toast.LENGTH_SHORT).show()
            return
        }
        // The fetch runs off the main thread, and both the toasts and the widget updates switch
        // back to Dispatchers.Main.
        CoroutineScope(Dispatchers.Default).launch {
            val parsedData = NTempParser(context).getTemp(true)
            if (parsedData == null) {
                println("Failed to parse temp data")
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "수온 정보를 불러오는데 실패했어요.", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }
            withContext(Dispatchers.Main) {
                appWidgetIds.forEach { widgetId ->
                    val views = RemoteViews(context.packageName, R.layout.layout_widget_square)
                    views.setImageViewBitmap(
                        R.id.imageViewText,
                        context.renderTempText(parsedData.temp)
                    )
                    appWidgetManager.updateAppWidget(widgetId, views)
                }
            }
        }
    }

    private fun Context.renderTempText(temp: Float): Bitmap {
        val dim = dp(72)
        // drawText takes y as the text baseline, so dp(44) in a dp(72) square puts the baseline
        // just below the middle.
        val centerY = dp(44).toFloat()
        val centerX = dp(36).toFloat()

        val bitmap = Bitmap.createBitmap(dim, dim, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val font: Typeface = resources.getFont(R.font.googlesans_medium)
        val paint = Paint().apply {
            isAntiAlias = true
            isSubpixelText = true
            typeface = font
            style = Paint.Style.FILL
            color = getColor(R.color.text)
            textSize = dp(24).toFloat()
            textAlign = Paint.Align.CENTER
        }
        // Float formatting keeps a decimal, so 18.0 renders as "18.0°C", centred on x = dp(36).
        canvas.drawText("$temp°C", centerX, centerY, paint)
        return bitmap
    }

}
