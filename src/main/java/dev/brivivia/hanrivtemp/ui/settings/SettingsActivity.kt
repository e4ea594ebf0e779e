/*
 * Builds and runs the settings screen: getSettingObjects declares categories of toggles, a
 * spinner, a validated text field and buttons through the config DSL, and onCreate hands that
 * tree, with the values stored in Session.globalConfig, to a ConfigAdapter bound to the
 * RecyclerView. Each change the adapter reports is written back to globalConfig first. After that,
 * a change in the general category offers an app restart, and a change in beta_features schedules
 * or cancels the daily alarm through AlarmManager. onCreate also loads a theme-dependent wave
 * image with Coil, fades the header as the list scrolls, and wires a hidden button that turns on
 * developer mode after six taps.
 */
package dev.brivivia.hanrivtemp.ui.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.content.Intent
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import coil.Coil
import coil.request.ImageRequest

import com.afollestad.materialdialogs.LayoutMode
import com.afollestad.materialdialogs.MaterialDialog
import com.afollestad.materialdialogs.bottomsheets.BottomSheet
import com.afollestad.materialdialogs.lifecycle.lifecycleOwner
import com.mikepenz.aboutlibraries.LibsBuilder

import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.Session
import dev.brivivia.hanrivtemp.alarm.AlarmManager
import dev.brivivia.hanrivtemp.config.CategoryConfigObject
import dev.brivivia.hanrivtemp.config.config
import dev.brivivia.hanrivtemp.databinding.ActivitySettingsBinding
import dev.brivivia.hanrivtemp.ui.config.ConfigAdapter
import dev.brivivia.hanrivtemp.ui.info.DeveloperActivity
import dev.brivivia.hanrivtemp.ui.splash.TutorialManager
import dev.brivivia.hanrivtemp.utils.THEME_DAY
import dev.brivivia.hanrivtemp.utils.THEME_NIGHT
import dev.brivivia.hanrivtemp.utils.createSimplePeek
import dev.brivivia.hanrivtemp.utils.getThemeNumber
import dev.brivivia.hanrivtemp.utils.getWaveImageByTheme
import dev.brivivia.hanrivtemp.utils.restartApplication
import dev.brivivia.hanrivtemp.utils.setSlideTransition
import dev.brivivia.hanrivtemp.utils.showLogsDialog
import dev.brivivia.peekalert.PeekAlert

class SettingsActivity: AppCompatActivity() {

    companion object {
        /**
         * Status bar colors ordered by theme index, so a THEME_ constant or the result of
         * getThemeNumber picks its color directly; any index outside 0..3 throws.
         */
        private val statusBarColors = arrayOf(
            R.color.colorStatusbarDay,
            R.color.colorStatusbarAfternoon,
            R.color.colorStatusbarDawn,
            R.color.colorStatusbarNight
        )
    }

    /**
     * Assigned in onCreate before the adapter or any listener is set up, so callbacks such as the
     * clear-record dialog can read it.
     */
    lateinit var binding: ActivitySettingsBinding

