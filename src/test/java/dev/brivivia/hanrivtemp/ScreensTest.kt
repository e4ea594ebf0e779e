/*
 * Drives whole screens under Robolectric: it clicks on shown text and checks the intents, dialogs,
 * toasts and view texts that result. Log screen tests fill Session's shared saved list before
 * building TempLogActivity, because the activity reads that list when it is set up. Intents that
 * screens send are taken from the shadow's started-activity queue in order, one per click, so each
 * read consumes the intent from the click before it.
 */
package dev.brivivia.hanrivtemp

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.viewpager.widget.ViewPager
import com.anjlab.android.iab.v3.BillingProcessor
import com.github.mikephil.charting.charts.LineChart
import dev.brivivia.hanrivtemp.parser.TempData
import dev.brivivia.hanrivtemp.ui.call.CallActivity
import dev.brivivia.hanrivtemp.ui.info.DeveloperActivity
import dev.brivivia.hanrivtemp.ui.info.DonationActivity
import dev.brivivia.hanrivtemp.ui.templog.TempLogActivity
import dev.brivivia.hanrivtemp.utils.formatDate
import devlight.io.library.ntb.NavigationTabBar
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.util.Date

@RunWith(RobolectricTestRunner::class)
class ScreensTest {

    /**
     * One day in milliseconds, used to date a seeded entry days back.
     */
    private val day = 24 * 60 * 60 * 1000L

    @Test
    fun helpLineButtonOpensTheDialer() {
        val call = Robolectric.buildActivity(CallActivity::class.java).setup().get()
        // The label's text view is not the clickable view; click climbs to the clickable parent.
        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        click(call.window.decorView, "청소년 전화 1388")
        val dial = shadowOf(call).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:1388"), dial.data)
    }

    /**
     * Two entries, 10.0 two days ago and 12.5 now, give a highest of 12.5, a lowest of 10.0, an
     * average of 11.25 and a count of 2 on the chart page.
     */
    private fun startLog(): TempLogActivity {
        Session.savedListParser.list.apply {
            clear()
            add(TempData(10f, "a", System.currentTimeMillis() - 2 * day))
            add(TempData(12.5f, "b"))
        }
        return Robolectric.buildActivity(TempLogActivity::class.java).setup().get()
    }

