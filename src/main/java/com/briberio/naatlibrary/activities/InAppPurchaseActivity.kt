/*
 * Starts a Google Play in-app purchase for one of three products, picked by button. Each click
 * builds and connects a new BillingClient into the shared billingClient field. When setup reports
 * OK, querySkuDetails runs on an IO coroutine, asks for the three product ids and launches the
 * billing flow for the entry at the chosen index. init is a separate path that does the same for a
 * single static test product, taking the first returned entry.
 */
package com.briberio.naatlibrary.activities

import android.widget.Button
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetailsParams
import com.briberio.naatlibrary.R
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InAppPurchaseActivity : BaseActivity() {

    lateinit var btnTestPurchase: Button
    lateinit var btnBasicPurchase: Button
    lateinit var btnPremiumPurchase: Button
    lateinit var btnSecondaryPurchase: Button
    private val purchasesUpdatedListener =
        PurchasesUpdatedListener { billingResult, purchases ->
        }

    /**
     * Reassigned by every initInAppPurchase or init call, so querySkuDetails works on whichever
     * client was built last. Reading it before either call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var billingClient:BillingClient

    override fun initControls() {

        btnTestPurchase = findViewById(R.id.btnTestPurchase)
        btnBasicPurchase = findViewById(R.id.btnBasicPurchase)
        btnPremiumPurchase = findViewById(R.id.btnPremiumPurchase)
        btnSecondaryPurchase = findViewById(R.id.btnSecondaryPurchase)


    }

    private fun initInAppPurchase(purchaseID:Int) {

        // Each call makes a new client with the shared purchasesUpdatedListener, and this must
        // happen before startConnection.
        billingClient = BillingClient.newBuilder(this)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                // Any other response code ends the attempt with no query and no message.
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    CoroutineScope(Dispatchers.IO).launch {
                        querySkuDetails(purchaseID)
                    }
                }
            }
            // A dropped connection is not retried; the next button click builds a new client.
            override fun onBillingServiceDisconnected() {
            }
        })


    }

    override fun attachListens() {
        // The buttons map to indexes into the returned product list: test and basic both use 0,
        // premium uses 1 and secondary uses 2.
        btnTestPurchase.setOnClickListener {
            initInAppPurchase(0)
        }
        btnBasicPurchase.setOnClickListener {
            initInAppPurchase(0)
        }
        btnPremiumPurchase.setOnClickListener {
            initInAppPurchase(1)
        }
        btnSecondaryPurchase.setOnClickListener {
            initInAppPurchase(2)
        }
    }

    override fun keyboardIsHidden() {

    }

    override fun getResourceID(): Int {
        return R.layout.activity_in_app_purchase
    }

    fun init() {
        billingClient = BillingClient.newBuilder(this)
            .setListener { billingResult, list -> }
            .build()

        billingClient.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {

                    val skuList = ArrayList<String>()
                    skuList.add("android.test.purchased")
                    val params = SkuDetailsParams
                        .newBuilder()
                        .setSkusList(skuList)
                        .setType(BillingClient.SkuType.INAPP)
                        .build()

                    billingClient.querySkuDetailsAsync(params) { skuResult, skuDetailsList ->

                        val skuDetails = skuDetailsList!![0]

                        val billingFlowParams = BillingFlowParams.newBuilder()
                            .setSkuDetails(skuDetails)
                            .build()

                        billingClient.launchBillingFlow(this@InAppPurchaseActivity, billingFlowParams)

                    }
                }
            }
            override fun onBillingServiceDisconnected() {
            }
        })



    }

    /**
     * Marked suspend but only starts the asynchronous query; the purchase flow is launched later
     * from its callback.
     */
    suspend fun querySkuDetails(purchaseID:Int) {
        val skuList = ArrayList<String>()
        skuList.add("basic_subscription")
        skuList.add("premium_subscription")
        skuList.add("secondary_subscription")
        val params = SkuDetailsParams.newBuilder()
            .setSkusList(skuList)
            .setType(BillingClient.SkuType.INAPP)
            .build()

        billingClient.querySkuDetailsAsync(params) { billingResult, skuDetailsList ->
            if(skuDetailsList!!.size > purchaseID) {
                val skuDetails = skuDetailsList[purchaseID]
                val billingFlowParams = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails)
                    .build()

                // Inside this lambda, this still means the activity, which launchBillingFlow needs
                // to show the purchase screen.
                val responseCode = billingClient
                    .launchBillingFlow(this, billingFlowParams)
                    .responseCode
            }
        }
    }

    private fun purchaseProduct(amount:Double) {



    }
}
