/*
 * Drives in-app purchases through the Play Billing library from four buttons. A click builds a
 * fresh BillingClient and opens a connection. On a successful setup it queries details for a fixed
 * list of four in-app product IDs on an IO coroutine, then starts the billing flow for the entry
 * whose position matches the button. Results of those flows go to purchasesUpdatedListener. init()
 * is a separate, simpler path that queries one product and launches its first result.
 * attachListens reads the button fields, so initControls must have assigned them first or the
 * lateinit access throws.
 */
package com.briberio.naatlibrary.activities

import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.briberio.naatlibrary.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InAppPurchaseActivityOLD : BaseActivity() {
    lateinit var btnTestPurchase: Button
    lateinit var btnBasicPurchase: Button
    lateinit var btnPremiumPurchase: Button
    lateinit var btnSecondaryPurchase: Button

    private lateinit var billingClient: BillingClient

    override fun initControls() {
        btnTestPurchase = findViewById<Button>(R.id.btnTestPurchase)
        btnBasicPurchase = findViewById<Button>(R.id.btnBasicPurchase)
        btnPremiumPurchase = findViewById<Button>(R.id.btnPremiumPurchase)
        btnSecondaryPurchase = findViewById<Button>(R.id.btnSecondaryPurchase)
    }

    override fun keyboardIsHidden() {
    }

    /**
     * Each call replaces billingClient with a new client and a new connection. purchaseID travels
     * unchanged to querySkuDetails as a list position.
     */
    private fun initInAppPurchase(purchaseID: Int) {
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Only an OK setup result goes on to the query. Any other code, or a disconnect,
                // ends the click with no flow shown.
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {

                    CoroutineScope(Dispatchers.IO).launch {
                        querySkuDetails(purchaseID)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {
            }
        })
    }

    override fun getResourceID() = R.layout.activity_in_app_purchase

    /**
     * The numbers 0 to 3 are positions in the SKU details list returned by the query, not product
     * IDs.
     */
    override fun attachListens() {
        btnTestPurchase.setOnClickListener {
            initInAppPurchase(0)
        }
        btnBasicPurchase.setOnClickListener {
            initInAppPurchase(1)
        }
        btnPremiumPurchase.setOnClickListener {
            initInAppPurchase(2)
        }
        btnSecondaryPurchase.setOnClickListener {
            initInAppPurchase(3)
        }
    }

    /**
     * Receives the outcome of flows started by clients built in initInAppPurchase. The result and
     * purchase list are not read here.
     */
    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
    }

    /**
     * Builds its own client without enablePendingPurchases, queries only one product, and launches
     * the flow for element 0 of the returned list.
     */
    fun init() {
        billingClient = BillingClient.newBuilder(this).setListener { billingResult, list -> }
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    val skuList = ArrayList<String>()
                    skuList.add("android.test.purchased")
                    val params =
                        SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build()
                    billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetailsList!![0]).build()
                        billingClient.launchBillingFlow(this@InAppPurchaseActivityOLD, billingFlowParams)
                    }
                }
            }

            override fun onBillingServiceDisconnected() {

            }
        })
    }

    /**
     * Nothing here suspends. The function returns as soon as the asynchronous query is started,
     * and the callback runs later on the billing library's thread.
     */
    suspend fun querySkuDetails(purchaseID: Int) {
        val skuList = ArrayList<String>()
        skuList.add("android.test.purchased")
        skuList.add("basic_subscription")
        skuList.add("premium_subscription")
        skuList.add("secondary_subscription")
        val params =
            SkuDetailsParams.newBuilder().setSkusList(skuList).setType("inapp").build()

        billingClient.querySkuDetailsAsync(params) { billingResult: BillingResult, skuDetailsList: MutableList<SkuDetails>? ->
            if (skuDetailsList!!.size > purchaseID) {
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetailsList[purchaseID]).build()
                val responseCode =
                    billingClient.launchBillingFlow(this@InAppPurchaseActivityOLD, billingFlowParams)
                        .responseCode
            }
        }
    }

    private fun purchaseProduct(amount: Double) {


    }
}
