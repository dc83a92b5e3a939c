/*
 * Shows the price of one subscription product, lets the user buy it, and records a completed
 * purchase. On setup it builds a billing client, connects, and queries details for the single
 * product id; the result fills the card text and reveals the card, while any failure shows an
 * error dialog. Tapping the card starts the purchase flow with the stored details. Purchase
 * results come back through onPurchasesUpdated, which acknowledges each new purchase and saves a
 * record in preferences.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.android.material.card.MaterialCardView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.dialogs.MessageDialog
import com.briberio.naatlibrary.entities.InAppSubscriptionModel
import com.briberio.naatlibrary.utils.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class RemoveAdsFragment : BaseFragment(), PurchasesUpdatedListener {

    /**
     * Stays null until the details query returns a product; the card click does nothing while it
     * is null.
     */
    var skuDetails: SkuDetails? = null
    lateinit var tvRemoveAds: TextView
    lateinit var mcvRemoveAds: MaterialCardView

    /**
     * The only product id put in the details query, and also the id saved in the stored
     * subscription record.
     */
    var inAppPurchaseSubscription: String = "monthly_subscription"

    /**
     * Created in getSKUDetails; later calls force-unwrap it, so they rely on that setup having
     * run.
     */
    private var billingClient: BillingClient? = null

    override fun getResourceLayoutId(): Int = R.layout.fragment_remove_ads

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        setTitle(getString(R.string.remove_ads))


        tvRemoveAds = view.findViewById(R.id.tvRemoveAds)
        mcvRemoveAds = view.findViewById(R.id.mcvRemoveAds)

        showBackButton()

        getSKUDetails()

    }


    /**
     * Shows a progress dialog that is hidden on either path: the price is shown on success, or an
     * error dialog appears on disconnect, a non-OK response or an empty list.
     */
    private fun getSKUDetails() {
        mActivity.showProgressDialog()
        val skuList: ArrayList<String> = ArrayList()
        skuList.add(inAppPurchaseSubscription)
        // The builder is kept unbuilt here and only built once the connection setup finishes.
        val params = SkuDetailsParams.newBuilder().setSkusList(skuList).setType(BillingClient.SkuType.SUBS)
        // Registering this fragment as the listener sends every purchase result to
        // onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(mActivity).setListener(this)
            .enablePendingPurchases()
            .build()
        billingClient?.startConnection(object : BillingClientStateListener {
            override fun onBillingServiceDisconnected() {
                showPaymentLoadErrorMessage()
            }

            // The query is issued whatever response code setup finished with; a failed setup
            // surfaces through the query's own result code.
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                billingClient!!.querySkuDetailsAsync(params.build()) { billingResult, subList ->
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (subList != null && subList.isNotEmpty()) {
                            for (subs in subList) {
                                try {
                                    skuDetails = subs
                                    // Views and dialogs are touched only inside a main-dispatcher
                                    // coroutine.
                                    CoroutineScope(Dispatchers.Main).launch {
                                        mActivity.hideProgressDialog()
                                        tvRemoveAds.text =
                                            getString(R.string.remove_ads) + "\n" + skuDetails!!.price
                                        mcvRemoveAds.visibility = View.VISIBLE
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } else {
                            showPaymentLoadErrorMessage()
                        }
                    } else {
                        showPaymentLoadErrorMessage()
                    }
                }
            }
        })
    }

    /**
     * Hides the progress dialog before showing a message dialog whose dismiss callback does
     * nothing.
     */
    private fun showPaymentLoadErrorMessage() {
        CoroutineScope(Dispatchers.Main).launch {
            mActivity.hideProgressDialog()
            val md = MessageDialog(mActivity) {}
            md.setDialogMessage(getString(R.string.there_is_some_issue_to_load_payment_try_again_later))
            md.show(childFragmentManager, "TAG_")
        }

    }


    override fun attachListens() {
        mcvRemoveAds.setOnClickListener {
            if (skuDetails != null) {
                val params = BillingFlowParams.newBuilder()
                    .setSkuDetails(skuDetails!!)
                    .build()
                // The launch response code is read but not used.
                val responseCode = billingClient!!.launchBillingFlow(mActivity, params).responseCode
            }
        }
    }


    private fun handlePurchase(purchase: Purchase) {
        // Pending or already acknowledged purchases are skipped, so an update delivered twice
        // saves a record only once.
        if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged) {
            val acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchase.purchaseToken)
                .build()
            billingClient!!.acknowledgePurchase(acknowledgePurchaseParams) { billingResult ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // The record pairs the product id with the current epoch time in milliseconds.
                    val inAppSubscriptionModel = InAppSubscriptionModel(inAppPurchaseSubscription, System.currentTimeMillis())
                    PreferenceHelper.setInAppPurchaseSubscription(mActivity, inAppSubscriptionModel)
                    Log.d("PaymentResult", "Success")
                } else {
                    Log.d("PaymentResult", "Failed")
                }
            }
        }
    }

    /**
     * Cancelled or failed results, or a null list, are ignored without any message to the user.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                handlePurchase(purchase)
            }
        }
    }

}
