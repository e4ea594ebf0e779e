/*
 * Converts dp values to pixels and builds PeekAlert popups that share one look. setup applies the
 * common position, width, corner radius, three-second auto-hide, dragging and font and colour
 * styling to a builder. createSimplePeek and createNotiPeek call setup first inside
 * createPeekAlert and then add their own settings, so those later calls override setup's defaults.
 * Fonts are loaded once per resource id and kept in a file-level map.
 */
package dev.brivivia.hanrivtemp.utils

import android.app.Activity
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.util.TypedValue
import android.view.ViewGroup

import androidx.core.content.res.ResourcesCompat

import dev.brivivia.hanrivtemp.R

import dev.brivivia.peekalert.PeekAlert
import dev.brivivia.peekalert.PeekAlertBuilder
import dev.brivivia.peekalert.createPeekAlert

/**
 * Uses the system display metrics rather than a context's, and truncates toward zero; at density
 * 2.0, 14 dp becomes 28 px.
 */
private val Number.toPx: Int
    get() = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        this.toFloat(),
        Resources.getSystem().displayMetrics
    ).toInt()
fun dp(value: Int) = value.toPx


/**
 * Keyed by font resource id; a null load is not stored, so that font is tried again on the next
 * call.
 */
private var typefaceCache: MutableMap<Int, Typeface> = HashMap()
private fun getTypeface(context: Context, res: Int): Typeface? {
    return typefaceCache[res] ?: ResourcesCompat.getFont(context, res)?.also {
        typefaceCache[res] = it
    }
}
private fun setup(alert: PeekAlertBuilder, context: Context, title: String?, text: String) {
    alert.apply {
        setPosition(PeekAlert.Position.Top)
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT)
        setCornerRadius(dp(14).toFloat())
        setAutoHideMillis(3000)
        setDraggable(true)
        iconTint(R.color.white)
        // With no title, the text alone gets the bold 14sp style and default padding; with a
        // title, the title is bold 14sp, the body is regular 12sp, and padding becomes 17 dp.
        if (title == null) text(text) {
            textColor(R.color.text)
            setTextSize(14f)
            setTypeface(getTypeface(context, R.font.nanumsquare_round_bold))
        } else {
            setPaddingDp(17)
            title(title) {
                textColor(R.color.text)
                setTextSize(14f)
                setTypeface(getTypeface(context, R.font.nanumsquare_round_bold))
            }
            text(text) {
                textColor(R.color.text)
                setTextSize(12f)
                setTypeface(getTypeface(context, R.font.nanumsquare_round_regular))
            }
        }
    }
}

fun Activity.createSimplePeek(
    title: String? = null,
    text: String,
    builder: PeekAlertBuilder.() -> Unit
): PeekAlert = createPeekAlert {
    setup(this, this@createSimplePeek, title, text)
    // The caller's block runs after setup, so anything it sets replaces the shared defaults.
    builder()
}
fun Activity.createNotiPeek(
    icon: Int,
    iconTint: Int,
    title: String,
    position: PeekAlert.Position = PeekAlert.Position.Top
): PeekAlert = createPeekAlert {
    // The title is passed as body text with no separate title, so it gets the single bold 14sp
    // style; the position and icon tint set next replace setup's Top and white.
    setup(this, this@createNotiPeek, null, title)
    setPosition(position)
    setIconRes(icon)
    iconTint(iconTint)
    backgroundColor(R.color.background_popup)
}
