/*
 * Drives the app's launch by hand under Robolectric, since nothing here starts activities or
 * delivers results by itself. Each started activity is read off the launching activity's shadow
 * queue, then built from that same intent and set up. This way the extras LogoActivity puts in its
 * intent reach MainActivity unchanged. The wait loop pumps the main looper because LogoActivity
 * may start MainActivity only after work posted back to it has run.
 */
package dev.brivivia.hanrivtemp

import android.app.Activity
import android.os.Looper
import android.widget.Button
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import dev.brivivia.hanrivtemp.ui.MainActivity
import dev.brivivia.hanrivtemp.ui.splash.LogoActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * The README's start, not a test: does the host's part as Android would. It creates the
 * application, launches the launcher activity, follows the activities it starts to MainActivity
 * and prints what the main screen shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartExample {

    @Test
    fun start() {
        ApplicationProvider.getApplicationContext<GlobalApplication>()
        val logo = Robolectric.buildActivity(LogoActivity::class.java).setup().get()
        // Non-null only when LogoActivity asked for a result, which here means it started the
        // tutorial.
        var next = shadowOf(logo).nextStartedActivityForResult
        if (next != null) {
            // First run: the tutorial, finished with its button, gives its result to LogoActivity
            shadowOf(logo).nextStartedActivity
            val tutorial = Robolectric.buildActivity(Class.forName(next.intent.component!!.className) as Class<Activity>, next.intent).setup().get()
            tutorial.findViewById<Button>(R.id.tutorial_done).performClick()
            // Hands LogoActivity the tutorial's result code and data as if the tutorial had
            // returned normally.
            shadowOf(logo).receiveResult(next.intent, shadowOf(tutorial).resultCode, shadowOf(tutorial).resultIntent)
        }
        val end = System.currentTimeMillis() + 20_000
        var intent = shadowOf(logo).nextStartedActivity
        // Idles the main looper and sleeps 20 ms on each pass, so background work gets time to
        // post back; it gives up after 20 seconds.
        while (intent == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
            intent = shadowOf(logo).nextStartedActivity
        }
        checkNotNull(intent) { "LogoActivity opened nothing: ${shadowOf(Looper.getMainLooper())}" }
        val main = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        println("Temperature: " + main.findViewById<TextView>(R.id.text_view_temp).text)
        // Newlines become spaces so the status prints on one line.
        println("Status:      " + main.findViewById<TextView>(R.id.text_view_status).text.toString().replace("\n", " "))
        println("Time:        " + main.findViewById<TextView>(R.id.text_view_temp_info).text)
    }
}
