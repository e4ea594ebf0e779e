/*
 * Picks one of four day-phase themes, either from the current hour or from a manual config
 * setting, and maps a theme to background and wave drawables. Also holds activity transition
 * helpers, a parsed-color cache and a process restart. showLogsDialog shows a bottom sheet that
 * starts from the logs stored so far. While the sheet is open it appends new logs through a keyed
 * Logger listener and removes that listener when the sheet is dismissed.
 */
package dev.brivivia.hanrivtemp.utils

import android.app.Activity
import android.app.ActivityOptions
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.transition.Slide
import android.view.Gravity
import android.view.Window
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.callbacks.onDismiss
import com.afollestad.materialdialogs.customview.customView
import com.jakewharton.processphoenix.ProcessPhoenix
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.logger.Logger
import dev.brivivia.hanrivtemp.ui.logs.LogsRecyclerViewAdapter
import java.util.HashMap
import java.util.UUID

/**
 * Theme codes returned by getThemeNumber; the drawable mappers send any other code to the day
 * images.
 */
const val THEME_DAY = 0
const val THEME_AFTERNOON = 1
const val THEME_DAWN = 2
const val THEME_NIGHT = 3

/**
 * Throws IllegalArgumentException naming the field when value is null, and otherwise does nothing.
 */
fun requiredField(fieldName: String, value: Any?) {
    value ?: throw IllegalArgumentException("Required field '$fieldName' is null")
}

fun getCurrentHour(): Int {
    // The "HH" pattern yields 0..23 in the default time zone.
    return System.currentTimeMillis().formatDate("HH").toInt()
}

/**
 * With theme_auto_update on (default true), the hour picks the theme: 17 gives afternoon, 6 gives
 * dawn and 3 gives night. A hour outside 0..24 falls to day. With it off, manual_theme is returned
 * as stored, default day.
 */
fun getThemeNumber(hour: Int = getCurrentHour()): Int {
    return if (Session.globalConfig.getCategory("general").getBoolean("theme_auto_update", true)) {
        when (hour) {
            in 7..15 -> THEME_DAY
            in 16..18 -> THEME_AFTERNOON
            in 19..20, in 5..6 -> THEME_DAWN
            in 21..24, in 0 until 5 -> THEME_NIGHT
            else -> THEME_DAY
        }
    } else {
        Session.globalConfig.getCategory("general").getInt("manual_theme", THEME_DAY)
    }
}

fun getBackgroundImageByTime(hour: Int = getCurrentHour()): Int {
    // Goes through getThemeNumber, so a manual theme setting overrides the hour.
    return when (getThemeNumber(hour)) {
        THEME_DAY -> R.drawable.hanriv_day
        THEME_AFTERNOON -> R.drawable.hanriv_afternoon
        THEME_DAWN -> R.drawable.hanriv_dawn
        THEME_NIGHT -> R.drawable.hanriv_night
        else -> R.drawable.hanriv_day
    }
}

fun getWaveImageByTime(hour: Int = getCurrentHour()): Int {
    return when (getThemeNumber(hour)) {
        THEME_DAY -> R.drawable.hanriv_day_wave
        THEME_AFTERNOON -> R.drawable.hanriv_afternoon_wave
        THEME_DAWN -> R.drawable.hanriv_dawn_wave
        THEME_NIGHT -> R.drawable.hanriv_night_wave
        else -> R.drawable.hanriv_day_wave
    }
}

/**
 * Maps a theme code directly and ignores the config and the clock.
 */
fun getBackgroundImageByTheme(theme: Int): Int {
    return when (theme) {
        THEME_DAY -> R.drawable.hanriv_day
        THEME_AFTERNOON -> R.drawable.hanriv_afternoon
        THEME_DAWN -> R.drawable.hanriv_dawn
        THEME_NIGHT -> R.drawable.hanriv_night
        else -> R.drawable.hanriv_day
    }
}

fun getWaveImageByTheme(theme: Int): Int {
    return when (theme) {
        THEME_DAY -> R.drawable.hanriv_day_wave
        THEME_AFTERNOON -> R.drawable.hanriv_afternoon_wave
        THEME_DAWN -> R.drawable.hanriv_dawn_wave
        THEME_NIGHT -> R.drawable.hanriv_night_wave
        else -> R.drawable.hanriv_day_wave
    }
}

/**
 * Runs on the UI thread with a fade in place of the default animation, and optionally finishes the
 * calling activity.
 */
fun Activity.startActivitySmooth(intent: Intent, finish: Boolean = false) = runOnUiThread {
    startActivity(intent)
    overridePendingTransition(
        android.R.anim.fade_in,
        android.R.anim.fade_out
    )
    if (finish)
        finish()
}

/**
 * The scene transition needs window content transitions enabled, as setSlideTransition does.
 */
fun Activity.startActivityWithTransition(intent: Intent) =
startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(this).toBundle())

fun Activity.setSlideTransition(){
    // Android accepts requestFeature only before the content view is set, so call this early in
    // onCreate.
    window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    window.enterTransition = Slide(Gravity.END)
    window.exitTransition = Slide(Gravity.START)
}

private val colorCache = HashMap<String, Int>()
/**
 * Parses each distinct string once; an unparseable string makes parseColor throw before anything
 * is cached.
 */
fun color(color: String): Int {
    if (color !in colorCache)
        colorCache[color] = Color.parseColor(color)
    return colorCache[color]!!
}

fun Context.restartApplication() = ProcessPhoenix.triggerRebirth(this)

fun showLogsDialog(context: Context) {
    // The dialog starts from this snapshot, and later logs arrive through the listener.
    val logsList = Logger.getLogs()
    val adapter = LogsRecyclerViewAdapter(context).apply {
        data = logsList.toMutableList()
    }

    val manager = LinearLayoutManager(context).apply {
        reverseLayout = true
        stackFromEnd = true
    }

    val dialog: MaterialDialog = MaterialDialog(context, BottomSheet(LayoutMode.WRAP_CONTENT)).apply {
        cornerRadius(res = R.dimen.card_radius)
        cancelOnTouchOutside(true)
        // With auto-dismiss off, the positive button must call dismiss itself.
        noAutoDismiss()
        title(text = "로그")
        customView(R.layout.dialog_logs)
        positiveButton(text = "닫기") {
            dismiss()
        }
    }
    dialog.findViewById<RecyclerView>(R.id.rvLog)
            .apply {
                layoutManager = manager
                this.adapter = adapter
            }.also {
                adapter.notifyItemRangeInserted(0, logsList.size)
                // A fresh key per dialog lets each dialog's listener be removed on its own.
                val key = UUID.randomUUID().toString()
                // Append new logs live while the dialog is open
                Logger.bindListener(key) { data ->
                    adapter.pushLog(data)
                    // post queues the scroll on the view, after pushLog, so it targets the new
                    // last index.
                    it.post {
                        it.smoothScrollToPosition(adapter.data.size - 1)
                    }
                }

                // Unbinding on dismiss stops the logger from pushing into a closed dialog's
                // adapter.
                dialog.onDismiss {
                    Logger.unbindListener(key)
                }
            }
    dialog.show()
}
