/*
 * Fills a home-screen widget with a water temperature and its timestamp from NTempParser. The
 * system update callback and a REFRESH broadcast both lead into update. update checks the network,
 * fetches on a background dispatcher, then switches to the main thread to rebuild every widget.
 * Each rebuilt widget gets a click PendingIntent that sends REFRESH back to this provider, so a
 * tap starts the same path again.
 */
package dev.brivivia.hanrivtemp.widgets

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.widget.RemoteViews
import android.widget.Toast

import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.parser.NTempParser
import dev.brivivia.hanrivtemp.utils.NetworkUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class WidgetProviderHorizontal : AppWidgetProvider() {

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray) {
        super.onUpdate(context, appWidgetManager, appWidgetIds)
        // false keeps the loading toast off for system-driven updates.
        update(context, appWidgetManager, appWidgetIds, false)
    }

    override fun onReceive(context: Context, intent: Intent) {
        // The base class dispatches the standard widget actions such as updates; REFRESH is not
        // one of them and is handled below.
        super.onReceive(context, intent)
        if (intent.action == REFRESH) {
            //본인의 AppWidgetProvider 상속받은 클래스
            val thisAppWidget = ComponentName(context.packageName, WidgetProviderHorizontal::class.java.name)

            val appWidgetManager = AppWidgetManager.getInstance(context)

            //설치된 이 위젯들의 id를 모두 가져옵니다.
            val appWidgetIds = appWidgetManager.getAppWidgetIds(thisAppWidget)

            //위젯들을 갱신합니다.
            update(context, appWidgetManager, appWidgetIds, true)
        }
    }

    private fun update(context: Context, appWidgetManager: AppWidgetManager, appWidgetIds: IntArray, showRefreshToast: Boolean) {
        // Only status 0 counts as offline; any other value continues. This toast also appears for
        // system-driven updates.
        when (NetworkUtil.getNetworkStatus(context)) {
            0 -> {
                Toast.makeText(context, "수온 정보를 불러오는 데 실패했어요. (인터넷 연결 없음)", Toast.LENGTH_SHORT).show()
                return
            }
        }
        if (showRefreshToast) Toast.makeText(context, "수온을 불러오는 중...", Toast.LENGTH_SHORT).show()
        // The scope has no parent job, so onReceive returns before the fetch finishes and nothing
        // cancels it.
        CoroutineScope(Dispatchers.Default).launch {
            // A null result means the fetch or parse failed; the toast is switched to Main because
            // it needs a looper thread.
            val tempData = NTempParser(context).getTemp(true) ?: run {
                println("Failed to parse temp data")
                withContext(Dispatchers.Main) {
                    Toast.makeText(context, "수온 정보를 불러오는 데 실패했어요.", Toast.LENGTH_SHORT).show()
                }
                return@launch
            }

            //위젯을 누르면 자신에게 REFRESH 브로드캐스트를 보내는 PendingIntent를 만듭니다.
            val intent = Intent(context, WidgetProviderHorizontal::class.java).setAction(REFRESH)
            // Same request code and intent each time, so the same PendingIntent is reused across
            // updates.
            val pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)

            withContext(Dispatchers.Main) {
                for (widgetId in appWidgetIds) {
                    // updateAppWidget replaces the whole view, so each widget gets a complete
                    // RemoteViews rather than a partial change.
                    val widget = RemoteViews(context.packageName, R.layout.layout_widget_horizontal).apply {
                        setOnClickPendingIntent(R.id.button, pendingIntent)
                        // A temp of 18.5 shows as "18.5°C".
                        setTextViewText(R.id.textViewWidgetTemp, "${tempData.temp}°C")
                        setTextViewText(R.id.textViewWidgetTime, tempData.timestamp)
                    }
                    //위젯을 갱신해줍니다.
                    appWidgetManager.updateAppWidget(widgetId, widget)
                }
            }
        }
    }

    companion object {
        //이 액션의 broadcast 신호를 받으면 본 위젯클래스를 업데이트합니다.
        private const val REFRESH = "Refresh"
    }

}
