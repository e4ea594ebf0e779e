/*
 * Builds and shows an alert card inside android.R.id.content each time peek runs. Every setting is
 * read from the shared builder at that moment, so setIcon, setIconTint and setText affect the next
 * peek, not an alert already showing. The card takes its position's view id; that is how a new
 * alert finds and removes the old one at the same position. The alert is removed by its action
 * button, a long enough drag or the auto-hide timer, whichever comes first.
 */
package dev.brivivia.peekalert

import android.annotation.SuppressLint
import android.app.Activity
import android.content.res.ColorStateList
import android.util.TypedValue
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import dev.brivivia.peekalert.databinding.LayoutAlertBinding
import kotlin.math.abs

/**
 * An alert shown over the top or bottom of an activity's window; one a position, so a new one
 * replaces the old. peek() may be called from any thread.
 */
class PeekAlert(private val activity: Activity, private val config: PeekAlertBuilder) {

    enum class Position(val viewId: Int, val gravity: Int) {
        Top(R.id.id_alert_view_top, Gravity.TOP),
        Bottom(R.id.id_alert_view_bottom, Gravity.BOTTOM)
    }

    fun setIcon(res: Int) { config.iconRes = res }

    fun setIconTint(res: Int) { config.iconTint = res }

    fun setText(text: String) {
        config.text = config.text?.apply { this.text = text } ?: PeekAlertBuilder.TextConfig(text)
    }

    /**
     * runOnUiThread runs at once when already on the UI thread and posts otherwise, so views are
     * touched only there.
     */
    fun peek() = activity.runOnUiThread(::show)

    @SuppressLint("ClickableViewAccessibility")
    private fun show() {
        val parent = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
        val position = config.position
        // Removing any view with this position's id keeps at most one alert per position.
        parent.findViewById<View>(position.viewId)?.let(parent::removeView)

        val binding = LayoutAlertBinding.inflate(activity.layoutInflater, parent, false)
        val root = binding.root
        root.id = position.viewId
        // The content view is a FrameLayout, so the gravity in these params places the card at the
        // top or bottom edge.
        root.layoutParams = FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, position.gravity
        )
        binding.cardBackground.apply {
            layoutParams.width = config.width
            config.cornerRadius?.let { radius = it }
            config.backgroundColor?.let { setCardBackgroundColor(activity.getColor(it)) }
            config.paddingDp?.let { padding ->
                val px = dp(padding)
                // The padding goes on the card's first child, converted from dp. Example: 16 dp at
                // density 2.0 gives 32 px.
                getChildAt(0).setPadding(px, px, px, px)
            }
        }
        binding.icon.setImageResource(config.iconRes)
        binding.icon.imageTintList = config.iconTint?.let { ColorStateList.valueOf(activity.getColor(it)) }
        apply(binding.title, config.title)
        apply(binding.content, config.text)
        config.action?.let { action ->
            binding.cardAction.visibility = View.VISIBLE
            binding.actionText.text = action.text
            action.textColor?.let { binding.actionText.setTextColor(activity.getColor(it)) }
            action.backgroundColor?.let { binding.cardAction.setCardBackgroundColor(activity.getColor(it)) }
            binding.cardAction.setOnClickListener { view ->
                action.onActionListener?.invoke(view)
                hide(root)
            }
        }
        if (config.draggable) {
            var startY = 0f
            root.setOnTouchListener { view, event ->
                when (event.actionMasked) {
                    MotionEvent.ACTION_DOWN -> startY = event.rawY
                    MotionEvent.ACTION_MOVE -> view.translationY = event.rawY - startY
                    // Example: for an alert 120 px tall, releasing after a 70 px drag either way
                    // hides it, since 70 > 60. Releasing after 50 px springs it back to 0.
                    MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                        if (abs(view.translationY) > view.height / 2f) hide(root) else view.translationY = 0f
                }
                // Returning true keeps the DOWN event, so the MOVE and UP events keep coming to
                // this listener.
                true
            }
        }
        parent.addView(root)
        // If the alert was already hidden or replaced, root has no parent when the timer fires, so
        // hide does nothing.
        config.autoHideMillis?.let { root.postDelayed({ hide(root) }, it) }
    }

    private fun apply(view: TextView, text: PeekAlertBuilder.TextConfig?) {
        if (text == null) {
            view.visibility = View.GONE
            return
        }
        view.visibility = View.VISIBLE
        view.text = text.text
        text.textColor?.let { view.setTextColor(activity.getColor(it)) }
        text.textSize?.let { view.setTextSize(TypedValue.COMPLEX_UNIT_SP, it) }
        text.typeface?.let { view.typeface = it }
    }

    private fun hide(root: View) {
        (root.parent as? ViewGroup)?.removeView(root)
    }

    private fun View.dp(value: Int) = (value * resources.displayMetrics.density).toInt()
}
