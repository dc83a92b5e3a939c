// Stand-in for the Play Billing client (not a billing service): knows the app's products, and every purchase is cancelled unless a test marks it made.
package com.android.billingclient.api

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

class BillingClient private constructor(private val listener: PurchasesUpdatedListener) {

    object BillingResponseCode {
        const val SERVICE_DISCONNECTED = -1
        const val OK = 0
        const val USER_CANCELED = 1
        const val BILLING_UNAVAILABLE = 3
        const val ITEM_NOT_OWNED = 8
    }

    object SkuType {
        const val INAPP = "inapp"
        const val SUBS = "subs"
    }

    class Builder {
        private var listener: PurchasesUpdatedListener? = null
        fun setListener(listener: PurchasesUpdatedListener) = apply { this.listener = listener }
        /**
         * This does nothing here. In the real library, build throws unless pending purchases were
         * enabled, so a missing call goes unnoticed with this stub.
         */
        fun enablePendingPurchases() = this
        /**
         * A missing listener fails here with NullPointerException, where the real builder throws
         * IllegalArgumentException.
         */
        fun build() = BillingClient(listener!!)
    }

    companion object {
        // sku to (type, price): the products the app asks for.
        private val products = mapOf(
            "monthly_subscription" to (SkuType.SUBS to "Rs 250.00"),
            "basic_subscription" to (SkuType.INAPP to "Rs 100.00"),
            "premium_subscription" to (SkuType.INAPP to "Rs 500.00"),
            "secondary_subscription" to (SkuType.INAPP to "Rs 300.00"),
            "android.test.purchased" to (SkuType.INAPP to "Rs 10.00")
        )
        private val purchased = mutableSetOf<String>()
        internal val acknowledged = mutableSetOf<String>()

        /** For tests only: the next billing flow for [sku] ends in a purchase. */
        fun makePurchaseForTest(sku: String) {
            purchased += sku
        }

        /** For tests only: startConnection reports billing unavailable. */
        var failConnectionForTest = false

        /** For tests only: forget purchases and connection failure. */
        fun resetForTest() {
            purchased.clear()
            acknowledged.clear()
            failConnectionForTest = false
        }

        fun newBuilder(context: Context) = Builder()
    }

    private val main = Handler(Looper.getMainLooper())
    private var ready = false

    private fun result(code: Int) = BillingResult(if (ready) code else BillingResponseCode.SERVICE_DISCONNECTED)

    /**
     * Unlike the real client, which binds to the Play Store service, this only sets a flag and
     * posts the result to the main looper. onBillingServiceDisconnected is never called.
     */
    fun startConnection(listener: BillingClientStateListener) {
        ready = !failConnectionForTest
        val code = if (ready) BillingResponseCode.OK else BillingResponseCode.BILLING_UNAVAILABLE
        main.post { listener.onBillingSetupFinished(BillingResult(code)) }
    }

    fun querySkuDetailsAsync(params: SkuDetailsParams, listener: SkuDetailsResponseListener) {
        val list = params.skus.mapNotNull { sku ->
            products[sku]?.takeIf { it.first == params.type }?.let { SkuDetails(sku, it.second) }
        }
        main.post { listener.onSkuDetailsResponse(result(BillingResponseCode.OK), list.toMutableList().takeIf { ready }) }
    }

    fun launchBillingFlow(activity: Activity, params: BillingFlowParams): BillingResult {
        val sku = params.skuDetails.sku
        // No purchase screen opens, unlike the real flow; the outcome is posted straight to the
        // listener.
        if (ready) main.post {
            if (sku in purchased) listener.onPurchasesUpdated(result(BillingResponseCode.OK), mutableListOf(Purchase(sku, "token-$sku")))
            else listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null)
        }
        return result(BillingResponseCode.OK)
    }

    fun acknowledgePurchase(params: AcknowledgePurchaseParams, listener: AcknowledgePurchaseResponseListener) {
        val owned = params.purchaseToken.removePrefix("token-") in purchased
        if (ready && owned) acknowledged += params.purchaseToken
        main.post { listener.onAcknowledgePurchaseResponse(result(if (owned) BillingResponseCode.OK else BillingResponseCode.ITEM_NOT_OWNED)) }
    }
}

class BillingResult(val responseCode: Int)

class SkuDetails(val sku: String, val price: String)

class Purchase(val sku: String, val purchaseToken: String) {
    object PurchaseState {
        const val PURCHASED = 1
    }

    val purchaseState = PurchaseState.PURCHASED
    val isAcknowledged get() = purchaseToken in BillingClient.acknowledged
}

class SkuDetailsParams(val skus: List<String>, val type: String) {
    class Builder {
        private var skus = listOf<String>()
        private var type = ""
        fun setSkusList(skus: List<String>) = apply { this.skus = skus }
        fun setType(type: String) = apply { this.type = type }
        fun build() = SkuDetailsParams(skus, type)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class BillingFlowParams(val skuDetails: SkuDetails) {
    class Builder {
        private var skuDetails: SkuDetails? = null
        fun setSkuDetails(skuDetails: SkuDetails) = apply { this.skuDetails = skuDetails }
        fun build() = BillingFlowParams(skuDetails!!)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

class AcknowledgePurchaseParams(val purchaseToken: String) {
    class Builder {
        private var token = ""
        fun setPurchaseToken(purchaseToken: String) = apply { token = purchaseToken }
        fun build() = AcknowledgePurchaseParams(token)
    }

    companion object {
        fun newBuilder() = Builder()
    }
}

fun interface PurchasesUpdatedListener {
    fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?)
}

interface BillingClientStateListener {
    fun onBillingSetupFinished(billingResult: BillingResult)
    fun onBillingServiceDisconnected()
}

fun interface SkuDetailsResponseListener {
    fun onSkuDetailsResponse(billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>?)
}

fun interface AcknowledgePurchaseResponseListener {
    fun onAcknowledgePurchaseResponse(billingResult: BillingResult)
}
