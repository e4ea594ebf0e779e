/*
 * Holds the settings that PeekAlert reads at each peek. createPeekAlert runs the block on a new
 * builder and hands that same object to the alert, which keeps it. Fields marked @JvmField have
 * explicit setters with the same JVM name, so Kotlin must not generate its own. The plain
 * properties use setter functions with different names.
 */
package dev.brivivia.peekalert

import android.app.Activity
import android.graphics.Typeface
import android.view.ViewGroup

fun Activity.createPeekAlert(block: PeekAlertBuilder.() -> Unit): PeekAlert =
    PeekAlert(this, PeekAlertBuilder().apply(block))

/**
 * What an alert shows and how; colours and drawables are resource ids.
 */
@BuilderDsl
class PeekAlertBuilder {
    @JvmField var position: PeekAlert.Position = PeekAlert.Position.Top
    // Sets the card's width; the outer row always spans the parent.
    @JvmField var width: Int = ViewGroup.LayoutParams.WRAP_CONTENT
    @JvmField var cornerRadius: Float? = null

    /**
     * Null keeps the alert up until it is swiped away or replaced.
     */
    @JvmField var autoHideMillis: Long? = 3000
    @JvmField var draggable: Boolean = true
    @JvmField var iconRes: Int = R.drawable.round_info_24
    var iconTint: Int? = null
    var backgroundColor: Int? = null
    @JvmField var paddingDp: Int? = null
    var text: TextConfig? = null
    var title: TextConfig? = null
    var action: ActionConfig? = null

    fun setPosition(position: PeekAlert.Position) { this.position = position }
    fun setWidth(width: Int) { this.width = width }
    fun setCornerRadius(radius: Float) { cornerRadius = radius }
    fun setAutoHideMillis(millis: Long?) { autoHideMillis = millis }
    fun setDraggable(draggable: Boolean) { this.draggable = draggable }
    fun iconTint(res: Int) { iconTint = res }
    fun setIconRes(res: Int) { iconRes = res }
    fun backgroundColor(res: Int) { backgroundColor = res }
    fun setPaddingDp(dp: Int) { paddingDp = dp }

    // Each call replaces the whole TextConfig, so any colour, size or typeface set earlier is
    // lost.
    fun text(text: String, block: TextConfig.() -> Unit = {}) { this.text = TextConfig(text).apply(block) }
    fun title(text: String, block: TextConfig.() -> Unit = {}) { title = TextConfig(text).apply(block) }
    fun action(text: String, block: ActionConfig.() -> Unit) { action = ActionConfig(text).apply(block) }

    @InnerBuilderDsl
    class TextConfig(var text: String) {
        var textColor: Int? = null
        /**
         * In sp; applied with COMPLEX_UNIT_SP.
         */
        @JvmField var textSize: Float? = null
        @JvmField var typeface: Typeface? = null

        fun textColor(res: Int) { textColor = res }
        fun setTextSize(sp: Float) { textSize = sp }
        fun setTypeface(typeface: Typeface?) { this.typeface = typeface }
    }
}
