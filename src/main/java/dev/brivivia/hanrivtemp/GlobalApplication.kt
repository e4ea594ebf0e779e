/*
 * At process start, Session is initialized with the application context, and then the Kakao SDK is
 * initialized with the app key from resources.
 */
package dev.brivivia.hanrivtemp

import android.app.Application
import com.kakao.sdk.common.KakaoSdk

class GlobalApplication: Application() {

    override fun onCreate() {
        super.onCreate()
        Session.init(applicationContext)
        KakaoSdk.init(this, getString(R.string.kakao_app_key))
    }
}