    /**
     * Builds a new settings tree on each call; the developer category and its premium toggle are
     * decided by the flags as they stand at that moment.
     */
    private fun getSettingObjects(): List<CategoryConfigObject> {
        return config {
            category {
                id = "general"
                title = "일반"
                iconResId = R.drawable.ic_round_settings_24
                iconTintColor = color { "#5584AC" }
                flags = 2
                items {
                    toggle {
                        id = "theme_auto_update"
                        title = "테마 자동 변경"
                        description = "시간에 따라 테마를 자동으로 변경합니다."
                        iconResId = R.drawable.ic_round_auto_awesome_motion_24
                        iconTintColor = color { "#6455A1" }
                        defaultValue = true
                    }
                    spinner {
                        id = "manual_theme"
                        title = "테마 설정"
                        iconResId = R.drawable.ic_round_burst_mode_24
                        iconTintColor = color { "#C073A0" }
                        items = listOf("낮 테마", "오후 테마", "해질녘 테마", "밤 테마")
                        // The day theme is the first of the four theme names, which matches the
                        // first entry of statusBarColors.
                        defaultIndex = THEME_DAY
                        dependency = "!theme_auto_update"
                    }
                }
            }
            category {
                id = "beta_features"
                title = "실험적 기능"
                iconResId = R.drawable.ic_round_bookmark_24
                iconTintColor = color { "#95D1CC" }
                flags = 2
                items {
                    button {
                        id = "caution"
                        title = "주의"
                        description =
                            "아래 설정들은 실험적이며, 일부 기능이 제대로 작동 하지 않을 수 있습니다."
                        iconResId = R.drawable.ic_round_error_24
                        iconTintColor = color { "#FF865E" }
                    }
                    toggle {
                        id = "temp_alarm"
                        title = "매일 수온 알림"
                        description = "매일 설정한 시간에 수온 알림을 표시합니다."
                        iconResId = R.drawable.ic_round_notifications_active_24
                        iconTintColor = color { "#95D1CC" }
                        defaultValue = false
                    }
                    string {
                        dependency = "temp_alarm"
                        id = "alarm_time"
                        title = "알림 시간"
                        description = "알림을 받을 시간을 설정합니다.\n시간:분 형식으로 입력 해 주세요. ex) 12:30"
                        iconResId = R.drawable.ic_round_access_time_24
                        iconTintColor = color { "#706EB9" }
                        defaultValue = "7:00"
                        hint = "ex) 12:30"
                        // Returns the error message when the text does not match and null
                        // otherwise; hours run 0 to 23 with an optional leading 0, 1 or 2 and
                        // minutes must be two digits, so "7:00" and "23:59" pass while "24:00" and
                        // "12:5" fail.
                        require = {
                            if (!"^([0-1]?[0-9]|2[0-3]):[0-5][0-9]$".toRegex().matches(it))
                                "시간 형식이 올바르지 않아요."
                            else null
                        }
                    }
                }
            }
            category {
                id = "dangerous"
                items {
                    button {
                        id = "restart_tutorial"
                        title = "앱 설명 다시 보기"
                        iconResId = R.drawable.ic_round_refresh_24
                        iconTintColor = color { "#D47E97" }
                        // The tutorial is started with the clicked view's context and this
                        // activity as its host.
                        onClickListener = {
                            TutorialManager().initialize(it.context, this@SettingsActivity).startTutorial()
                        }
                    }
                    button {
                        id = "clear_temp_log"
                        title = "수온 기록 초기화"
                        iconResId = R.drawable.ic_round_layers_clear_24
                        iconTintColor = color { "#F59193" }
                        // Opens a confirmation bottom sheet tied to this activity's lifecycle;
                        // only the positive button acts, so cancelling or tapping outside leaves
                        // the records untouched.
                        onClickListener = {
                            MaterialDialog(binding.root.context, BottomSheet(LayoutMode.WRAP_CONTENT)).show {
                                lifecycleOwner()
                                cornerRadius(literalDp = 20f)
                                cancelOnTouchOutside(true)
                                title(text = this@button.title)
                                message(text = "지운 기록은 복구할 수 없습니다. 수온 기록을 초기화 하고 앱을 재시작 할까요?")
                                positiveButton(text = "확인") {
                                    // All saved temperature records are cleared before the
                                    // restart, so the app comes back up with an empty history.
                                    Session.savedListParser.clearAllData()
                                    dismiss()
                                    this@SettingsActivity.restartApplication()
                                }
                                show()
                            }
                        }
                    }
                }
            }
            // The developer category is added only when dev_mode.enabled is stored as true, with
            // false assumed when the key is missing.
            if (Session.globalConfig.getCategory("dev_mode").getBoolean("enabled", false)) {
                category {
                    id = "dev_mode"
                    title = "개발자 모드"
                    iconResId = R.drawable.ic_round_developer_mode_24
                    iconTintColor = color { "#95D1CC" }
                    flags = 2
                    textColor = color { "#1CA7EC" }
                    items {
                        button {
                            id = "show_logs"
                            title = "로그 보기"
                            iconResId = R.drawable.ic_round_bookmark_24
                            iconTintColor = color { "#75CFB8" }
                            onClickListener = {
                                showLogsDialog(this@SettingsActivity)
                            }
                        }
                        // Reads the premium flag from the private "general" shared preferences
                        // (mode 0 is MODE_PRIVATE), defaulting to false, so the toggle appears
                        // only for premium users in developer mode.
                        if (applicationContext.getSharedPreferences("general", 0).getBoolean("premium", false)) {
                            toggle {
                                id = "disable_premium"
                                title = "광고 제거 제거"
                                iconResId = R.drawable.ic_baseline_clear_all_24
                                iconTintColor = color { "#75CFB8" }
                                description =
                                    "광고 제거를 제거할 수 있는가 를 물어 보는 것을 허락 받는 것을 감히 여쭤볼 수 있는 가능성 을 점 쳐 보기 위해서 의 여부에 대해 논의할 기회를 여쭈어 봐도 되는 것 인가.."
                                defaultValue = false
                            }
                        }
                    }
                }
            }
            category {
                id = "info"
                title = "정보"
                textColor = color { "#1CA7EC" }
                items {
                    button {
                        id = "dev_info"
                        title = "개발자"
                        iconResId = R.drawable.ic_round_developer_mode_24
                        iconTintColor = color { "#75CFB8" }
                        onClickListener = {
                            val intent = Intent(this@SettingsActivity, DeveloperActivity::class.java)
                            startActivity(intent)
                        }
                    }
                    button {
                        id = "opensource_license"
                        title = "오픈소스 라이센스"
                        iconResId = R.drawable.ic_round_developer_board_24
                        iconTintColor = color { "#D47E97" }
                        onClickListener = {
                            LibsBuilder()
                                .withShowLoadingProgress(true)
                                .withAboutIconShown(true)
                                .withAboutVersionShown(true)
                                .withAboutDescription("오픈소스 라이센스")
                                .withAboutAppName(getString(R.string.app_name))
                                .withEdgeToEdge(true)
                                .start(this@SettingsActivity)
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setSlideTransition()
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // The status bar always takes the night color whatever the current theme, while the
        // developer button tint below follows the theme.
        window.statusBarColor = getColor(statusBarColors[THEME_NIGHT])
        // The theme number is kept for the button tint and also picks the wave image, which Coil's
        // shared loader fetches asynchronously into the logo view.
        val themeNumber = getThemeNumber().also {
            getWaveImageByTheme(it).let { image ->
                binding.imageViewLogo.apply {
                    Coil.imageLoader(context).enqueue(
                        ImageRequest.Builder(context)
                            .data(image)
                            .target(this)
                            .build()
                    )
                }
            }
        }

        // -1 means developer mode is already enabled
        var clickCount = if (!Session.globalConfig.getCategory("dev_mode").getBoolean("enabled", false)) 0 else -1
        val buttonDevMode = binding.buttonDevMode
        buttonDevMode.imageTintList =
            ColorStateList.valueOf(getColor(statusBarColors[themeNumber]))
        // Each tap yields a message or null: with clickCount -1 it reports that the mode is
        // already on; otherwise the counter is pre-incremented, so the 2nd tap shows a teaser, the
        // 6th enables the mode, and taps 1, 3 to 5 and 7 onward show nothing.
        buttonDevMode.setOnClickListener { _ ->
            when (clickCount) {
                -1 -> "이미 개발자 모드가 활성화되었어요."
                else -> {
                    when (++clickCount) {
                        2 -> "기분좋은 향기가 솔솔 피어난다..."
                        6 -> {
                            // Persists the flag; clickCount is not reset to -1 here, so later taps
                            // stay silent until the activity is opened again with the flag already
                            // stored.
                            Session.globalConfig.edit { getCategory("dev_mode").set("enabled", true) }
                            "개발자 모드 활성화"
                        }
                        else -> null
                    }
                }
            }?.let {
                // Only a non-null message reaches the toast.
                Toast.makeText(this, it, Toast.LENGTH_SHORT).show()
            }
        }

        // Header opacity falls linearly over the first 200 pixels of scroll: scrollY 0 gives 1,
        // 100 gives 0.5, 200 gives 0, and anything past 200 stays at 0.
        binding.scroll.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            val alpha = if (scrollY in 0..200) 1 - (scrollY / 200f) else 0f

            binding.imageViewLogo.alpha = alpha
            binding.title.alpha = alpha
            binding.subTitle.alpha = alpha
        }
        binding.leave.setOnClickListener {
            finish()
        }

        // The adapter renders the tree from getSettingObjects into the RecyclerView and follows
        // this activity's lifecycle.
        ConfigAdapter.Builder(this) {
            bind(binding.recyclerView)
            lifecycleOwner(this@SettingsActivity)

            configs {
                getSettingObjects()
            }

            // Stored values from globalConfig are passed in so items show what was saved rather
            // than their declared defaults.
            savedData(Session.globalConfig.configMap)

            // The new value is saved before any reaction, so the alarm branches below read an
            // up-to-date config.
            onConfigChanged { category, id, _, data ->
                Session.globalConfig.edit {
                    getCategory(category).set(id, data)
                }
                if (category == "general") {
                    // Any general change, such as the auto theme toggle or manual theme, offers a
                    // restart in a bottom peek with autoHideMillis null; the app restarts only
                    // when the confirm action is tapped.
                    createSimplePeek(text = "설정이 반영되려면 앱을 재시작해야 해요.\n앱을 재시작할까요?") {
                        position = PeekAlert.Position.Bottom
                        iconRes = R.drawable.ic_round_refresh_24
                        iconTint(R.color.code_yellow)
                        backgroundColor(R.color.background_popup)
                        paddingDp = 14
                        autoHideMillis = null
                        action("확인") {
                            onActionListener = {
                                this@SettingsActivity.restartApplication()
                            }
                        }
                    }.peek()
                }
                else if (category == "beta_features") {
                    when (id) {
                        "temp_alarm" -> {
                            // temp_alarm is a toggle, so its data is a Boolean; switching it on
                            // schedules the alarm with the stored alarm_time, falling back to
                            // "7:00", the same default as the text item.
                            if (data as Boolean) {
                                val alarmTime = Session.globalConfig.getCategory(category).getString("alarm_time", "7:00")
                                AlarmManager.setAlarm(this@SettingsActivity, alarmTime, true)
                            }
                            else
                                AlarmManager.cancelAlarm(this@SettingsActivity)
                        }
                        "alarm_time" -> {
                            // A new time reschedules only while the alarm toggle is stored as on;
                            // otherwise the time is just saved and used the next time the alarm is
                            // enabled.
                            if (Session.globalConfig.getCategory(category).getBoolean("temp_alarm", false))
                                AlarmManager.setAlarm(this@SettingsActivity, data as String, true)
                        }
                    }
                }
            }
        }.build()
    }
}
