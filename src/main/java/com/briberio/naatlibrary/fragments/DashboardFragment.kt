/*
 * Shows the app's home dashboard as a grid of cards, each of which logs a click event to analytics
 * and then opens another screen. Every card click except app rating goes through replaceFragment
 * with true, and nearly all of them go through a small private helper. initControls binds the
 * cards and keeps a count of dashboard openings in preferences. attachListens then wires the click
 * handlers to those same properties, so it must run after initControls, or the lateinit fields are
 * read before they are set. onResume resets the shared activity's toolbar and search state each
 * time the dashboard is shown again.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.view.View

import com.google.android.material.card.MaterialCardView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class DashboardFragment : BaseFragment() {

    //Components
    lateinit var mcvHamd: MaterialCardView
    lateinit var mcvManqabat: MaterialCardView
    lateinit var mcvNaat: MaterialCardView
    lateinit var mcvSearchByPoet: MaterialCardView
    lateinit var mcvBookmarks: MaterialCardView
    lateinit var mcvHistory: MaterialCardView
    lateinit var mcvAppRating: MaterialCardView
    lateinit var mcvNaatBooks: MaterialCardView
    lateinit var mcvAudioKalam: MaterialCardView
    lateinit var mcvSearchHamdONaat: MaterialCardView
    lateinit var mcvBeRazakar: MaterialCardView
    lateinit var mcvRemoveAds: MaterialCardView

    //Methods
    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_dashboard
    }

    /**
     * Binds all twelve cards by id. Any id missing from R.layout.fragment_dashboard makes
     * findViewById return null, and assigning that to a non-null lateinit property fails at this
     * point rather than at click time.
     */
    override fun initControls(view: View, savedInstanceState: Bundle?) {
        mcvHamd = view.findViewById(R.id.mcvHamd)
        mcvManqabat = view.findViewById(R.id.mcvManqabat)
        mcvNaat = view.findViewById(R.id.mcvNaat)
        mcvSearchByPoet = view.findViewById(R.id.mcvSearchByPoet)
        mcvBookmarks = view.findViewById(R.id.mcvBookmarks)
        mcvHistory = view.findViewById(R.id.mcvHistory)
        mcvAppRating = view.findViewById(R.id.mcvAppRating)
        mcvNaatBooks = view.findViewById(R.id.mcvNaatBooks)
        mcvAudioKalam = view.findViewById(R.id.mcvAudioKalam)
        mcvSearchHamdONaat = view.findViewById(R.id.mcvSearchHamdONaat)
        mcvBeRazakar = view.findViewById(R.id.mcvBeRazakar)
        mcvRemoveAds = view.findViewById(R.id.mcvRemoveAds)

        // The stored count goes up by one on each call, so a stored 4 is written back as 5, and
        // this runs once per view creation rather than once per resume.
        val dashboardOpenedCount = PreferenceHelper.getDashboardOpenedCount(mActivity)
        // The interstitial ad is disabled; this result is not used
        val interstitialAdTurn = dashboardOpenedCount % AppConstants.INTERSTITIAL_AD_MOD_THRESHOLD
        PreferenceHelper.setDashboardOpenedCount(dashboardOpenedCount + 1, mActivity)
    }

    override fun attachListens() {
        // Each event name joins the runtime simple class name with a fixed suffix, so this one is
        // logged as DashboardFragment_Naat with the click string as its value.
        mcvNaat.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Naat",
                getString(R.string.click)
            )
            startNaatActivity()
        }
        mcvHamd.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Hamd",
                getString(R.string.click)
            )
            startHamdActivity()
        }
        mcvManqabat.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Manqabat",
                getString(R.string.click)
            )
            startManqabatActivity()
        }
        mcvSearchByPoet.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Search_by_poet",
                getString(R.string.click)
            )
            startSearchByAuthorActivity()
        }
        // Unlike every other card, this one opens no fragment here; the whole action is handed to
        // AppUtils.giveRating with the host activity.
        mcvAppRating.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Give_Rating",
                getString(R.string.click)
            )
            AppUtils.giveRating(mActivity)
        }

        // This is the only card that builds its fragment inline instead of calling a private start
        // helper.
        mcvNaatBooks.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Kutab_k_Lihaz_se_Kalam",
                getString(R.string.click)
            )
            replaceFragment(NaatBooksListFragment(), true)
        }

        mcvAudioKalam.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Audio_kalam",
                getString(R.string.click)
            )
            startAudioKalamActivity()
        }

        mcvSearchHamdONaat.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Search_Hamd_o_Naat",
                getString(R.string.click)
            )
            startHamdONaatActivity()
        }

        mcvBeRazakar.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Be_Razakar",
                getString(R.string.click)
            )
            startBeRazakarActivity()
        }

        mcvRemoveAds.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_Remove_ADs",
                getString(R.string.click)
            )
            startRemoveAdsFragment()
        }

        mcvBookmarks.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_BOOKMARKS",
                getString(R.string.click)
            )
            startBookmarksActivity()
        }
        mcvHistory.setOnClickListener {
            AppUtils.logEventToAnalytics(
                mActivity,
                javaClass.simpleName + "_HISTORY",
                getString(R.string.click)
            )
            startHistoryActivity()
        }

    }

    /**
     * The helpers named start...Activity all push fragments on the same activity, not new
     * activities; passing true to replaceFragment is shared by every helper here.
     */
    private fun startSearchByAuthorActivity() {
        val poetsFragment = PoetsFragment()
        replaceFragment(poetsFragment, true)
    }

    private fun startNaatActivity() {
        // TitlesFragment is reused for five lists chosen by this string key: naat, Hamad,
        // IS_HAMD_O_NAAT, BOOKMARKS and HISTORY. The keys differ in case and form, so editing one
        // changes what TitlesFragment receives.
        val titlesFragment = TitlesFragment("naat")
        replaceFragment(titlesFragment, true)
    }

    private fun startHamdActivity() {
        val titlesFragment = TitlesFragment("Hamad")
        replaceFragment(titlesFragment, true)
    }

    private fun startManqabatActivity() {
        val fragment = ManaqabAuthorsFragment()
        replaceFragment(fragment, true)
    }

    private fun startHamdONaatActivity() {
        val titlesFragment = TitlesFragment("IS_HAMD_O_NAAT")
        replaceFragment(titlesFragment, true)
    }

    private fun startBookmarksActivity() {
        val titlesFragment = TitlesFragment("BOOKMARKS")
        replaceFragment(titlesFragment, true)
    }

    private fun startHistoryActivity() {
        val titlesFragment = TitlesFragment("HISTORY")
        replaceFragment(titlesFragment, true)
        // This reads the full history list from DBManager on every history click, after navigation
        // has already been requested, only to take its size.
        val historyCount = DBManager.getHistoryHamdONaat().size
        // The history ad is disabled; the count is not used
    }

    private fun startBeRazakarActivity() {
        val fragment = BeRazakarFragmentV1()
        replaceFragment(fragment, true)
    }

    private fun startRemoveAdsFragment() {
        val removeAdsFragment = RemoveAdsFragment()
        replaceFragment(removeAdsFragment, true)
    }

    private fun startAudioKalamActivity() {
        val fragment = ChannelsFragment()
        replaceFragment(fragment, true)
    }

    /**
     * Runs every time the dashboard becomes visible, including after returning from a pushed
     * fragment. That is why the back button, title and search state are restored here instead of
     * once in initControls.
     */
    override fun onResume() {
        super.onResume()
        hideBackButton()
        setTitle(getString(R.string.app_name))
        mActivity.hideSearchAbleVisibility()
        // The flag is set false on each resume, so a value left by another screen does not carry
        // over to the dashboard.
        mActivity.goToHomeIfSearchETIsEmpty = false
    }
}
