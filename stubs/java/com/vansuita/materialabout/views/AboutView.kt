// Stand-in for MaterialAbout's AboutView (not served here): lays out the cover, photo, name,
// subtitle, brief, app icon, app name and version name, and a button a link or action.
package com.vansuita.materialabout.views

import android.content.Context
import android.view.Gravity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.vansuita.materialabout.builder.AboutBuilder

class AboutView(context: Context, builder: AboutBuilder) : FrameLayout(context) {

    init {
        val column = LinearLayout(context).apply {
            orientation = LinearLayout.VERTICAL
            gravity = Gravity.CENTER_HORIZONTAL
        }
        fun image(res: Int?, height: Int) = res?.let {
            column.addView(ImageView(context).apply {
                setImageResource(it)
                scaleType = ImageView.ScaleType.CENTER_CROP
            }, LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height))
        }
        fun text(value: String?, size: Float) = value?.let {
            column.addView(TextView(context).apply {
                text = it
                textSize = size
                gravity = Gravity.CENTER
            })
        }
        val density = resources.displayMetrics.density
        image(builder.cover, (120 * density).toInt())
        image(builder.photo, (72 * density).toInt())
        text(builder.name, 22f)
        text(builder.subTitle, 16f)
        text(builder.brief, 14f)
        for (link in builder.links)
            column.addView(Button(context).apply {
                text = link.title
                setOnClickListener(link.onClick)
            })
        image(builder.appIcon, (48 * density).toInt())
        text(builder.appName, 18f)
        text(builder.appTitle, 14f)

        val card = if (builder.showAsCard) CardView(context).apply { addView(column) } else column
        addView(if (builder.wrapScrollView) ScrollView(context).apply { addView(card) } else card)
    }
}
