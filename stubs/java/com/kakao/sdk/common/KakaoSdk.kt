// Stand-in for the Kakao SDK, which is not served here: keeps the app key that the link
// clients put into what they build.
package com.kakao.sdk.common

import android.content.Context

object KakaoSdk {
    lateinit var appKey: String
        private set

    @JvmStatic
    fun init(context: Context, appKey: String) {
        this.appKey = appKey
    }
}
