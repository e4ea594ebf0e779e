/*
 * Drives the main screen: it shows a temperature and a timestamp passed in through the launching
 * Intent, picks a status line for that temperature, themes the views from a theme number, and lets
 * the user pull to refresh. A refresh calls NTempParser in a background coroutine, subject to a
 * cooldown measured from lastUpdateMillis. It then writes temp and time and updates the views on
 * the main thread. Users who are not premium get a banner and a preloaded interstitial that a
 * refresh may show. The drawer menu opens other screens, the store page or an email draft.
 */
package dev.brivivia.hanrivtemp.ui

import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.res.ColorStateList
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.lifecycle.lifecycleScope
import coil.Coil
import coil.request.ImageRequest
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.google.android.material.navigation.NavigationView
import com.google.android.material.snackbar.Snackbar
import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.databinding.ActivityMainBinding
import dev.brivivia.hanrivtemp.databinding.ContentMainBinding
import dev.brivivia.hanrivtemp.parser.NTempParser
import dev.brivivia.hanrivtemp.ui.call.CallActivity
import dev.brivivia.hanrivtemp.ui.info.DonationActivity
import dev.brivivia.hanrivtemp.ui.settings.SettingsActivity
import dev.brivivia.hanrivtemp.ui.templog.TempLogActivity
import dev.brivivia.hanrivtemp.utils.color
import dev.brivivia.hanrivtemp.utils.getBackgroundImageByTheme
import dev.brivivia.hanrivtemp.utils.getThemeNumber
import dev.brivivia.hanrivtemp.utils.percent
import dev.brivivia.hanrivtemp.utils.startActivitySmooth
import dev.brivivia.hanrivtemp.utils.startActivityWithTransition
import dev.brivivia.hanrivtemp.utils.createNotiPeek
import dev.brivivia.peekalert.PeekAlert
import kotlin.properties.Delegates
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Registers itself as the drawer's item listener in onCreate, so every menu tap goes to
 * onNavigationItemSelected below.
 */
