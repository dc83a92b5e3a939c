/*
 * Shows one channel's about text and its four social links. initControls binds the views, then
 * setReadMore renders the about text as HTML cut to three lines with an expand label, and
 * setValues builds the link labels and hides rows with no link. attachListens reads the same
 * lateinit views, so it needs initControls to have run first. Each click is checked by
 * hasSocialLink, then opens the link through AppUtils and logs an analytics event.
 */
package com.briberio.naatlibrary.fragments

import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.text.HtmlCompat

import com.devs.readmoreoption.ReadMoreOption
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.utils.AppUtils

/**
 * The channel is a constructor argument, so the about text, labels and links all come from this
 * one ChannelItem. The default gives the no-argument constructor the framework uses to re-create it.
 */
class PoetInfoFragment(private val channel: ChannelItem = ChannelItem()) : BaseFragment() {

    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_poet_info
    }

    /**
     * These are lateinit, so reading any of them before initControls assigns it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var tvDescription: TextView
    lateinit var tvYoutube: TextView
    lateinit var tvFacebook: TextView
    lateinit var tvTwitter: TextView
    lateinit var tvInstagram: TextView

    /**
     * These are the whole row containers that setValues hides, not just the labels inside them.
     */
    lateinit var rlYoutube: RelativeLayout
    lateinit var rlFacebook: RelativeLayout
    lateinit var rlTwitter: RelativeLayout
    lateinit var rlInstagram: RelativeLayout

    override fun initControls(view: View, savedInstanceState: Bundle?) {

        tvDescription = view.findViewById(R.id.tvDescription)

        tvYoutube = view.findViewById(R.id.tvYoutube)
        tvFacebook = view.findViewById(R.id.tvFacebook)
        tvTwitter = view.findViewById(R.id.tvTwitter)
        tvInstagram = view.findViewById(R.id.tvInstagram)

        rlYoutube = view.findViewById(R.id.rlYoutube)
        rlFacebook = view.findViewById(R.id.rlFacebook)
        rlTwitter = view.findViewById(R.id.rlTwitter)
        rlInstagram = view.findViewById(R.id.rlInstagram)


        // Both calls read the views bound above, so they must come after the findViewById lines.
        setReadMore()

        setValues()
    }

    private fun setReadMore() {

        // TYPE_LINE makes the 3 a line count rather than a character count.
        val readMoreOption = ReadMoreOption.Builder(requireContext())
            .textLength(3, ReadMoreOption.TYPE_LINE)
            .moreLabel(getString(R.string.read_full))
            .lessLabel(getString(R.string.read_less))
            .moreLabelColor(Color.BLUE)
            .lessLabelColor(Color.BLUE)
            .labelUnderLine(true)
            .expandAnimation(true)
            .build()

        // The about text is parsed as HTML, so tags in it show as styling rather than as raw
        // markup.
        readMoreOption.addReadMoreTo(
            tvDescription,
            HtmlCompat.fromHtml(channel.about, HtmlCompat.FROM_HTML_MODE_LEGACY)
        )
    }

    private fun setValues() {

        // A channel named "X" gets the label "X " followed by the localized account text. Labels
        // are set even for rows that are hidden below.
        tvYoutube.text = channel.name + " " + getString(R.string.s_youtube_account)
        tvFacebook.text = channel.name + " " + getString(R.string.s_facebook_account)
        tvTwitter.text = channel.name + " " + getString(R.string.s_twitter_account)
        tvInstagram.text = channel.name + " " + getString(R.string.s_instagram_account)

        // Hide links that are empty or hold the text "null"
        if (channel.youtube.replace("null", "").isEmpty())
            // replace removes every "null", so "null" and "nullnull" both become empty and hide
            // the row. Any other non-empty text keeps the row visible.
            rlYoutube.visibility = View.GONE
        if (channel.facebook.replace("null", "").isEmpty())
            rlFacebook.visibility = View.GONE
        if (channel.twitter.replace("null", "").isEmpty())
            rlTwitter.visibility = View.GONE
        if (channel.instagram.replace("null", "").isEmpty())
            rlInstagram.visibility = View.GONE
    }

    override fun attachListens() {

        tvYoutube.setOnClickListener {
            if (hasSocialLink(channel.youtube)) {
                AppUtils.openYoutubeChannel(requireContext(), channel.youtube)
                // The event is logged only after the open call returns. Its name joins the class
                // simple name, the platform and the channel name, e.g.
                // "PoetInfoFragment_ChannelYoutubeClick_X".
                AppUtils.logEventToAnalytics(
                    requireContext(),
                    "${this::class.java.simpleName}_ChannelYoutubeClick_${channel.name}",
                    getString(R.string.click)
                )
            }
        }
        tvFacebook.setOnClickListener {
            if (hasSocialLink(channel.facebook)) {
                AppUtils.openFacebookPage(requireContext(), channel.facebook)
                AppUtils.logEventToAnalytics(
                    requireContext(),
                    "${this::class.java.simpleName}_ChannelFacebookClick_${channel.name}",
                    getString(R.string.click)
                )
            }
        }
        tvTwitter.setOnClickListener {
            if (hasSocialLink(channel.twitter)) {
                AppUtils.openTwitterPage(requireContext(), channel.twitter)
                AppUtils.logEventToAnalytics(
                    requireContext(),
                    "${this::class.java.simpleName}_ChannelTwitterClick_${channel.name}",
                    getString(R.string.click)
                )
            }
        }
        tvInstagram.setOnClickListener {
            if (hasSocialLink(channel.instagram)) {
                AppUtils.openInstagramPage(requireContext(), channel.instagram)
                AppUtils.logEventToAnalytics(
                    requireContext(),
                    "${this::class.java.simpleName}_ChannelInstagramClick_${channel.name}",
                    getString(R.string.click)
                )
            }
        }
    }

    /**
     * This only checks for null or empty text and shows a short toast in that case. Any non-empty
     * string returns true, including one that is not a usable link.
     */
    private fun hasSocialLink(link: String?): Boolean {
        if (link.isNullOrEmpty()) {
            Toast.makeText(
                requireContext(),
                getString(R.string.no_info_found),
                Toast.LENGTH_SHORT
            ).show()
            return false
        }
        return true
    }

}