    @Test
    fun logPagesShowTheEntriesAndTheChartAndTheTabBarSwitchesThem() {
        val log = startLog()
        val list = texts(log.findViewById(R.id.templist))
        assertTrue(list.any { it.endsWith("(오늘)") })
        assertTrue(list.any { it.endsWith("(2일 전)") })
        assertTrue(list.contains("12.5°C"))

        val ntb = log.findViewById<NavigationTabBar>(R.id.ntb)
        val now = SystemClock.uptimeMillis()
        // A lifted touch at three quarters of the bar's width lands in its right half, which must
        // select the second page, index 1.
        ntb.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, ntb.width * 0.75f, 1f, 0))
        assertEquals(1, log.findViewById<ViewPager>(R.id.container).currentItem)
        val chart = { id: Int -> log.findViewById<TextView>(id).text.toString() }
        assertEquals("12.5°C", chart(R.id.text_view_highest))
        assertEquals("10.0°C", chart(R.id.text_view_lowest))
        // The expected average uses the same String.format pattern, so the locale's decimal
        // separator matches either way.
        assertEquals(String.format("%.2f°C", 11.25f), chart(R.id.text_view_avg))
        assertEquals("2 개", chart(R.id.text_view_saved_temp_count))
        assertEquals(2, log.findViewById<LineChart>(R.id.linechart).data!!.dataSets[0].entries.size)

        // An empty list must show dashes and a count of zero rather than failing on a missing
        // minimum or maximum.
        Session.savedListParser.list.clear()
        val empty = Robolectric.buildActivity(TempLogActivity::class.java).setup().get()
        val emptyChart = listOf(R.id.text_view_highest, R.id.text_view_lowest, R.id.text_view_avg, R.id.text_view_saved_temp_count)
        assertEquals(listOf("-", "-", "-", "0 개"), emptyChart.map { empty.findViewById<TextView>(it).text.toString() })
    }

    @Test
    fun sharingAnEntryUsesKakaoTalkElseTheBrowserElseAToast() {
        val log = startLog()
        val share = { find(log.findViewById(R.id.templist)) { it.id == R.id.buttonShare }!!.performClick() }
        share()
        assertEquals("Chrome 브라우저가 설치되어 있지 않습니다.", ShadowToast.getTextOfLatestToast())

        val browser = ComponentName("browser", "Browser")
        // The component is registered as handling https VIEW intents with the browsable category,
        // so a browser resolves and the web branch is taken.
        shadowOf(app.packageManager).addActivityIfNotPresent(browser)
        shadowOf(app.packageManager).addIntentFilterForActivity(browser, IntentFilter(Intent.ACTION_VIEW).apply {
            addCategory(Intent.CATEGORY_DEFAULT)
            addCategory(Intent.CATEGORY_BROWSABLE)
            addDataScheme("https")
        })
        share()
        val web = shadowOf(log).nextStartedActivity.data!!
        assertEquals("sharer.kakao.com", web.host)
        assertEquals("29631", web.getQueryParameter("template_id"))

        // Once the package is installed, the app key comes from the app's resources and the
        // template arguments carry the temperature with its unit.
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.kakao.talk" })
        share()
        val talk = shadowOf(log).nextStartedActivity
        assertEquals("com.kakao.talk", talk.`package`)
        assertEquals(app.getString(R.string.kakao_app_key), talk.data!!.getQueryParameter("app_key"))
        assertTrue(talk.data!!.getQueryParameter("template_args")!!.contains("°C"))
    }

    /**
     * Reads every text in the most recent dialog's window.
     */
    private fun latestDialogTexts() = texts(ShadowDialog.getLatestDialog().window!!.decorView)

    @Test
    fun donationIsUnpaidHereAndABoughtProductShowsThanksSetsPremiumAndIsListed() {
        // With nothing bought, the screen shows its no-donation text, and the coffee button shows
        // a dialog that contains the error title.
        val donation = Robolectric.buildActivity(DonationActivity::class.java).setup().get()
        val root = donation.window.decorView
        assertTrue(texts(root).contains("아직 후원 해주신 기록이 없어요.."))
        click(root, "토스로 후원하기")
        assertEquals("toss.me", shadowOf(donation).nextStartedActivity.data!!.host)
        click(root, "개발자에게 커피 한 잔 사주기")
        assertTrue(latestDialogTexts().contains("오류"))

        val bought = Date(1_700_000_000_000)
        // With the product marked bought before its button is clicked, the click shows the
        // already-donated dialog and stores the premium flag. The purchase time is listed only
        // after the main looper has run.
        BillingProcessor.markPurchased("donate_macbook", bought)
        click(root, "개발자는 맥북이 갖고싶어요")
        assertTrue(latestDialogTexts().contains("이미 후원이 완료 되었어요."))
        assertTrue(app.getSharedPreferences("general", Context.MODE_PRIVATE).getBoolean("premium", false))
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(texts(root).contains(bought.time.formatDate("yyyy/MM/dd HH:mm:ss")))
    }

    @Test
    fun developerCardActionsStartTheirIntents() {
        // Each card action must start its own intent; started clicks a label and takes the next
        // started intent.
        val developer = Robolectric.buildActivity(DeveloperActivity::class.java).setup().get()
        val root = developer.window.decorView
        assertTrue(texts(root).containsAll(listOf("홍길동", "HanrivTemp")))
        val started = { text: String -> click(root, text); shadowOf(developer).nextStartedActivity }
        assertEquals("https://github.com/example-dev", started("GitHub").dataString)
        // The e-mail intent also carries a subject line about the app.
        started("E-mail").run {
            assertEquals("mailto:feedback@app.example", dataString)
            assertEquals("지금 한강은.에 대한 의견", getStringExtra(Intent.EXTRA_SUBJECT))
        }
        assertEquals("market://details?id=dev.brivivia.hanrivtemp", started("Rate").dataString)
        // Donate stays in the app and opens DonationActivity by class.
        assertEquals(DonationActivity::class.java.name, started("Donate").component!!.className)
    }
}
