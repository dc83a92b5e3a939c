/*
 * Drives MainActivity under Robolectric to check the remove-ads purchase, the banner area it
 * controls and the links behind the Be Razakar and rating cards. Each test starts a ready app
 * through Host, taps dashboard cards with tap and reads the current fragment with screen.
 * BillingClient's test hooks set the billing outcome before the app starts, and reset clears them
 * after every test so a purchase or failed connection never carries into the next.
 */
package com.briberio.naatlibrary

import android.content.Intent
import android.view.View
import com.android.billingclient.api.BillingClient
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.dialogs.MessageDialog
import com.briberio.naatlibrary.fragments.BeRazakarFragmentV1
import com.briberio.naatlibrary.fragments.RemoveAdsFragment
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BannerAndBillingTest {
    /**
     * A getter rather than a stored value, so every read returns the application Robolectric made
     * for the running test.
     */
    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun reset() = BillingClient.resetForTest()

    /** Opens Remove ads and taps its card once the price shows. */
    private fun buy(activity: MainActivity) {
        activity.tap(R.id.mcvRemoveAds)
        val screen = activity.screen() as RemoveAdsFragment
        // The card shows only once billing has answered with the product's price, so it is polled
        // rather than read at once.
        Host.waitFor { screen.mcvRemoveAds.isShown }
        // The card text is the remove_ads string, a line break, then the formatted price, here Rs
        // 250.00.
        assertEquals(activity.getString(R.string.remove_ads) + "\nRs 250.00", screen.tvRemoveAds.text.toString())
        screen.mcvRemoveAds.performClick()
        // One looper pass lets the purchase flow's callbacks run before the caller asserts.
        Host.waitFor { true }
    }

    @Test
    fun removeAdsShowsThePriceAndTheUnpaidAnswerLeavesTheAds() {
        val activity = Host.startReady()
        buy(activity)
        assertNull(PreferenceHelper.getInAppPurchaseSubscription(activity))
        assertFalse(activity.isSubscriptionEnabled())
        assertTrue(activity.ivAdmobBannerPlaceHolder.isShown)
    }

    @Test
    fun aPurchaseMadeByTheTestIsStoredAndTheBannerShowsNoAdFromThen() {
        // Set before the app starts, so the billing answer to the card tap carries this purchase.
        BillingClient.makePurchaseForTest("monthly_subscription")
        val activity = Host.startReady()
        buy(activity)
        // The subscription is saved after the purchase answer arrives, so the test waits for it.
        Host.waitFor { activity.isSubscriptionEnabled() }
        assertEquals("monthly_subscription", PreferenceHelper.getInAppPurchaseSubscription(activity)!!.inAppPurchaseSubscription)
        // A second start builds a new MainActivity, which reads the stored subscription while it
        // sets up its banner.
        val again = Host.start()
        Host.waitFor { true }
        assertEquals(View.GONE, again.rlDefaultAd.visibility)
        assertEquals(0, again.llAdView.childCount)
    }

    @Test
    fun billingThatCannotConnectShowsTheErrorDialog() {
        BillingClient.failConnectionForTest = true
        val activity = Host.startReady()
        activity.tap(R.id.mcvRemoveAds)
        val screen = activity.screen()!!
        // Without a connection, the Remove ads screen shows a MessageDialog under the tag TAG_ in
        // its own child fragment manager.
        Host.waitFor { screen.childFragmentManager.findFragmentByTag("TAG_") != null }
        val dialog = screen.childFragmentManager.findFragmentByTag("TAG_") as MessageDialog
        assertEquals(activity.getString(R.string.there_is_some_issue_to_load_payment_try_again_later), dialog.tvMessage.text)
        // No price arrived, so the purchase card stays hidden.
        assertFalse(screen.requireView().findViewById<View>(R.id.mcvRemoveAds).isShown)
    }

    @Test
    fun beRazakarCardsHandOnTheirIntents() {
        val activity = Host.startReady()
        activity.tap(R.id.mcvBeRazakar)
        val screen = activity.screen() as BeRazakarFragmentV1
        // Each call clicks a card and takes the next intent the application started, so cards are
        // clicked in the order their intents are checked.
        fun opened(card: View): Intent {
            card.performClick()
            return shadowOf(app).nextStartedActivity
        }
        listOf(screen.mcvSendUsYourBook, screen.mcvSendYourKalam).forEach {
            val whatsapp = opened(it)
            assertEquals("com.whatsapp", whatsapp.`package`)
            assertTrue(whatsapp.dataString!!.startsWith("https://api.whatsapp.com/send?phone="))
        }
        // The share card starts a chooser, and the text is in the intent it wraps under
        // EXTRA_INTENT.
        val share = opened(screen.mcvShareApp).getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(AppUtils.getShareApplicationText(activity), share.getStringExtra(Intent.EXTRA_TEXT))
        assertEquals("https://www.facebook.com/groups/000000000000000/?ref=share", opened(screen.mcvJoinNaatPublishFacebookGroup).dataString)
        assertEquals("https://www.facebook.com/ExamplePage", opened(screen.mcvFacebook).dataString)
        assertEquals("https://youtube.com/@examplechannel", opened(screen.mcvYoutube).dataString)
    }

    @Test
    fun ratingOpensTheStorePageAndTheBannerPlaceholderSharesTheApp() {
        val activity = Host.startReady()
        activity.tap(R.id.mcvAppRating)
        // Rating opens the store page for this app's own package name.
        assertEquals("market://details?id=${activity.packageName}", shadowOf(app).nextStartedActivity.dataString)
        activity.tap(R.id.ivAdmobBannerPlaceHolder)
        val share = shadowOf(app).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(AppUtils.getShareApplicationText(activity), share.getStringExtra(Intent.EXTRA_TEXT))
    }
}
