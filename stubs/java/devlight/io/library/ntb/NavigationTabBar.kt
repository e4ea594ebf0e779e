// Stand-in for NavigationTabBar, which is not served here: draws one cell a model with its icon,
// marks the selected one in its colour, switches the pager on a tap and follows the pager.
package devlight.io.library.ntb

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

class NavigationTabBar(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {

    enum class TitleMode { ALL, ACTIVE }
    enum class BadgeGravity { TOP, BOTTOM }
    enum class BadgePosition { LEFT, CENTER, RIGHT }

    class Model(val icon: Drawable?, val color: Int) {
        class Builder(private val icon: Drawable?, private val color: Int) {
            fun build() = Model(icon, color)
        }
    }

    var titleMode = TitleMode.ALL
    var badgeGravity = BadgeGravity.TOP
    var badgePosition = BadgePosition.RIGHT
    var isBadged = false
    var isTinted = false
    var isSwiped = true
    var badgeSize = 0f
    var iconSizeFraction = 0.5f

    var models: List<Model> = emptyList()
        private set

    var modelIndex = 0
        private set

    private var viewPager: ViewPager? = null

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG)

    fun setModels(models: List<Model>) {
        this.models = models
        invalidate()
    }

    fun setViewPager(pager: ViewPager, index: Int) {
        viewPager = pager
        pager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                modelIndex = position
                invalidate()
            }
        })
        pager.currentItem = index
        modelIndex = index
        invalidate()
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP && models.isNotEmpty() && width > 0) {
            val index = (event.x / (width / models.size)).toInt().coerceIn(0, models.size - 1)
            viewPager?.currentItem = index
            modelIndex = index
            invalidate()
        }
        return true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (models.isEmpty()) return
        val cell = width / models.size
        models.forEachIndexed { index, model ->
            val left = index * cell
            if (index == modelIndex) {
                paint.color = model.color
                canvas.drawRect(left.toFloat(), 0f, (left + cell).toFloat(), height.toFloat(), paint)
            }
            val size = (minOf(cell, height) * iconSizeFraction).toInt()
            model.icon?.run {
                setBounds(left + (cell - size) / 2, (height - size) / 2, left + (cell + size) / 2, (height + size) / 2)
                if (isTinted) setTint(if (index == modelIndex) android.graphics.Color.WHITE else model.color)
                draw(canvas)
            }
        }
    }
}
