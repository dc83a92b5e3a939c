/*
 * Shows a screen of six tappable cards that send the user to outside contact, sharing and social
 * channels. initControls binds each card from the inflated layout, sets the title and shows the
 * back button. attachListens then gives each card its click action: two open a WhatsApp contact,
 * one shares the app's text and logs an analytics event, and three open fixed web links.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.view.View
import com.google.android.material.card.MaterialCardView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.utils.AppUtils

class BeRazakarFragmentV1 : BaseFragment() {
    /**
     * Reading any of these lateinit cards before initControls assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mcvSendUsYourBook: MaterialCardView
    lateinit var mcvSendYourKalam: MaterialCardView
    lateinit var mcvShareApp: MaterialCardView
    lateinit var mcvJoinNaatPublishFacebookGroup: MaterialCardView
    lateinit var mcvFacebook: MaterialCardView
    lateinit var mcvYoutube: MaterialCardView

    override fun getResourceLayoutId() = R.layout.fragment_be_razakar_v1

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        setTitle(getString(R.string.be_razakar))

        mcvSendUsYourBook = view.findViewById(R.id.mcvSendUsYourBook)
        mcvSendYourKalam = view.findViewById(R.id.mcvSendYourKalam)
        mcvJoinNaatPublishFacebookGroup = view.findViewById(R.id.mcvJoinNaatPublishFacebookGroup)
        mcvFacebook = view.findViewById(R.id.mcvFacebook)
        mcvYoutube = view.findViewById(R.id.mcvYoutube)
        mcvShareApp = view.findViewById(R.id.mcvShareApp)

        showBackButton()

    }

    /**
     * This must run after initControls, because every handler here reads a card that initControls
     * binds.
     */
    override fun attachListens() {
        mcvSendUsYourBook.setOnClickListener {
            AppUtils.whatsappContact(mActivity, " ")
        }
        mcvSendYourKalam.setOnClickListener {
            AppUtils.whatsappContact(mActivity, " ")
        }

        mcvShareApp.setOnClickListener {
            AppUtils.shareTextIntent(
                mActivity,
                AppUtils.getShareApplicationText(mActivity),
                true
            )
            // The event name comes from the runtime class, so it is
            // "BeRazakarFragmentV1_Share_Application" here, and a subclass would log under its own
            // name.
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Share_Application",
                getString(R.string.click)
            )
        }

        mcvJoinNaatPublishFacebookGroup.setOnClickListener {
            AppUtils.openURLLink(mActivity, "https://www.facebook.com/groups/000000000000000/?ref=share")
        }

        mcvFacebook.setOnClickListener {
            AppUtils.openURLLink(mActivity, "https://www.facebook.com/ExamplePage")
        }

        mcvYoutube.setOnClickListener {
            AppUtils.openURLLink(mActivity, "https://youtube.com/@examplechannel")

        }
    }

}
