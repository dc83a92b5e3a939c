/*
 * Builds a screen of five rows that invite the user to help. Two rows open WhatsApp contact for a
 * naat khuwan or an Urdu typist, one opens the in-app purchase screen, one shares the app and one
 * asks for a rating. The ToolbarActivity hooks supply the layout and turn on the player and the
 * banner. initControls binds the rows, and attachListens gives them their click handlers, each of
 * which also logs an analytics event named after the runtime class and the action.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
import android.widget.LinearLayout
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.utils.AppUtils

class BeRazakarActivity : ToolbarActivity() {
    lateinit var llIfShare: LinearLayout
    lateinit var llIfSupport: LinearLayout
    lateinit var llNaatKhuwan: LinearLayout
    lateinit var llIfKnowTyping: LinearLayout // Urdu typing janty han
    lateinit var llAppRating: LinearLayout
    override fun isShowPlayer(): Boolean {
        return true
    }

    override fun showAdmobBanner(): Boolean {
        return true
    }

    override fun initControls() {
        super.initControls()
        val title = getString(R.string.be_razakar)
        setTitle(title)
        llNaatKhuwan = findViewById(R.id.llNaatKhuwan)
        llIfKnowTyping = findViewById(R.id.llIfKnowTyping)
        llIfSupport = findViewById(R.id.llIfSupport)
        llIfShare = findViewById(R.id.llIfShare)
        llAppRating = findViewById(R.id.llAppRating)
        showBackButton()
    }

    override fun onClickShareButton() {
        AppUtils.shareTextIntent(this, getShareText(), true)
    }

    /**
     * Every row click logs an event named simpleName + "_" + label, for example
     * "BeRazakarActivity_Give_Rating", with the click string as the third argument. The rows read
     * here are lateinit, so this must run after initControls, or the access throws
     * UninitializedPropertyAccessException.
     */
    override fun attachListens() {
        val context = this
        llNaatKhuwan.setOnClickListener { v ->
            AppUtils.whatsappContact(context, getString(R.string.if_you_are_naat_khuwan_action_message))
            AppUtils.logEventToAnalytics(context, context::class.java.simpleName + "_"+ "Agar_Aap_Naat_Khuwan_Hain", getString(R.string.click))
        }
        llIfKnowTyping.setOnClickListener { v ->
            AppUtils.whatsappContact(
                context,
                getString(R.string.if_know_urdu_typing_action_message)
            )
            AppUtils.logEventToAnalytics(context, context::class.java.simpleName + "_"+ "Agar_Aap_Urdu_Typing_Janty_Hain", getString(R.string.click))
        }
        llIfSupport.setOnClickListener { v ->
            AppUtils.logEventToAnalytics(context, context::class.java.simpleName + "_"+ "Become_supporter", getString(R.string.click))
            startActivity(Intent(context, InAppPurchaseActivity::class.java))
        }
        llIfShare.setOnClickListener { v ->
            AppUtils.shareTextIntent(context, AppUtils.getShareApplicationText(context), true)
            AppUtils.logEventToAnalytics(context, context::class.java.simpleName + "_"+ "Share_Application", getString(R.string.click))
        }
        llAppRating.setOnClickListener { v ->
            AppUtils.logEventToAnalytics(context, context::class.java.simpleName + "_"+ "Give_Rating", getString(R.string.click))
            AppUtils.giveRating(context)
        }
    }

    /**
     * Gives the same text the share row sends, so the toolbar share button and llIfShare share
     * identical content.
     */
    private fun getShareText(): String {
        return AppUtils.getShareApplicationText(activity = this)
    }

    override fun getResourceID(): Int {
        return R.layout.activity_be_razakar
    }
}
