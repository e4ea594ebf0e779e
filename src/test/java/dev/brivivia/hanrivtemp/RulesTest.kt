/*
 * Checks the app's core rules under Robolectric: config saving and typed reads, the saved
 * temperature list's per-day and size limits, parsing of the served sheet, the hour-based theme,
 * network classification, the log's day count and the peek alert's timing. Each test uses the real
 * app classes through the helpers in TestSupport. app gives the context, Sheet and serveRaw point
 * the query URL at a local server, and network fakes the active transport. Saves finish on other
 * threads, so their results are read back by polling a fresh instance with waitUntil rather than
 * at once.
 */
package dev.brivivia.hanrivtemp

import android.content.Context
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import dev.brivivia.hanrivtemp.config.GlobalConfig
import dev.brivivia.hanrivtemp.parser.NSavedListParser
import dev.brivivia.hanrivtemp.parser.NTempParser
import dev.brivivia.hanrivtemp.parser.TempData
import dev.brivivia.hanrivtemp.ui.splash.TutorialActivity
import dev.brivivia.hanrivtemp.ui.templog.adapter.TempLogAdapter
import dev.brivivia.hanrivtemp.utils.NetworkUtil
import dev.brivivia.hanrivtemp.utils.getThemeNumber
import dev.brivivia.peekalert.PeekAlert
import dev.brivivia.peekalert.createPeekAlert
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.time.LocalDate
import java.time.ZoneId
import java.time.temporal.ChronoUnit

@RunWith(RobolectricTestRunner::class)
class RulesTest {

