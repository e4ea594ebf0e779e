/*
 * Each alarm broadcast posts a notification about the current water temperature. The receiver
 * makes sure the channel exists and checks connectivity. It then fetches the temperature from
 * NTempParser in a background coroutine. The text is a time-of-day greeting plus the reading, or
 * an error message when the device is offline or the fetch gives null.
 */
package dev.brivivia.hanrivtemp.alarm

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.graphics.Color
import androidx.core.app.NotificationCompat
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.parser.NTempParser
import dev.brivivia.hanrivtemp.utils.NetworkUtil
import dev.brivivia.hanrivtemp.utils.getCurrentHour
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class AlarmReceiver : BroadcastReceiver() {

    companion object {
        private const val NOTIFICATION_CHANNEL_ID = "TempNotificationChannel"
        const val NOTIFICATION_ID = 1
    }

    override fun onReceive(context: Context, intent: Intent) {
        // A status of 0 means no network connection
        val networkAvailable = NetworkUtil.getNetworkStatus(context) != 0

        val notificationManager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager
        // Creating a channel with an existing ID does not add a second channel, so running this on
        // every broadcast still leaves only one.
        createNotificationChannel(notificationManager)

        // The fetch runs off the main thread; goAsync keeps the broadcast alive until the
        // notification is posted. A null temperature falls back to the error message.
        val pendingResult = goAsync()
        CoroutineScope(Dispatchers.Default).launch {
            val contentText = if (networkAvailable) {
                NTempParser(context)
                    .getTemp(true)
                    ?.let { temp ->
                        getGreetingMessage().plus("\n현재 한강의 수온은 ${temp.temp}°C 에요!")
                    }
                    ?: "오류로 인해 수온을 불러오지 못했어요."
            } else
                "네트워크 연결에 실패하여 수온을 불러오지 못했어요."

            val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
                .setSmallIcon(R.drawable.image)
                .setContentTitle("지금 한강은｡")
                .setContentText(contentText)
                .build()
            // Every post reuses NOTIFICATION_ID, so each new notification replaces the previous
            // one.
            notificationManager.notify(NOTIFICATION_ID, notification)
            // Calling finish releases the goAsync hold, and it comes only after the notification
            // has been posted.
            pendingResult.finish()
        }
    }

    fun getGreetingMessage(): String {
        // Picks a random line from the array for the current hour. The ranges are half-open, so
        // hour 11 falls in 11 until 15, not 6 until 11. The last range covers hours 23 and 24, and
        // any hour outside 0 through 24 gives the single-entry fallback array.
        return when(getCurrentHour()) {
            in 0 until 4 -> arrayOf(
                "아직 해가 뜨지 않은 새벽에 인사드려요."
            )
            in 4 until 6 -> arrayOf(
                "골목길을 나서는 발자국 소리가 경쾌하게 들리는 새벽이에요!",
                "창 밖 동이 트는 시간이네요.",
                "오늘 하루도 행복하게 보내세요!",
                "오늘 일어날 일들에 가슴 설레는 새벽이에요!"
            )
            in 6 until 11 -> arrayOf(
                "좋은 아침이에요!",
                "좋은 하루 되세요!",
                "설레는 하루의 시작이에요!"
            )
            in 11 until 15 -> arrayOf(
                "점심 맛있게 드세요!",
                "잠시 쉬어가는 점심 시간!",
                "잠시 산책을 즐기시는 건 어떨까요?"
            )
            in 15 until 18 -> arrayOf(
                "절로 나른해지는 오후,",
                "이런 오후엔 커피 한잔 어떨까요?"
            )
            in 18 until 23 -> arrayOf(
                "어느새 해가 저물어가는 저녁이에요.",
                "오늘 하루도 수고 많으셨어요!",
                "벌써 퇴근 시간이네요. 수고 많으셨어요 :)",
                "오늘 하루 즐거우셨나요?",
                "오늘같은 날엔 치맥 어떠세요?"
            )
            in 23 until 25 -> arrayOf(
                "오늘 하루도 수고 많으셨어요!",
                "바쁘게 살아온 당신을 응원해요 :)",
                "어느새 마침표를 향해 가는 하루에요.",
                "남은 하루 평안한 기분으로 마무리하시길 바래요."
            )
            else -> arrayOf("err")
        }.random()
    }

    private fun createNotificationChannel(manager: NotificationManager) {
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            "수온 알림 채널",
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = "수온 알림 채널"
            enableLights(true)
            lightColor = Color.parseColor("#69f0ae")
            enableVibration(true)
            // The pattern alternates off and on durations in milliseconds, starting with a 100 ms
            // wait before the first vibration.
            vibrationPattern = longArrayOf(100, 200, 100, 200)
            // VISIBILITY_PRIVATE keeps the notification on the lock screen but hides its content
            // there.
            lockscreenVisibility = Notification.VISIBILITY_PRIVATE
        }
        manager.createNotificationChannel(channel)
    }
}
