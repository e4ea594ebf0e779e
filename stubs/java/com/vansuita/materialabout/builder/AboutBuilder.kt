// Stand-in for MaterialAbout, which is not served here: collects the about card's parts and
// actions; build() lays them out in an AboutView.
package com.vansuita.materialabout.builder

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import com.vansuita.materialabout.views.AboutView

class AboutBuilder private constructor(val context: Context) {

    class Link(val title: String, val onClick: (View) -> Unit)

    var photo: Int? = null
    var cover: Int? = null
    var name: String? = null
    var subTitle: String? = null
    var brief: String? = null
    var appIcon: Int? = null
    var appName: String? = null
    var appTitle: String? = null
    var wrapScrollView = false
    var linksAnimated = false
    var showAsCard = false
    val links = mutableListOf<Link>()

    fun setPhoto(res: Int) = apply { photo = res }
    fun setCover(res: Int) = apply { cover = res }
    fun setName(name: String) = apply { this.name = name }
    fun setSubTitle(subTitle: String) = apply { this.subTitle = subTitle }
    fun setBrief(brief: String) = apply { this.brief = brief }
    fun setAppIcon(res: Int) = apply { appIcon = res }
    fun setAppName(res: Int) = apply { appName = context.getString(res) }
    fun setWrapScrollView(wrap: Boolean) = apply { wrapScrollView = wrap }
    fun setLinksAnimated(animated: Boolean) = apply { linksAnimated = animated }
    fun setShowAsCard(card: Boolean) = apply { showAsCard = card }

    fun setVersionNameAsAppSubTitle() = apply {
        appTitle = context.packageManager.getPackageInfo(context.packageName, 0).versionName
    }

    fun addGitHubLink(user: String) = addLink("GitHub", Intent(Intent.ACTION_VIEW, Uri.parse("https://github.com/$user")))

    fun addEmailLink(email: String, subject: String, text: String) = addLink(
        "E-mail",
        Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:$email"))
            .putExtra(Intent.EXTRA_SUBJECT, subject)
            .putExtra(Intent.EXTRA_TEXT, text)
    )

    fun addFiveStarsAction() = addLink(
        "Rate", Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=${context.packageName}"))
    )

    fun addDonateAction(listener: (View) -> Unit) = apply { links.add(Link("Donate", listener)) }

    private fun addLink(title: String, intent: Intent) = apply {
        links.add(Link(title) { context.startActivity(intent) })
    }

    fun build() = AboutView(context, this)

    companion object {
        @JvmStatic
        fun with(context: Context) = AboutBuilder(context)
    }
}
