// Stand-in for the Kakao SDK's custom tabs client, not served here: opens the URI in a browser.
package com.kakao.sdk.common.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri

object KakaoCustomTabsClient {

    /**
     * Throws UnsupportedOperationException when no browser can open the URI.
     */
    @JvmStatic
    fun openWithDefault(context: Context, uri: Uri) {
        val intent = Intent(Intent.ACTION_VIEW, uri).addCategory(Intent.CATEGORY_BROWSABLE)
        if (intent.resolveActivity(context.packageManager) == null)
            throw UnsupportedOperationException("No browser to open $uri")
        if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
