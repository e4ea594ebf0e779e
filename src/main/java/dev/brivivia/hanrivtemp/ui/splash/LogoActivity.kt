/*
 * Runs the splash screen. It reads the "general" preferences, copies a legacy premium flag into
 * them once, and starts a tutorial on first launch. It then shows the premium icon and a looping
 * loading GIF through Coil. Finally it checks the network and fetches a temperature with
 * NTempParser. On success it opens MainActivity with the value and its timestamp; otherwise it
 * shows an error sheet that closes the activity. On first launch onCreate stops early, and init
 * runs later from onActivityResult once the tutorial reports RESULT_OK.
 */
package dev.brivivia.hanrivtemp.ui.splash

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.os.Build
import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity

import coil.Coil
import coil.ImageLoader
import coil.decode.GifDecoder
import coil.decode.ImageDecoderDecoder
import coil.request.ImageRequest

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner

import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.databinding.ActivityLogoBinding
import dev.brivivia.hanrivtemp.logger.Logger
import dev.brivivia.hanrivtemp.parser.NTempParser
import dev.brivivia.hanrivtemp.ui.MainActivity
import dev.brivivia.hanrivtemp.utils.NetworkUtil
import dev.brivivia.hanrivtemp.utils.startActivitySmooth

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.serialization.ExperimentalSerializationApi

@ExperimentalSerializationApi
class LogoActivity : AppCompatActivity() {

    /**
     * Set first thing in onCreate; showErrorDialog reads binding.root.context, so no dialog can be
     * shown before inflation.
     */
    private lateinit var binding: ActivityLogoBinding

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLogoBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A null here means the tutorial was just started, so the premium icon, the GIF and init
        // are all skipped; only init is rerun afterwards, from onActivityResult.
        val preferences = initSharedPref() ?: return
        val premium = preferences.getBoolean("premium", false)

        binding.premiumIcon.visibility = if(premium) View.VISIBLE else View.INVISIBLE

        // Must come before the request below so that Coil.imageLoader returns the loader that has
        // a GIF decoder registered.
        initCoilGif()

        val gifImage = binding.gifImage
        Coil.imageLoader(gifImage.context).enqueue(
            ImageRequest.Builder(gifImage.context)
                .data(R.drawable.loadgif)
                .target(gifImage)
                .build()
        )

        init()
    }


    /**
     * The sheet ignores outside touches and noAutoDismiss keeps it open, so the positive button is
     * the only way out, and it both dismisses the sheet and finishes the activity.
     */
    fun showErrorDialog(
        title: String,
        message: String
    ) {
        MaterialDialog(binding.root.context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
            lifecycleOwner()

            cornerRadius(30f)
            cancelOnTouchOutside(false)
            noAutoDismiss()

            title(text = title)
            message(text = message)
            positiveButton(text = "확인") {
                dismiss()
                finish()
            }
        }.show()
    }

    private fun init() {
        // Statuses 1, 2 and 3 count as connected and 0 as offline; any other value is shown in the
        // message, e.g. status 5 gives "Unknown network state: 5".
        when(val status = NetworkUtil.getNetworkStatus(applicationContext)) {
            // connected
            1, 2, 3 -> {
                // The fetch runs off the main thread; only the error path switches back to Main,
                // because the dialog touches views.
                CoroutineScope(Dispatchers.Default).launch {
                    val temp = NTempParser(this@LogoActivity).getTemp()
                    // A null result from getTemp is treated as a failed server exchange.
                    if (temp != null) {
                        Intent(this@LogoActivity, MainActivity::class.java).apply {
                            this.putExtra("temp", temp.temp)
                            this.putExtra("time", temp.timestamp)
                        }.also {
                            this@LogoActivity.startActivitySmooth(it)
                        }
                    } else withContext(Dispatchers.Main) {
                        showErrorDialog(
                            "서버 연결 실패",
                            "서버와의 통신에 실패했습니다.\n" +
                                    "잠시 후 다시 시도해주시고,\n" +
                                    "문제가 지속된다면 개발자 이메일\n" +
                                    "(support@devmail.example)\n" +
                                    "로 문의해주세요."
                        )
                    }
                }
            }
            // not connected
            0 -> {
                showErrorDialog(
                    "네트워크 연결 실패",
                    "네트워크 연결에 실패했습니다.\n" +
                            "인터넷 상태를 확인하고 다시 시도해주세요."
                )
            }
            else -> {
                showErrorDialog(
                    "알 수 없는 오류",
                    """
                        알 수 없는 오류가 발생했습니다.
                        잠시 후 다시 시도해주세요.
                        (Unknown network state: $status)
                    """.trimIndent()
                )
            }
        }
    }

    private fun initCoilGif() {
        ImageLoader.Builder(applicationContext).apply {
            components {
                // Platform ImageDecoder exists only from API 28, so older devices fall back to
                // Coil's GifDecoder.
                if (Build.VERSION.SDK_INT >= 28) {
                    add(ImageDecoderDecoder.Factory())
                } else {
                    add(GifDecoder.Factory())
                }
            }
        }.build().let {
            // Replaces the app-wide default loader, which every later Coil.imageLoader call
            // returns.
            Coil.setImageLoader(it)
        }
    }

    private fun initSharedPref(): SharedPreferences? {
        // Its platform type is nullable, so it can be set to null after the tutorial starts; a null
        // return tells onCreate to stop there.
        var preferences = getSharedPreferences("general", MODE_PRIVATE)

        // Runs once: isMigrated is written whether or not premium was found. For example, a legacy
        // "AD" file with AD=true writes premium=true, while AD=false writes only the flag.
        if (!preferences.getBoolean("isMigrated", false)) {
            val legacyPref = getSharedPreferences("AD", MODE_PRIVATE)
            val isPremium = legacyPref.getBoolean("AD", false)

            preferences.edit().apply {
                if (isPremium) {
                    putBoolean("premium", true)
                }

                putBoolean("isMigrated", true)
                apply()
            }
            Logger.i("Migrating legacy data")
        }

        // A missing key counts as first launch. The flag is cleared right after the tutorial
        // starts, so an abandoned tutorial is not shown again.
        if (preferences.getBoolean("isInitial", true)) {
            TutorialManager()
                .initialize(this)
                .startTutorial()

            preferences.edit()
                .apply {
                    putBoolean("isInitial", false)
                    apply()
                }

            preferences = null
        }

        return preferences
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a successful tutorial result starts the fetch; a cancelled one leaves the splash
        // idle.
        if (requestCode == TutorialManager.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            init()
        }

    }

}
