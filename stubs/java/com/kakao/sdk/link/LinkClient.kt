// Stand-in for the Kakao SDK's link clients, not served here. The link is available when the
// KakaoTalk app is installed; customTemplate hands back an intent for that app, and the web
// sharer URI carries the same app key, template id and arguments.
package com.kakao.sdk.link

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import com.kakao.sdk.common.KakaoSdk
import org.json.JSONObject

class LinkResult(val intent: Intent)

private fun linkUri(base: String, templateId: Long, templateArgs: Map<String, String>?): Uri =
    Uri.parse(base).buildUpon()
        .appendQueryParameter("app_key", KakaoSdk.appKey)
        .appendQueryParameter("template_id", templateId.toString())
        .appendQueryParameter("template_args", JSONObject(templateArgs ?: emptyMap<String, String>()).toString())
        .build()

class LinkClient private constructor() {

    fun isKakaoLinkAvailable(context: Context): Boolean = try {
        context.packageManager.getPackageInfo(KAKAOTALK_PACKAGE, 0)
        true
    } catch (e: PackageManager.NameNotFoundException) {
        false
    }

    fun customTemplate(
        context: Context,
        templateId: Long,
        templateArgs: Map<String, String>? = null,
        callback: (linkResult: LinkResult?, error: Throwable?) -> Unit
    ) {
        val intent = Intent(Intent.ACTION_VIEW, linkUri("kakaolink://send", templateId, templateArgs))
            .setPackage(KAKAOTALK_PACKAGE)
        callback(LinkResult(intent), null)
    }

    companion object {
        const val KAKAOTALK_PACKAGE = "com.kakao.talk"

        @JvmStatic
        val instance by lazy { LinkClient() }
    }
}

class WebSharerClient private constructor() {

    fun customTemplateUri(templateId: Long, templateArgs: Map<String, String>? = null): Uri =
        linkUri("https://sharer.kakao.com/talk/friends/picker/link", templateId, templateArgs)

    companion object {
        @JvmStatic
        val instance by lazy { WebSharerClient() }
    }
}
