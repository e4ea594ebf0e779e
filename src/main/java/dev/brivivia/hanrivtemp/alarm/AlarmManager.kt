/*
 * Schedules and cancels a single daily repeating broadcast to AlarmReceiver. The lookup, the
 * scheduling and the cancel all build the same PendingIntent, with request code 1 and the same
 * target. Because of this, a lookup finds an alarm set earlier and cancel matches it. The system
 * AlarmManager is cached in a companion field after the first call.
 */
package dev.brivivia.hanrivtemp.alarm

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.icu.util.Calendar
import dev.brivivia.hanrivtemp.logger.Logger

class AlarmManager {

    companion object {

        /**
         * One day in milliseconds: 24 * 60 * 60 * 1000 = 86,400,000.
         */
        private const val REPEAT_INTERVAL_DAY = 24 * 60 * 60 * 1000L

        private var alarmManager: android.app.AlarmManager? = null

        private fun Context.getAlarmManager(): android.app.AlarmManager {
            if (alarmManager == null)
                alarmManager = getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            return alarmManager!!
        }

        private fun Context.getPendingIntentOrNull(): PendingIntent? {
            // FLAG_NO_CREATE makes this return null instead of creating an intent, so it only
            // reports whether a matching alarm intent already exists.
            return PendingIntent.getBroadcast(this, 1, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE)
        }

        private fun Context.getPendingIntent(): PendingIntent {
            return PendingIntent.getBroadcast(this, 1, Intent(this, AlarmReceiver::class.java), PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        }

        fun setAlarm(context: Context, time: String, cancelIfExists: Boolean = true){
            if (cancelIfExists && context.getPendingIntentOrNull() != null) {
                Logger.i("Canceled existing alarm")
                cancelAlarm(context)
            }
            // Expects "HH:mm": "07:30" gives hour 7 and minute 30. A string with no colon or with
            // non-numeric parts throws here.
            val hour = time.split(":")[0].toInt()
            val minute = time.split(":")[1].toInt()
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = System.currentTimeMillis()
            // Only the time of day is replaced. A time that has already passed today moves to
            // tomorrow, so the first alarm is not set in the past.
            calendar[Calendar.HOUR_OF_DAY] = hour
            calendar[Calendar.MINUTE] = minute
            calendar[Calendar.SECOND] = 0
            // For example, at 08:00 a time of "07:30" has passed, so the first trigger is 07:30
            // tomorrow, while "09:00" stays today.
            if (calendar.timeInMillis <= System.currentTimeMillis())
                calendar.add(Calendar.DAY_OF_MONTH, 1)
            Logger.v("diffMillis= ${calendar.timeInMillis - System.currentTimeMillis()}")
            context.getAlarmManager().setRepeating(
                android.app.AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                REPEAT_INTERVAL_DAY,
                context.getPendingIntent()
            )
            Logger.i("Alarm set on $time")
        }

        fun cancelAlarm(context: Context) {
            Logger.i("Alarm canceled")
            // Cancelling works by matching an equivalent PendingIntent, which FLAG_UPDATE_CURRENT
            // creates if needed. This call therefore runs the same way whether or not an alarm is
            // set.
            context.getAlarmManager().cancel(context.getPendingIntent())
        }
    }
}