    /**
     * One day in milliseconds (86,400,000), used to date entries a whole number of days back.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun globalConfigIsReadBackByANewInstanceAndAnUnparseableFileGivesNothing() {
        val dir = File(app.filesDir, "rules").apply { mkdirs() }
        // The edit is written out asynchronously, so the test polls the file for the new value
        // before a new instance reads it. The beta_features value is expected in
        // config-general.json too, so both categories share that file.
        GlobalConfig(dir).edit {
            getCategory("beta_features").set("alarm_time", "7:30")
            getCategory("general").set("manual_theme", 2)
        }
        val file = File(dir, "config-general.json")
        waitUntil { file.readText().contains("7:30") }
        val read = GlobalConfig(dir)
        assertEquals("7:30", read.getCategory("beta_features").getString("alarm_time"))
        assertEquals(2, read.getCategory("general").getInt("manual_theme"))

        // A corrupt file must load as an empty map and be deleted, so the next save starts clean.
        file.writeText("{not json")
        assertTrue(GlobalConfig(dir).configMap.isEmpty())
        assertFalse(file.exists())
    }

    @Test
    fun typedValuesKeepZeroAndFalseAndAnotherTypeGivesNull() {
        // Defaults apply only to missing keys: the stored 0 and false win over the defaults 5 and
        // true. Reading a key with a type other than the one stored gives null.
        val category = GlobalConfig(File(app.filesDir, "typed")).getCategory("c")
        category["zero"] = 0
        category["off"] = false
        category["pi"] = 3.5
        assertEquals(0, category.getInt("zero", 5))
        assertEquals(false, category.getBoolean("off", true))
        assertEquals(3.5, category.getDouble("pi", 0.0), 0.0)
        assertNull(category.getString("zero"))
        assertNull(category.getBoolean("pi"))
    }

    @Test
    fun savedListKeepsOneADayAtMostThirtyAndIsReadBackClearedOrEmptyWhenUndecodable() {
        // Only one entry per day is kept. The second push today is dropped, not swapped in, so the
        // list stays at "before" and the first "today".
        val parser = NSavedListParser(app)
        parser.push(TempData(1f, "before", System.currentTimeMillis() - 2 * day))
        parser.push(TempData(2f, "today"))
        parser.push(TempData(3f, "today again"))
        assertEquals(listOf("before", "today"), parser.getAllData().map { it.timestamp })

        // The 30 entries run from 40 down to 11 days ago. They are added while holding the list's
        // lock so that no save runs between them. Pushing a 31st drops the oldest entry, "0",
        // which leaves "1" first and "new" last.
        synchronized(parser.list) {
            parser.list.clear()
            (0 until 30).forEach { parser.list.add(TempData(it.toFloat(), "$it", System.currentTimeMillis() - (40 - it) * day)) }
            parser.push(TempData(30f, "new"))
        }
        assertEquals(30, parser.getAllData().size)
        assertEquals(listOf("1", "new"), listOf(parser.getAllData().first().timestamp, parser.getAllData().last().timestamp))
        // The save lands on another thread, so the test polls a fresh parser until it reads all 30
        // entries.
        waitUntil { NSavedListParser(app).getAllData().size == 30 }
        assertEquals("new", NSavedListParser(app).getAllData().last().timestamp)

        parser.clearAllData()
        assertTrue(NSavedListParser(app).getAllData().isEmpty())
        // Stored JSON that cannot be decoded gives an empty list rather than an exception.
        app.getSharedPreferences("general", Context.MODE_PRIVATE).edit().putString("nSavedList", "[{").commit()
        assertTrue(NSavedListParser(app).getAllData().isEmpty())
    }

    @Test
    fun overlappingSavesNeitherFailNorLeaveAnOlderList() {
        // Saves run on other threads, so their exceptions never reach this thread. A default
        // handler collects them so they can be asserted on.
        val failures = mutableListOf<Throwable>()
        val handler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { _, e -> synchronized(failures) { failures.add(e) } }
        try {
            val parser = NSavedListParser(app)
            repeat(2000) { parser.push(TempData(it.toFloat(), "$it", 0)) }
            // The wait ends only when a fresh read shows the last push. An older list saved after
            // a newer one would leave some earlier timestamp last.
            waitUntil { NSavedListParser(app).getAllData().lastOrNull()?.timestamp == "1999" }
            assertEquals(listOf<String>(), synchronized(failures) { failures.map { it.javaClass.name } })
        } finally {
            // The previous handler is restored so that later tests are not affected.
            Thread.setDefaultUncaughtExceptionHandler(handler)
        }
    }

    @Test
    fun sheetBodyIsReadAndABadBodyAMissingCellOrAnErrorStatusGiveNull() {
        Sheet.serve("2026-12-15 09:00", "12.3")
        // updatedOn is zeroed on both sides, so the moment each object was created does not affect
        // the comparison.
        assertEquals(TempData(12.3f, "2026-12-15 09:00").copy(updatedOn = 0), NTempParser(app).getTemp(false)!!.copy(updatedOn = 0))
        // rows is a string, not an array, so parsing must give null.
        serveRaw(200, "oops({\"table\":{\"rows\":\"none\"}})")
        assertNull(NTempParser(app).getTemp(false))
        // The single row has only two cells, while the served sheet has four columns, so the parse
        // finds no temperature.
        serveRaw(200, "x({\"a\":1,\"table\":{\"cols\":[],\"rows\":[{\"c\":[{\"v\":\"1\"},{\"v\":\"t\",\"f\":\"t\"}]}],\"parsedNumHeaders\":0}})")
        assertNull(NTempParser(app).getTemp(false))
        serveRaw(500, "")
        assertNull(NTempParser(app).getTemp(false))
    }

    @Test
    fun themeFollowsTheHourUnlessSetByHand() {
        // Hours 21 to 4 give 3, 5 to 6 and 19 to 20 give 2, 7 to 15 give 0, and 16 to 18 give 1.
        // Each band is checked at its edges.
        val hours = mapOf(0 to 3, 4 to 3, 5 to 2, 6 to 2, 7 to 0, 15 to 0, 16 to 1, 18 to 1, 19 to 2, 20 to 2, 21 to 3, 23 to 3)
        for ((hour, theme) in hours) assertEquals("hour $hour", theme, getThemeNumber(hour))
        // With auto update off, manual_theme wins: hour 3 would give 3, but the result is 1.
        Session.globalConfig.edit {
            getCategory("general").set("theme_auto_update", false)
            getCategory("general").set("manual_theme", 1)
        }
        assertEquals(1, getThemeNumber(3))
    }

    @Test
    fun networkStatusByTransport() {
        // Wi-Fi, cellular, ethernet and Bluetooth map to statuses 1 to 4. No capabilities at all
        // give 0.
        val transports = mapOf(
            NetworkCapabilities.TRANSPORT_WIFI to 1, NetworkCapabilities.TRANSPORT_CELLULAR to 2,
            NetworkCapabilities.TRANSPORT_ETHERNET to 3, NetworkCapabilities.TRANSPORT_BLUETOOTH to 4
        )
        for ((transport, status) in transports) {
            network(transport)
            assertEquals(status, NetworkUtil.getNetworkStatus(app))
        }
        network(null)
        assertEquals(0, NetworkUtil.getNetworkStatus(app))
    }

    @Test
    fun logDayCountWrapsTheYearEnd() {
        val today = LocalDate.now()
        // The entry is dated December 30 of last year, so the span crosses January 1. Run on
        // January 2, for example, the label must end in a count of 3 days ago.
        val item = LocalDate.of(today.year - 1, 12, 30)
        val adapter = TempLogAdapter(app).apply {
            mDataset = listOf(TempData(1f, "x", item.atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli()))
        }
        val holder = adapter.onCreateViewHolder(FrameLayout(app), 0)
        adapter.onBindViewHolder(holder, 0)
        assertTrue(holder.date.text.endsWith("(${ChronoUnit.DAYS.between(item, today)}일 전)"))
    }

    @Test
    fun peekAlertReplacesTheOneAtItsPositionAndHidesAfterItsTime() {
        val activity = Robolectric.buildActivity(TutorialActivity::class.java).setup().get()
        val content = activity.findViewById<FrameLayout>(android.R.id.content)
        val shown = { content.findViewById<View>(R.id.id_alert_view_top) }
        // Both alerts use the default top position, so the second replaces the first. After 2000
        // ms the alert is still shown, which it would not be on the first alert's 1000 ms timer.
        // At 3100 ms it is gone on the second alert's 3000 ms timer.
        activity.createPeekAlert { text("first"); setAutoHideMillis(1000) }.peek()
        activity.createPeekAlert { text("second"); setAutoHideMillis(3000) }.peek()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf("second"), texts(content).filter { it == "first" || it == "second" })
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000))
        assertNotNull(shown())
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertNull(shown())

        // A null autoHideMillis keeps the bottom alert up even after 60 seconds.
        activity.createPeekAlert { setPosition(PeekAlert.Position.Bottom); text("kept"); autoHideMillis = null }.peek()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60))
        assertEquals("kept", content.findViewById<View>(R.id.id_alert_view_bottom).findViewById<TextView>(R.id.content).text)
    }
}