class MainActivity:
    AppCompatActivity(),
    NavigationView.OnNavigationItemSelectedListener
{
    lateinit var binding: ActivityMainBinding
    // Points at the layout included inside appBarMain. The fade-in listener reads it, which works
    // because animations only start after onCreate assigns it.
    lateinit var content: ContentMainBinding
    // Stays null for premium users, and for everyone until a load succeeds.
    private var popupAd: InterstitialAd? = null

    // Fades the info label in over 300 ms, and its end starts fadeOutAnim. fillAfter keeps each
    // final alpha, so the label stays visible for about 3 s before fading out.
    private val fadeInAnim: AlphaAnimation = AlphaAnimation(0f, 1f)
    .apply {
        duration = 300
        fillAfter = true
        setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationEnd(animation: Animation?) {
                content.textViewTempInfo.startAnimation(fadeOutAnim)
            }
            override fun onAnimationRepeat(animation: Animation?) {
            }
            override fun onAnimationStart(animation: Animation?) {
            }
        })
    }

    private val fadeOutAnim: AlphaAnimation = AlphaAnimation(1f, 0f)
    .apply {
        duration = 300
        fillAfter = true
        // fadeInAnim's startOffset is never set, so this works out to 0 + 3000 = 3000 ms. The read
        // works only because fadeInAnim is declared above and is already initialized.
        startOffset = this@MainActivity.fadeInAnim.startOffset + 3000
    }

    // Reading temp or time before onCreate assigns them throws IllegalStateException.
    var temp: Float by Delegates.notNull()
        private set

    var time: String by Delegates.notNull()
        private set

    // Starts at construction time and moves forward only after a successful fetch.
    private var lastUpdateMillis = System.currentTimeMillis()

    private val tempParser by lazy { NTempParser(this) }

    // Premium requires the stored flag to be true and the dev_mode switch disable_premium to be
    // off.
    private fun isPremium(): Boolean {
        val isPremium = getSharedPreferences("general", MODE_PRIVATE).getBoolean("premium", false)
        val disablePremium = Session.globalConfig.getCategory("dev_mode").getBoolean("disable_premium", false)
        return isPremium && !disablePremium
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //Setup main layout
        binding = ActivityMainBinding.inflate(
            layoutInflater
        ).also { setContentView(it.root) }
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayShowTitleEnabled(false)

        content = binding.appBarMain.include

        intent.also { intent ->
            this.temp = intent.getFloatExtra("temp", 0f)
            // A missing "temp" extra becomes 0f, but a missing "time" extra throws at the non-null
            // assertion.
            this.time = intent.getStringExtra("time")!!
        }

        //Setup if premium
        content.premiumIconMain.visibility = if(isPremium()) View.VISIBLE
        else {
            // Ad setup runs only in the non-premium branch. This branch's value, INVISIBLE, hides
            // the premium icon.
            MobileAds.initialize(this)
            val adRequest = AdRequest.Builder().build()
            content.adView.loadAd(adRequest)
            InterstitialAd.load(this, "ca-app-pub-0000000000000000/0000000000", adRequest, object : InterstitialAdLoadCallback() {
                override fun onAdFailedToLoad(adError: LoadAdError) {
                    // On failure only a snackbar appears. popupAd stays null, so showAd does
                    // nothing afterward.
                    Snackbar.make(binding.root, "광고 로드 실패: ${adError.message}", Snackbar.LENGTH_SHORT).show()
                }

                override fun onAdLoaded(interstitialAd: InterstitialAd) {
                    popupAd = interstitialAd
                }
            })
            View.INVISIBLE
        }


        //Setup content
        content.run {
            textViewTemp.text = "${temp}°C"
            textViewStatus.text = getStateText(temp)
            textViewTempInfo.text = time
        }

        this.updateTheme(getThemeNumber())

        //Setup click, swipe listeners
        val activity = this
        binding.run {
            appBarMain.pullToRefresh.setOnRefreshListener {
                this@MainActivity.refreshTemp()
            }
            appBarMain.buttonCall.setOnClickListener {
                val intent = Intent(activity, CallActivity::class.java)
                activity.startActivitySmooth(intent)
            }
            // Resets the label to the current time and replays the fade-in, which chains the
            // fade-out again.
            content.buttonTempInfo.setOnClickListener {
                content.textViewTempInfo.apply {
                    text = activity.time
                    startAnimation(activity.fadeInAnim)
                }
            }
        }

        //Setup nav view
        val drawerLayout = binding.drawerLayout
        // The toggle is registered as a drawer listener, and syncState makes its icon match the
        // drawer's current open state.
        val toggle = ActionBarDrawerToggle(
            this, drawerLayout, toolbar,
            R.string.navigation_drawer_open, R.string.navigation_drawer_close
        ).apply(drawerLayout::addDrawerListener)

        toggle.syncState()

        binding.navView.setNavigationItemSelectedListener(this)
        // Plays the fade-in and fade-out once when the screen opens.
        content.textViewTempInfo.startAnimation(fadeInAnim)
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout.isDrawerOpen(GravityCompat.START))
            drawerLayout.closeDrawer(GravityCompat.START)
        else
            finishAffinity()
    }

    private fun updateTheme(theme: Int): Int {
        // The same theme index selects from all four companion arrays, so it must be 0 to 3.
        val textColor   = color(textColors[theme])
        val statusColor = color(statusColors[theme])
        val toolbarColor = color(toolbarColors[theme])
        val statusBarColor = getColor(statusBarColors[theme])
        content.run {
            // Coil loads the background asynchronously into the image view, so the colors below
            // apply before the image appears.
            Coil.imageLoader(imageViewBackground.context).enqueue(
                ImageRequest.Builder(imageViewBackground.context)
                    .data(getBackgroundImageByTheme(theme))
                    .target(imageViewBackground)
                    .build()
            )
            textViewTitle.setTextColor(textColor)
            textViewSubTitle.setTextColor(textColor)
            textViewStatus.setTextColor(statusColor)
            textViewTempInfo.backgroundTintList = ColorStateList.valueOf(toolbarColor)
        }
        window.statusBarColor = statusBarColor
        // Returns the resolved toolbar color. onCreate ignores the result.
        return toolbarColor
    }

    private fun showAd() {
        // The interstitial shows only when percent(60) returns true and an ad has loaded.
        if(percent(60)) {
            println("showing ad, popupAd= $popupAd")
            popupAd?.show(this)
        }
    }

    private fun refreshTemp() {
        // Shows a loading alert right away. showDonePeek later reuses this same alert object for
        // the success message.
        val peek = createNotiPeek(
            icon = R.drawable.ic_round_refresh_24,
            iconTint = R.color.text,
            title = "수온을 불러오는 중..."
        ).also(PeekAlert::peek)
        // Runs before the cooldown check, so an ad can appear even on a pull that skips the fetch.
        showAd()
        val elapsed = System.currentTimeMillis() - this.lastUpdateMillis
        // With a cooldown of 60000, a pull at 45000 ms since the last fetch (or the screen's start)
        // skips the fetch but still reports done.
        if(elapsed < TEMP_REFRESH_COOLDOWN) {
            binding.appBarMain.pullToRefresh.isRefreshing = false
            peek.run(::showDonePeek)
            return
        }

        lifecycleScope.launch(Dispatchers.Default) {
            // A null result counts as a failure: the spinner stops and a separate error alert
            // appears. lastUpdateMillis is left unchanged, so the next pull fetches again
            // immediately.
            val tempData = tempParser.getTemp(true) ?: run {
                withContext(Dispatchers.Main) {
                    binding.appBarMain.pullToRefresh.isRefreshing = false
                    this@MainActivity.createNotiPeek(
                        R.drawable.ic_round_error_24,
                        R.color.code_error,
                        "오류로 인해 수온을 불러오지 못했어요.\n나중에 다시 시도해주세요."
                    ).peek()
                }
                return@launch
            }
            // These are assigned on the Default dispatcher and then read on Main in the block
            // below.
            temp = tempData.temp
            time = tempData.timestamp
            withContext(Dispatchers.Main) {
                lastUpdateMillis = System.currentTimeMillis()
                content.run {
                    textViewTemp.text = "${temp}°C"
                    textViewStatus.text = getStateText(temp)
                    textViewTempInfo.text = time
                    binding.appBarMain.pullToRefresh.isRefreshing = false
                }
                peek.run(::showDonePeek)
            }
        }
    }

    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Each screen entry opens its activity through startActivityWithTransition. The help entry
        // opens the same CallActivity as the call button.
        when (item.itemId) {
            R.id.nav_list -> {
                Intent(this, TempLogActivity::class.java)
                    .also(this::startActivityWithTransition)
            }
            R.id.nav_donate -> {
                Intent(this, DonationActivity::class.java)
                    .also(this::startActivityWithTransition)
            }
            R.id.nav_help -> {
                Intent(this, CallActivity::class.java)
                    .also(this::startActivityWithTransition)
            }
            R.id.nav_settings -> {
                Intent(this, SettingsActivity::class.java)
                    .also(this::startActivityWithTransition)
            }
            R.id.nav_share -> {
                // Tries the market: scheme first. If no app handles it, the same store page opens
                // over https instead.
                try {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=$packageName")
                        )
                    )
                } catch (e: ActivityNotFoundException) {
                    startActivity(
                        Intent(
                            Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
                        )
                    )
                }
            }
            R.id.nav_send -> {
                // Builds a plain-text email draft with a fixed recipient, subject and body, then
                // hands it to whichever app handles ACTION_SEND.
                val intent = Intent(Intent.ACTION_SEND)
                intent.type = "text/plain"
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("feedback@mail.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, "지금 한강은.에 대한 의견")
                intent.putExtra(Intent.EXTRA_TEXT, "의견이나 개선점을 개발자에게 보내 앱을 개선할 수 있도록 도와주세요!\n")
                startActivity(intent)
            }
        }

        // The drawer closes after any item, including unmatched ids. Returning true marks the
        // tapped item as selected.
        findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
        return true
    }

    private fun getStateText(temp: Float): String {
        // when takes the first true branch, so a boundary value falls into the lower range. For
        // example, 0f gets the first text, 12f the second, 20f the third and 30f the fifth.
        // Anything above 30, or NaN, gets the else text.
        return when {
            -Float.MAX_VALUE <= temp && temp <= 0f -> "빙하기가 다시 도래한 건가요?\n얼어 죽기 딱 좋은 날씨예요."
            0f <= temp && temp <= 12f -> "이런 날씨에 수영 하실 생각은 아니죠?\n아직 수영 하기엔 좀 낮은 수온이에요."
            12f <= temp && temp <= 20f -> "화창한 봄날의 수온!\n수영 하기 딱 좋은 날씨예요."
            20f <= temp && temp <= 25f -> "조금은.. 뜨거울 지도..?\n날씨는 덥지만 수온은 높지 않아요."
            25f <= temp && temp <= 30f -> "꽤.. 뜨거울 지도..?\n수온이 이 정도라면, 외부 활동은 자제하세요."
            else -> "당장 지구가 멸망해도 이상하지 않을 날씨예요.\n어쩌면 버그가 아닐지도."
        }
    }

    companion object {
        /**
         * In milliseconds, compared against the elapsed time in refreshTemp. A pull 45000 ms after
         * the last fetch is skipped.
         */
        private const val TEMP_REFRESH_COOLDOWN = 60000

        /**
         * The four arrays line up by theme index. The first three hold hex strings passed to
         * color(), while statusBarColors holds resource ids resolved with getColor.
         */
        private val textColors = arrayOf("#000000", "#000000", "#000000", "#cfd8dc")
        private val statusColors = arrayOf("#000000", "#cfd8dc", "#cfd8dc", "#000000")
        private val toolbarColors = arrayOf("#c9e4f7", "#adcbe7", "#798ada", "#28292e")
        private val statusBarColors = arrayOf(R.color.colorStatusbarDay, R.color.colorStatusbarAfternoon, R.color.colorStatusbarDawn, R.color.colorStatusbarNight)

        /**
         * Turns the existing loading alert into a success message with a check icon and shows it
         * again, then returns the same alert.
         */
        private fun showDonePeek(alert: PeekAlert) = alert.apply {
            setIcon(R.drawable.ic_round_check_24)
            setIconTint(R.color.code_green)
            setText("새로고침 완료!")
            peek()
        }
    }
}
