/*
 * Screen of five tappable rows. Two pass a preset message to AppUtils.whatsappContact, one starts
 * InAppPurchaseActivity, one shares the app's share text and one calls AppUtils.giveRating, and
 * every tap logs a click event to analytics. BaseFragment calls initControls, which binds the
 * rows, before attachListens, which uses them.
 */
package com.briberio.naatlibrary.fragments

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.activities.InAppPurchaseActivity
import com.briberio.naatlibrary.utils.AppUtils

class BeRazakarFragment : BaseFragment() {

    lateinit var llNaatKhuwan: LinearLayout
    lateinit var llIfKnowTyping: LinearLayout
    lateinit var llIfSupport: LinearLayout
    lateinit var llIfShare: LinearLayout
    lateinit var llAppRating: LinearLayout

    /**
     * Sets the toolbar title and back button on the host each time the view is created. All five
     * ids must exist in fragment_be_razakar, or assigning the missing view to its non-null
     * lateinit field fails here.
     */
    override fun initControls(view: View, savedInstanceState: Bundle?) {
        setTitle(getString(R.string.be_razakar))
        llNaatKhuwan = view.findViewById(R.id.llNaatKhuwan)
        llIfKnowTyping = view.findViewById(R.id.llIfKnowTyping)
        llIfSupport = view.findViewById(R.id.llIfSupport)
        llIfShare = view.findViewById(R.id.llIfShare)
        llAppRating = view.findViewById(R.id.llAppRating)
        showBackButton()
    }

    override fun attachListens() {

        llNaatKhuwan.setOnClickListener {
            AppUtils.whatsappContact(mActivity, getString(R.string.if_you_are_naat_khuwan_action_message))
            // Event names join the runtime class's simple name with a fixed suffix, e.g.
            // BeRazakarFragment_Agar_Aap_Naat_Khuwan_Hain, so a subclass would log under its own
            // name.
            AppUtils.logEventToAnalytics(mActivity, this::class.java.simpleName + "_Agar_Aap_Naat_Khuwan_Hain", getString(R.string.click))
        }

        llIfKnowTyping.setOnClickListener {
            AppUtils.whatsappContact(mActivity, getString(R.string.if_know_urdu_typing_action_message))
            AppUtils.logEventToAnalytics(mActivity, this::class.java.simpleName + "_Agar_Aap_Urdu_Typing_Janty_Hain", getString(R.string.click))
        }

        llIfSupport.setOnClickListener {
            // Here the event is logged before the purchase screen starts, unlike the contact rows,
            // which log after calling AppUtils.
            AppUtils.logEventToAnalytics(mActivity, this::class.java.simpleName + "_Become_supporter", getString(R.string.click))
            startActivity(Intent(mActivity, InAppPurchaseActivity::class.java))
        }

        llIfShare.setOnClickListener {
            AppUtils.shareTextIntent(mActivity, AppUtils.getShareApplicationText(mActivity), true)
            AppUtils.logEventToAnalytics(mActivity, this::class.java.simpleName + "_Share_Application", getString(R.string.click))
        }

        llAppRating.setOnClickListener {
            AppUtils.logEventToAnalytics(mActivity, this::class.java.simpleName + "_Give_Rating", getString(R.string.click))
            AppUtils.giveRating(mActivity)
        }
    }

    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_be_razakar
    }
}
