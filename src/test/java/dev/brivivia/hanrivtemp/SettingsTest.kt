/*
 * Tests SettingsActivity by clicking rows and checking what each click stores or sets off. start
 * runs before every test: it clears AlarmManager's static field and then builds a fresh activity,
 * and it is called again when a test needs the screen rebuilt. Stored values are read from
 * Session.globalConfig. Side effects are checked through the started-activity queue (restarts
 * through ProcessPhoenix), the shadow system alarm manager and the latest Material dialog.
 */
package dev.brivivia.hanrivtemp

import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import dev.brivivia.hanrivtemp.ui.logs.LogsRecyclerViewAdapter
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.WhichButton
import com.afollestad.materialdialogs.actions.getActionButton
import com.jakewharton.processphoenix.ProcessPhoenix
import com.mikepenz.aboutlibraries.ui.LibsActivity
import dev.brivivia.hanrivtemp.alarm.AlarmManager
import dev.brivivia.hanrivtemp.logger.Logger
import dev.brivivia.hanrivtemp.parser.TempData
import dev.brivivia.hanrivtemp.ui.info.DeveloperActivity
import dev.brivivia.hanrivtemp.ui.settings.SettingsActivity
import dev.brivivia.hanrivtemp.ui.splash.TutorialActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    private lateinit var settings: SettingsActivity
    /**
     * A getter, so it always follows the activity that start built most recently.
     */
    private val root get() = settings.window.decorView
    /**
     * A getter, read from the shared config on each access, so it reflects edits the activity has
     * just made.
     */
    private val config get() = Session.globalConfig.getCategory("beta_features")

    @Before
    fun start() {
        // AlarmManager keeps the first system service it was given: this test's application's
        AlarmManager::class.java.getDeclaredField("alarmManager").apply { isAccessible = true }.set(null, null)
        settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    }

    /**
     * A restart shows up as a started ProcessPhoenix activity. The check consumes that intent from
     * the queue.
     */
    private fun restarted() = shadowOf(settings).nextStartedActivity.component!!.className == ProcessPhoenix::class.java.name

    /**
     * Alarms that the app has set on the Android system alarm manager, read through its shadow.
     */
    private fun alarms() = shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms

    private fun dialog() = ShadowDialog.getLatestDialog() as MaterialDialog

    @Test
    fun aGeneralSettingIsStoredAndItsRestartPopUpRestartsTheApp() {
        // Automatic theme change starts on, so one click stores false. The change shows a bottom
        // alert whose action restarts the app.
        click(root, "테마 자동 변경")
        assertEquals(false, Session.globalConfig.getCategory("general").getBoolean("theme_auto_update"))
        val action = root.findViewById<View>(R.id.id_alert_view_bottom).findViewById<View>(R.id.card_action)
        action.performClick()
        assertTrue(restarted())
    }

    @Test
    fun dependentItemsFollowTheirToggle() {
        // Finds a row's label by its exact text.
        val row = { text: String -> find(root) { it is TextView && it.text == text }!! }
        // Theme choice stays disabled while automatic change is on. Alarm time stays disabled
        // while the daily alarm is off.
        assertFalse(row("테마 설정").isEnabled)
        assertFalse(row("알림 시간").isEnabled)
        click(root, "테마 자동 변경")
        assertTrue(row("테마 설정").isEnabled)
        click(root, "매일 수온 알림")
        assertTrue(row("알림 시간").isEnabled)
    }

    @Test
    fun theAlarmToggleSchedulesAndCancelsAndTheTimeIsChecked() {
        // With no alarm_time stored, turning the alarm on schedules a single alarm at 7:00.
        click(root, "매일 수온 알림")
        assertEquals(true, config.getBoolean("temp_alarm"))
        val at = Calendar.getInstance().apply { timeInMillis = alarms().single().triggerAtTime }
        assertEquals(7 to 0, at[Calendar.HOUR_OF_DAY] to at[Calendar.MINUTE])

        click(root, "알림 시간")
        val input = find(dialog().window!!.decorView) { it is EditText } as EditText
        // "24:00" is out of range and "7:5" has a one-digit minute. Both are rejected with an
        // error on the input, and nothing is stored.
        for (wrong in listOf("24:00", "7:5")) {
            input.setText(wrong)
            dialog().getActionButton(WhichButton.POSITIVE).performClick()
            assertEquals("시간 형식이 올바르지 않아요.", input.error)
            assertNull(config.getString("alarm_time"))
        }
        // A valid time is stored and moves the existing alarm rather than adding a second one, so
        // single() still holds.
        input.setText("23:59")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertEquals("23:59", config.getString("alarm_time"))
        val moved = Calendar.getInstance().apply { timeInMillis = alarms().single().triggerAtTime }
        assertEquals(23 to 59, moved[Calendar.HOUR_OF_DAY] to moved[Calendar.MINUTE])
        // A time already passed today goes off tomorrow, not at once
        click(root, "알림 시간")
        (find(dialog().window!!.decorView) { it is EditText } as EditText).setText("00:00")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(alarms().single().triggerAtTime > System.currentTimeMillis())

        // Turning the toggle off cancels the alarm, leaving none scheduled.
        click(root, "매일 수온 알림")
        assertTrue(alarms().isEmpty())
    }

    @Test
    fun tutorialAgainAndClearingTheLogAfterConfirmingRestartsWithoutIt() {
        click(root, "앱 설명 다시 보기")
        // The tutorial is started for a result.
        val tutorial = shadowOf(settings).nextStartedActivityForResult
        assertEquals(TutorialActivity::class.java.name, tutorial.intent.component!!.className)
        // The same start also sits in the plain queue. Taking it here keeps restarted() from
        // reading the tutorial start instead of the restart.
        shadowOf(settings).nextStartedActivity

        // After the confirmation dialog, the list is emptied in memory and its preference key is
        // removed, and then the app restarts.
        Session.savedListParser.push(TempData(9f, "x"))
        click(root, "수온 기록 초기화")
        dialog().getActionButton(WhichButton.POSITIVE).performClick()
        assertTrue(Session.savedListParser.getAllData().isEmpty())
        assertFalse(app.getSharedPreferences("general", Context.MODE_PRIVATE).contains("nSavedList"))
        assertTrue(restarted())
    }

    @Test
    fun sixTapsEnableDeveloperModeWithItsLiveLogAndPremiumToggle() {
        val button = settings.findViewById<View>(R.id.button_dev_mode)
        // Two taps show a teaser toast. Four more, six in all, turn developer mode on and store it
        // under dev_mode.
        repeat(2) { button.performClick() }
        assertEquals("기분좋은 향기가 솔솔 피어난다...", ShadowToast.getTextOfLatestToast())
        repeat(4) { button.performClick() }
        assertEquals("개발자 모드 활성화", ShadowToast.getTextOfLatestToast())
        assertEquals(true, Session.globalConfig.getCategory("dev_mode").getBoolean("enabled"))

        // With premium set, start rebuilds the activity so the developer rows and the premium
        // row's text appear.
        app.getSharedPreferences("general", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit()
        start()
        assertTrue(texts(root).contains("광고 제거 제거"))
        // A line logged before the dialog opens is already in its list.
        Logger.i("before the dialog")
        click(root, "로그 보기")
        val logs = dialog().findViewById<RecyclerView>(R.id.rvLog).adapter as LogsRecyclerViewAdapter
        assertTrue(logs.data.any { it.text == "before the dialog" })
        // A line logged while the dialog is open shows up only after the main looper runs, as the
        // last entry.
        Logger.i("while it is open")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("while it is open", logs.data.last().text)
    }

    @Test
    fun infoRowsOpenTheDeveloperAndLicenceScreensWhichListsTheAppsLibraries() {
        click(root, "개발자")
        assertEquals(DeveloperActivity::class.java.name, shadowOf(settings).nextStartedActivity.component!!.className)
        click(root, "오픈소스 라이센스")
        val intent = shadowOf(settings).nextStartedActivity
        assertEquals(LibsActivity::class.java.name, intent.component!!.className)
        // The licence screen is built from the same intent the settings screen sent.
        val licences = Robolectric.buildActivity(LibsActivity::class.java, intent).setup().get().window.decorView
        val list = find(licences) { it is RecyclerView } as RecyclerView
        // The library list fills in after setup, so the test polls until it has more than two
        // rows.
        waitUntil { list.adapter!!.itemCount > 2 }
        // Each row is scrolled into view and laid out first, so a view holder exists to read its
        // texts.
        val rows = (0 until list.adapter!!.itemCount).map {
            list.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idle()
            texts(list.findViewHolderForAdapterPosition(it)!!.itemView)
        }
        assertTrue(rows.any { it.containsAll(listOf("jsoup", "Jonathan Hedley", "1.18.3", "MIT License")) })
        assertTrue(rows.any { it.containsAll(listOf("Coil", "2.7.0", "Apache License 2.0")) })
    }
}
