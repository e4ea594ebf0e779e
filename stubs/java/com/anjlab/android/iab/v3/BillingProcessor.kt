// Stand-in for the in-app billing client: a billing service is not rebuilt here and no store is
// here, so it answers unpaid: nothing is purchased and purchase() reports a billing error. Only a
// test's own call to markPurchased may mark a product bought.
package com.anjlab.android.iab.v3

import android.app.Activity
import android.content.Context
import java.util.Date

class BillingProcessor private constructor(private val handler: IBillingHandler?) {

    interface IBillingHandler {
        fun onProductPurchased(productId: String, details: PurchaseInfo?)
        fun onPurchaseHistoryRestored()
        fun onBillingError(errorCode: Int, error: Throwable?)
        fun onBillingInitialized()
    }

    fun initialize() {
        handler?.onBillingInitialized()
    }

    fun isPurchased(productId: String): Boolean = productId in purchases

    fun purchase(activity: Activity, productId: String): Boolean {
        handler?.onBillingError(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, IllegalStateException("No store to buy $productId from"))
        return false
    }

    fun getPurchaseInfo(productId: String): PurchaseInfo? = purchases[productId]

    companion object {
        const val BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3

        private val purchases = HashMap<String, PurchaseInfo>()

        @JvmStatic
        fun newBillingProcessor(context: Context, licenseKey: String?, handler: IBillingHandler?) = BillingProcessor(handler)

        /**
         * For tests only: marks a product bought at the given time.
         */
        @JvmStatic
        fun markPurchased(productId: String, purchaseTime: Date) {
            purchases[productId] = PurchaseInfo(PurchaseData(productId, purchaseTime))
        }
    }
}

class PurchaseData(@JvmField val productId: String, @JvmField val purchaseTime: Date)

class PurchaseInfo(@JvmField val purchaseData: PurchaseData)
