/*
 * Runs MainActivity under Robolectric with the same temperature and time extras the launch passes.
 * It then checks the screen's text, theme, ads, refresh, drawer and back handling. The
 * pull-to-refresh callback and the refresh cooldown are reached through reflection on fields.
 * Network results come from Sheet.serve or from the query URL property, and waitUntil polls for
 * anything that finishes off the main thread.
 */
package dev.brivivia.hanrivtemp

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.ResolveInfo
import android.net.Uri
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import dev.brivivia.hanrivtemp.ui.MainActivity
import dev.brivivia.hanrivtemp.ui.call.CallActivity
import dev.brivivia.hanrivtemp.ui.info.DonationActivity
import dev.brivivia.hanrivtemp.ui.settings.SettingsActivity
import dev.brivivia.hanrivtemp.ui.templog.TempLogActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {

    private fun start(temp: Float = 15f): MainActivity = Robolectric.buildActivity(
        MainActivity::class.java,
        Intent(app, MainActivity::class.java).putExtra("temp", temp).putExtra("time", "2026-12-15 09:00")
    ).setup().get()

    private fun MainActivity.text(id: Int) = findViewById<TextView>(id).text.toString()

    private fun MainActivity.refresh() {
        // Calls the SwipeRefreshLayout's stored listener directly: the same callback a pull would
        // fire, without simulating the gesture.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(binding.appBarMain.pullToRefresh) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
    }

    private fun MainActivity.shown(text: String) = texts(window.decorView).any { it.contains(text) }

    @Test
    fun showsTemperatureStatusTimeAndTheManualThemeWithAdsForFreeUsers() {
        // With automatic theming off, manual theme 3 is expected to give the night status-bar
        // colour.
        Session.globalConfig.edit {
            getCategory("general").set("theme_auto_update", false)
            getCategory("general").set("manual_theme", 3)
        }
        val main = start(15f)
        assertEquals("15.0°C", main.text(R.id.text_view_temp))
        assertTrue(main.text(R.id.text_view_status).startsWith("화창한 봄날의 수온!"))
        assertEquals("2026-12-15 09:00", main.text(R.id.text_view_temp_info))
        assertEquals(app.getColor(R.color.colorStatusbarNight), main.window.statusBarColor)
        assertEquals(View.INVISIBLE, main.findViewById<View>(R.id.premium_icon_main).visibility)
        // A free user triggers an ad load; the test expects it to fail here, and its failure text
        // shows that a load was tried.
        waitUntil { main.shown("광고 로드 실패") }

        main.findViewById<View>(R.id.button_temp_info).performClick()
        // A tap on the info button is expected to start an animation on the time text.
        assertNotNull(main.findViewById<View>(R.id.text_view_temp_info).animation)
    }

    @Test
    fun premiumShowsItsIconAndLoadsNoAds() {
        app.getSharedPreferences("general", Context.MODE_PRIVATE).edit().putBoolean("premium", true).commit()
        val main = start()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.premium_icon_main).visibility)
        // Idling lets any posted ad work run before checking that no failure text appeared.
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(main.shown("광고 로드 실패"))
    }

    @Test
    fun refreshWithinTheCooldownFetchesNothingElseShowsTheNewValueOrTheError() {
        Sheet.serve("2026-12-15 11:00", "21.5")
        val main = start(15f)
        // Fetched before any refresh; the same list is expected to hold the new entry afterwards,
        // as a screen holding it would.
        val log = Session.savedListParser.getAllData() // as the log screen holds it
        main.refresh()
        // Still inside the cooldown counted from launch, so the refresh reports done and 15.0
        // stays on screen.
        waitUntil { main.shown("새로고침 완료!") }
        assertEquals("15.0°C", main.text(R.id.text_view_temp))

        val lastUpdate = MainActivity::class.java.getDeclaredField("lastUpdateMillis").apply { isAccessible = true }
        // Zeroing the last-update time puts the cooldown in the past, so this refresh fetches
        // 21.5.
        lastUpdate.set(main, 0L)
        main.refresh()
        waitUntil { main.text(R.id.text_view_temp) == "21.5°C" }
        assertEquals("2026-12-15 11:00", main.text(R.id.text_view_temp_info))
        assertFalse(main.binding.appBarMain.pullToRefresh.isRefreshing)
        assertEquals(listOf(21.5f), log.map { it.temp })

        // The cooldown counts again from that fetch: the next pull is done at once
        System.setProperty("hanrivtemp.query_url", "http://127.0.0.1:9/none")
        main.refresh()
        // No waitUntil here: the done text must show at once, and the broken URL is never tried.
        assertTrue(main.shown("새로고침 완료!"))

        lastUpdate.set(main, 0L)
        // The refresh indicator is switched on by hand, as a real pull would leave it, so the test
        // can see the error path clear it.
        main.binding.appBarMain.pullToRefresh.isRefreshing = true
        main.refresh()
        waitUntil { main.shown("오류로 인해 수온을 불러오지 못했어요.") }
        assertFalse(main.binding.appBarMain.pullToRefresh.isRefreshing)
    }

    @Test
    fun drawerItemsStartTheirScreensShareAndFeedback() {
        val main = start()
        val screens = mapOf(
            R.id.nav_list to TempLogActivity::class.java, R.id.nav_donate to DonationActivity::class.java,
            R.id.nav_help to CallActivity::class.java, R.id.nav_settings to SettingsActivity::class.java
        )
        for ((item, screen) in screens) {
            main.onNavigationItemSelected(main.binding.navView.menu.findItem(item))
            assertEquals(screen.name, shadowOf(main).nextStartedActivity.component!!.className)
        }
        main.onNavigationItemSelected(main.binding.navView.menu.findItem(R.id.nav_send))
        val mail = shadowOf(main).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, mail.action)
        assertEquals("feedback@mail.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)!![0])

        // No store app: the share item falls back to the web page
        shadowOf(app).checkActivities(true)
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=${app.packageName}"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = android.content.pm.ActivityInfo().apply { packageName = "browser"; name = "Browser" }
        })
        main.onNavigationItemSelected(main.binding.navView.menu.findItem(R.id.nav_share))
        assertEquals(web.data, shadowOf(main).nextStartedActivity.data)
    }

    @Test
    fun backClosesTheOpenDrawerElseLeavesTheApp() {
        val main = start()
        val drawer = main.findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.openDrawer(GravityCompat.START, false)
        main.onBackPressed()
        // Sixty 16 ms frames, with computeScroll called each time, drive the drawer's closing
        // slide to its end.
        repeat(60) { // the closing slide's frames
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            drawer.computeScroll()
        }
        assertFalse(drawer.isDrawerOpen(GravityCompat.START))
        assertFalse(main.isFinishing)
        // With the drawer already closed, back finishes the activity.
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
