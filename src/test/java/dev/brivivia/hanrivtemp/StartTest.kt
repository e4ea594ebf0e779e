package dev.brivivia.hanrivtemp

import android.app.Activity
import android.content.Intent
import android.view.View
import dev.brivivia.hanrivtemp.ui.MainActivity
import dev.brivivia.hanrivtemp.ui.splash.LogoActivity
import dev.brivivia.hanrivtemp.ui.splash.TutorialActivity
import org.junit.Assert.assertEquals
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
        assertEquals(32142, tutorial.requestCode)

        shadowOf(logo).nextStartedActivity
        val done = Robolectric.buildActivity(TutorialActivity::class.java, tutorial.intent).setup().get()
        done.findViewById<View>(R.id.tutorial_done).performClick()
        assertEquals(Activity.RESULT_OK, shadowOf(done).resultCode)

        shadowOf(logo).receiveResult(tutorial.intent, Activity.RESULT_OK, Intent())
        var main: Intent? = null
        waitUntil { shadowOf(logo).nextStartedActivity?.also { main = it } != null }
        assertEquals(MainActivity::class.java.name, main!!.component!!.className)
        assertEquals(7.4f, main!!.getFloatExtra("temp", 0f))
        assertEquals("2026-12-15 09:00", main!!.getStringExtra("time"))
    }
}
