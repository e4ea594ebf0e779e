/*
 * Shows a temperature log screen with two pages, a list and a chart, under a collapsing app bar.
 * onCreate inflates the binding and sets SectionsPagerAdapter on the ViewPager. It applies theme
 * colors and a background image through updateTheme, then links a two-tab NavigationTabBar to the
 * same ViewPager so that tabs and pages match by index. As the app bar collapses, one listener
 * slides the tab bar sideways and fades the subtitle, both driven by the same 0-to-1 collapse
 * fraction. The companion arrays hold per-theme colors indexed by the theme number.
 */
package dev.brivivia.hanrivtemp.ui.templog

import android.os.Bundle

import androidx.annotation.DrawableRes
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.res.ResourcesCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import coil.load

import com.google.android.material.appbar.AppBarLayout

import dev.brivivia.hanrivtemp.R
import dev.brivivia.hanrivtemp.databinding.ActivityCardViewLogBinding
import dev.brivivia.hanrivtemp.ui.templog.fragments.TempChartFragment
import dev.brivivia.hanrivtemp.ui.templog.fragments.TempListFragment
import dev.brivivia.hanrivtemp.utils.color
import dev.brivivia.hanrivtemp.utils.dp
import dev.brivivia.hanrivtemp.utils.getBackgroundImageByTheme
import dev.brivivia.hanrivtemp.utils.getThemeNumber
import dev.brivivia.hanrivtemp.utils.setSlideTransition

import devlight.io.library.ntb.NavigationTabBar

import kotlin.math.abs

class TempLogActivity : AppCompatActivity() {

    /**
     * Assigned once in onCreate before any view is touched; reading it earlier throws because it
     * is lateinit.
     */
    private lateinit var binding: ActivityCardViewLogBinding

    /**
     * The [androidx.viewpager.widget.PagerAdapter] that will provide
     * fragments for each of the sections. We use a
     * [FragmentPagerAdapter] derivative, which will keep every
     * loaded fragment in memory.
     */
    private lateinit var mSectionsPagerAdapter: SectionsPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        setSlideTransition()
        super.onCreate(savedInstanceState)
        binding = ActivityCardViewLogBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // Create the adapter that will return a fragment for each of the
        // primary sections of the activity.
        mSectionsPagerAdapter = SectionsPagerAdapter(supportFragmentManager)

        // Set up the ViewPager with the sections adapter.
        binding.container.adapter = mSectionsPagerAdapter

        binding.toolbar.apply {
            setNavigationOnClickListener { finish() }
        }

        // Runs only after binding is assigned, since updateTheme reads binding views; the theme
        // number indexes both companion arrays, so it must fall in 0 to 3.
        updateTheme(getThemeNumber())

        val ntb = binding.ntb

        // Order matters: the first model pairs with page 0 (the list) and the second with page 1
        // (the chart), matching the adapter's two pages.
        val models = arrayListOf(
            NavigationTabBar.Model.Builder(
                getDrawableRes(R.drawable.ic_baseline_clear_all_24),
                color("#535C91")
            ).build(),
            NavigationTabBar.Model.Builder(
                getDrawableRes(R.drawable.ic_baseline_assessment_24),
                color("#99BC85")
            ).build()
        )

        ntb.apply {
            setModels(models)
            setViewPager(binding.container, 0)
            titleMode = NavigationTabBar.TitleMode.ACTIVE
            badgeGravity = NavigationTabBar.BadgeGravity.BOTTOM
            badgePosition = NavigationTabBar.BadgePosition.CENTER
            isBadged = true
            isTinted = true
            isSwiped = false
            badgeSize = 10f
            iconSizeFraction = 0.5f
        }

        // Horizontal distance the tab bar travels when fully collapsed: half the screen width
        // minus dp(80). On a 1080-pixel-wide screen where dp(80) returns 210, this is 540 - 210 =
        // 330.
        val ntbDest = resources.displayMetrics.widthPixels / 2 - dp(80)

        findViewById<AppBarLayout>(R.id.appBarLayout).addOnOffsetChangedListener(object : AppBarLayout.OnOffsetChangedListener{
            override fun onOffsetChanged(appBarLayout: AppBarLayout, verticalOffset: Int) {
                // verticalOffset runs from 0 when expanded to minus totalScrollRange when
                // collapsed, so offset goes from 0 to 1. With a range of 400 and an offset of
                // -200, offset is 0.5, the bar moves 165 of its 330 pixels and the subtitle is
                // half transparent.
                val offset = abs(verticalOffset.toFloat() / appBarLayout.totalScrollRange)
                ntb.translationX = ntbDest * offset
                binding.textViewLogSub.alpha = (1f - offset)
            }
        })
    }

    /**
     * Uses one theme index for everything: the same text color goes to the toolbar icon, both
     * title states and the subtitle, and the status bar and background image follow the same
     * index.
     */
    private fun updateTheme(theme: Int) {
        val textColor = color(textColors[theme])
        val statusBarColor = getColor(statusBarColors[theme])

        binding.imageViewBackground.load(getBackgroundImageByTheme(theme))
        window.statusBarColor = statusBarColor

        binding.toolbar.navigationIcon?.setTint(textColor)
        binding.collapsingToolbarLayout01.apply {
            setExpandedTitleTextAppearance(R.style.ExpandedAppBar)
            setCollapsedTitleTextAppearance(R.style.CollapsedAppBar)
            setCollapsedTitleTextColor(textColor)
            setExpandedTitleColor(textColor)
        }

        binding.textViewLogSub.setTextColor(textColor)
    }

    /**
     * Resolves the drawable against this activity's theme so the tab icons follow the current
     * theme attributes.
     */
    private fun getDrawableRes(@DrawableRes id: Int)
        = ResourcesCompat.getDrawable(resources, id, theme)

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    inner class SectionsPagerAdapter(fm: FragmentManager) : FragmentPagerAdapter(fm) {

        // Position 1 gives the chart; any other position, including 0, gives the list.
        override fun getItem(position: Int): Fragment {
            // getItem is called to instantiate the fragment for the given page.
            return when(position) {
                1 -> TempChartFragment()
                else -> TempListFragment()
            }
        }

        override fun getCount(): Int {
            // Show 2 total pages.
            return 2
        }
    }

    companion object {
        /**
         * Indexed by theme number like statusBarColors; only index 3 differs from black.
         */
        private val textColors = arrayOf("#000000", "#000000", "#000000", "#cfd8dc")
        private val statusBarColors = arrayOf(R.color.colorStatusbarDay, R.color.colorStatusbarAfternoon, R.color.colorStatusbarDawn, R.color.colorStatusbarNight)
    }
}
