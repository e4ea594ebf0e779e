/*
 * Tests the launch flow through LogoActivity. On first run it starts the tutorial for a result and
 * then opens the main screen with the fetched temperature. A returning user goes straight to the
 * main screen. Missing networks and server failures each show their own dialog. The "general"
 * preferences hold the isInitial and premium flags that choose these paths. The fetch runs on
 * another thread, so intents and dialogs that follow it are polled for.
 */
package dev.brivivia.hanrivtemp

import android.app.Activity
import android.content.Intent
import android.view.View
import dev.brivivia.hanrivtemp.ui.MainActivity
import dev.brivivia.hanrivtemp.ui.splash.LogoActivity
import dev.brivivia.hanrivtemp.ui.splash.TutorialActivity
import android.content.Context
import android.net.NetworkCapabilities
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.shadows.ShadowDialog
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {

    @Test
    fun firstRunShowsTheTutorialThenOpensTheMainScreenWithTheServedTemperature() {
        Sheet.serve("2026-12-15 09:00", "7.4")
        wifi()
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        val tutorial = shadowOf(logo).nextStartedActivityForResult
        assertEquals(TutorialActivity::class.java.name, tutorial.intent.component!!.className)
        // LogoActivity uses this request code when it starts the tutorial.
        assertEquals(32142, tutorial.requestCode)

        // Removes the same start from the plain queue, so the later poll finds only the main
        // screen's intent.
        shadowOf(logo).nextStartedActivity
        val done = Robolectric.buildActivity(TutorialActivity::class.java, tutorial.intent).setup().get()
        done.findViewById<View>(R.id.tutorial_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(done).resultCode)

        // Robolectric does not pass the result back by itself, so the tutorial's OK result is
        // handed to the logo screen here.
        shadowOf(logo).receiveResult(tutorial.intent, Activity.RESULT_OK, Intent())
        var main: Intent? = null
        waitUntil { shadowOf(logo).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        // The temperature and time extras come from the one row that Sheet served.
        assertEquals(7.4f, main!!.getFloatExtra("temp", 0f))
        assertEquals("2026-12-15 09:00", main!!.getStringExtra("time"))
    }

    /**
     * Clears the first-run flag, so the tutorial is skipped.
     */
    private fun returningUser() =
        app.getSharedPreferences("general", Context.MODE_PRIVATE).edit().putBoolean("isInitial", false).commit()

    private fun dialogAfterStart(): List<String> {
        // Resetting first means the wait sees only this start's dialog. Finishing the logo screen
        // keeps one start from leaking into the next.
        ShadowDialog.reset()
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        waitUntil { ShadowDialog.getLatestDialog() != null }
        return texts(ShadowDialog.getLatestDialog().window!!.decorView).also { logo.finish() }
    }

    @Test
    fun legacyPremiumFlagMigratesAndAReturningUserGoesStraightToTheMainScreen() {
        Sheet.serve("2026-12-15 10:00", "8.0")
        returningUser()
        // The old "AD" preference must become the premium flag and show the premium icon before
        // the main screen opens.
        app.getSharedPreferences("AD", Context.MODE_PRIVATE).edit().putBoolean("AD", true).commit()
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        assertTrue(app.getSharedPreferences("general", Context.MODE_PRIVATE).getBoolean("premium", false))
        assertEquals(View.VISIBLE, logo.findViewById<View>(R.id.premium_icon).visibility)
        var next: Intent? = null
        waitUntil { shadowOf(logo).nextStartedActivity?.also { next = it } != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
    }

    @Test
    fun noNetworkUnknownNetworkAndServerFailureEachShowTheirDialog() {
        returningUser()
        // No network gives the connection failure dialog. The Bluetooth transport (status 4) gives
        // the unknown error dialog.
        network(null)
        assertTrue(dialogAfterStart().contains("네트워크 연결 실패"))
        network(NetworkCapabilities.TRANSPORT_BLUETOOTH)
        assertTrue(dialogAfterStart().contains("알 수 없는 오류"))
        wifi()
        // With Wi-Fi up but a local address that nothing answers on, the fetch fails and the
        // server failure dialog is shown.
        System.setProperty("hanrivtemp.query_url", "http://127.0.0.1:9/none")
        assertTrue(dialogAfterStart().contains("서버 연결 실패"))
    }
}
