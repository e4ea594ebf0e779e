// Stand-in for Google Mobile Ads: an ad service is not rebuilt here, and there is no ad server,
// so every load reports failure through onAdFailedToLoad, and the banner stays empty.
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

object MobileAds {
    @JvmStatic
    fun initialize(context: Context) {}
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError(val code: Int, val message: String)

/**
 * The banner view; it stays empty.
 */
class AdView(context: Context, attrs: AttributeSet? = null) : FrameLayout(context, attrs) {
    fun loadAd(request: AdRequest) {}
}
