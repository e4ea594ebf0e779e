/*
 * Exercises work the app does without its main screen: the alarm broadcast's notification, the
 * greeting chosen by hour, and the two home-screen widgets. Each case first sets what the sheet
 * returns through Sheet.serve or serveRaw. It then triggers the receiver or widget and polls with
 * waitUntil, because the fetch finishes off the main thread. The default time zone is JVM-wide, so
 * it is saved when the class is created and restored after each test.
 */
package dev.brivivia.hanrivtemp

import android.app.Notification
import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Looper
import android.widget.ImageView
import android.widget.TextView
import dev.brivivia.hanrivtemp.alarm.AlarmReceiver
import dev.brivivia.hanrivtemp.utils.dp
import dev.brivivia.hanrivtemp.utils.getCurrentHour
import dev.brivivia.hanrivtemp.widgets.WidgetProviderHorizontal
import dev.brivivia.hanrivtemp.widgets.WidgetProviderSquare
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class BackgroundTest {

    private val zone = TimeZone.getDefault()

    @After
    fun restoreZone() = TimeZone.setDefault(zone)

    private fun notificationText(): String {
        // Clearing first means size() > 0 refers to the notification from this broadcast, not one
        // left by an earlier call.
        app.getSystemService(NotificationManager::class.java).cancelAll()
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        waitUntil { manager.size() > 0 }
        return manager.getNotification(AlarmReceiver.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT)!!
    }

    @Test
    fun theAlarmPostsTheTemperatureOrTheNetworkOrErrorText() {
        Sheet.serve("2026-12-15 06:00", "5.5")
        assertTrue(notificationText().endsWith("\n현재 한강의 수온은 5.5°C 에요!"))
        // Points the query URL at a local address where no valid answer comes back, so the next
        // fetch is expected to give the error text.
        System.setProperty("hanrivtemp.query_url", "http://127.0.0.1:9/none")
        assertEquals("오류로 인해 수온을 불러오지 못했어요.", notificationText())
        network(null)
        assertEquals("네트워크 연결에 실패하여 수온을 불러오지 못했어요.", notificationText())
    }

    @Test
    fun aSlowFetchForTheAlarmLeavesTheMainThreadFree() {
        val answer = CountDownLatch(1)
        val body = """x({"a":1,"table":{"cols":[],"rows":[{"c":[null,{"v":"t","f":"t"},null,{"v":"4.5도"}]}],"parsedNumHeaders":0}})"""
        // The latch holds the answer back for up to five seconds. Idling the main looper must
        // still return with no notification, so the receiver cannot be waiting for the fetch on
        // the main thread.
        serveRaw(200, body) { answer.await(5, TimeUnit.SECONDS) }
        val manager = shadowOf(app.getSystemService(NotificationManager::class.java))
        app.sendBroadcast(Intent(app, AlarmReceiver::class.java))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(0, manager.size())
        // Releasing the latch lets the answer through, and the notification then shows the cell's
        // number.
        answer.countDown()
        waitUntil { manager.size() > 0 }
        assertTrue(manager.getNotification(AlarmReceiver.NOTIFICATION_ID).extras.getString(Notification.EXTRA_TEXT)!!.endsWith("4.5°C 에요!"))
    }

    private fun atHour(hour: Int) {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT"))
        // Example: if getCurrentHour reports 20 under GMT and hour is 3, the offset is (3 - 20 +
        // 24) % 24 = 7. GMT+07:00 then makes the local hour 3.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+%02d:00".format((hour - getCurrentHour() + 24) % 24)))
    }

    @Test
    fun greetingsFollowTheHour() {
        val receiver = AlarmReceiver()
        // Hours 3 and 4, and 10 and 11, fall on either side of a change of message set. Where a
        // set is given, the greeting may be any one of its messages.
        atHour(3)
        assertEquals("아직 해가 뜨지 않은 새벽에 인사드려요.", receiver.getGreetingMessage())
        atHour(4)
        assertTrue(receiver.getGreetingMessage() in setOf(
            "골목길을 나서는 발자국 소리가 경쾌하게 들리는 새벽이에요!", "창 밖 동이 트는 시간이네요.",
            "오늘 하루도 행복하게 보내세요!", "오늘 일어날 일들에 가슴 설레는 새벽이에요!"
        ))
        atHour(10)
        assertTrue(receiver.getGreetingMessage() in setOf("좋은 아침이에요!", "좋은 하루 되세요!", "설레는 하루의 시작이에요!"))
        atHour(11)
        assertTrue(receiver.getGreetingMessage() in setOf("점심 맛있게 드세요!", "잠시 쉬어가는 점심 시간!", "잠시 산책을 즐기시는 건 어떨까요?"))
    }

    @Test
    fun horizontalWidgetShowsTemperatureAndTimeAndATapRefreshesIt() {
        Sheet.serve("2026-12-15 12:00", "9.1")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetProviderHorizontal::class.java, R.layout.layout_widget_horizontal)
        val text = { view: Int -> widgets.getViewFor(id).findViewById<TextView>(view).text.toString() }
        waitUntil { text(R.id.textViewWidgetTemp) == "9.1°C" }
        assertEquals("2026-12-15 12:00", text(R.id.textViewWidgetTime))

        Sheet.serve("2026-12-15 13:00", "9.6")
        // A tap on the widget's button must fetch again and show the newly served value.
        widgets.getViewFor(id).findViewById<android.view.View>(R.id.button).performClick()
        waitUntil { text(R.id.textViewWidgetTemp) == "9.6°C" }
    }

    @Test
    fun squareWidgetDrawsTheTemperature() {
        Sheet.serve("2026-12-15 12:00", "9.1")
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        val id = widgets.createWidget(WidgetProviderSquare::class.java, R.layout.layout_widget_square)
        val image = { widgets.getViewFor(id).findViewById<ImageView>(R.id.imageViewText).drawable }
        waitUntil { image() is BitmapDrawable }
        // The drawn text bitmap is expected to be 72 dp wide, as converted by the app's dp helper.
        assertEquals(dp(72), (image() as BitmapDrawable).bitmap.width)
    }
}
