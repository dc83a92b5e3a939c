/*
 * Shows one channel's details. It loads the stored channel by id and refreshes its audio from the
 * network when the server timestamp differs from the locally saved one. It then fills the header
 * and builds a two-page tab pager with an audio list and an info page. A picked audio item passes
 * a playback permission check, then a notification permission check, before continueAudio
 * schedules a delayed download. The channel field is shared state: initControls and onResume read
 * it from the database, and callApi writes it back.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.fragment.app.Fragment
import androidx.viewpager2.widget.ViewPager2
import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener
import com.google.android.material.tabs.TabLayoutMediator
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.ScreenSlidePagerAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.AudioItem
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.ChannelDetailResponse
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.entities.FragmentModel
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PermissionsCallback
import com.briberio.naatlibrary.utils.PermissionsHandler

// The default gives the no-argument constructor the framework uses to re-create the fragment.
class ChannelDetailsFragment(val channelID: String = "") : BaseFragment(), PermissionsCallback {

    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var adapter: ScreenSlidePagerAdapter
    lateinit var llMain: LinearLayout
    lateinit var ivImage: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    /**
     * Starts empty, so if the database lookup fails, channel.id stays empty and initControls skips
     * both the API call and initData, leaving the page hidden.
     */
    var channel: ChannelItem = ChannelItem()
    private lateinit var permissionsHandler: PermissionsHandler

    // Array of tab icons
    val tabIcons = arrayOf(
        R.drawable.audio_icon_selected, R.drawable.info_icon
    )
    /**
     * Page order here is also tab order, and the mediator indexes tabIcons by the same position,
     * so the two must stay aligned: audio first, info second.
     */
    val fragments: ArrayList<FragmentModel> = ArrayList()
    override fun attachListens() {

    }

    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_channel_details
    }

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        setTitle(getString(R.string.audio_kalam))
        showBackButton()
        llMain = view.findViewById(R.id.llMain)
        // Kept hidden until initData makes it visible, so a failed load or failed refresh shows an
        // empty body.
        llMain.visibility = View.INVISIBLE

        tabLayout = view.findViewById(R.id.tabLayout)
        viewPager = view.findViewById(R.id.viewPager)
        ivImage = view.findViewById(R.id.ivImage)
        tvTitle = view.findViewById(R.id.tvTitle)
        tvSubTitle = view.findViewById(R.id.tvSubTitle)

        try {
            // Indexing with [0] throws when no channel matches; the catch leaves channel at its
            // default.
            channel = DBManager.getChannels(channelID)[0]
            AppUtils.loadImage(channel.imageURL, ivImage)
            AppUtils.logEventToAnalytics(
                mActivity, "${this::class.java.simpleName}_channel_opened_${channel.name}", getString(R.string.click)
            )
        } catch (e: Exception) {
        }

        try {
            if (!channel.id.isNullOrEmpty()) {
                // Compares the server's updatedAt with appDataUpdatedAt, which is saved after the
                // last successful fetch. For example, "5" against "4" calls the API, while "5"
                // against "5" uses the stored data.
                if (channel.updatedAt != channel.appDataUpdatedAt) {
                    callApi()
                } else {
                    initData()
                }
            }

        } catch (e: Exception) {
            e.message
        }

        // Created on every view creation, before any audio click can reach the list callback that
        // reads it; missing playback permission is requested up front.
        permissionsHandler = PermissionsHandler(requireContext(), this)
        handlePlayBackPermission()
    }

    private fun handlePlayBackPermission() {
        if (!permissionsHandler.checkPermissions()) {
            permissionsHandler.requestPermissions(this) // Pass this fragment
        }
    }

    override fun onPermissionsGranted() {
        // Resumes the pending selection after a grant; for the up-front request no item is
        // selected yet, so nothing happens.
        selectedAudioItem?.let {
            checkNotificationPermissionAndGoNext(it)
        }
    }

    private fun downloadAudio(audioItem: AudioItem) {
        // Replaces the activity's player model before downloading. For example, audioURL "a.mp3,
        // ,b.mp3" splits into three parts; the middle part is skipped because it is empty once
        // spaces are removed, leaving two AudioModel entries.
        mActivity.playerModel = PlayerModel()
        mActivity.playerModel.srNo = audioItem.id
        mActivity.playerModel.title = audioItem.title
        mActivity.playerModel.singer = audioItem.name
        mActivity.playerModel.poet = audioItem.poetsName
        val list: ArrayList<AudioModel> = ArrayList()
        for (url in audioItem.audioURL.split(",")) {
            if (url.replace(" ", "").isEmpty()) continue
            val audioModel = AudioModel()
            audioModel.audio_url = url
            audioModel.hamdONaatKhuwanID = audioItem.naatKhawaID
            audioModel.hamdONaatSrNo = audioItem.id
            list.add(audioModel)
        }
        mActivity.downloadAudios(list) { success: Boolean ->
        }
    }

    private fun initData() {
        llMain.visibility = View.VISIBLE
        setData()
        setupFragments()

        showBackButton()
    }

    private fun callApi() {
        // The callback stores each returned audio item, recounts the channel and saves it.
        // initData runs even on a null response, so the page shows stored data; an exception
        // before initData leaves the page hidden.
        showProgressDialog()
        ApiController.getChannelDetailResponse(
            mActivity,
            channel.id
        ) { response: ChannelDetailResponse? ->
            try {

                if (response != null) {

                    if (response.audioItems != null && response.audioItems.isNotEmpty()) {
                        for (audio in response.audioItems) {
                            DBManager.insertOrUpdateChannelAudio(audio)
                        }
                    }
                    // Counts only items whose isDeleted is not "1", so three items with one
                    // flagged deleted give a count of "2". A null audioItems counts as none.
                    channel.count =
                        response.audioItems.orEmpty().filter { it.isDeleted != "1" }.size.toString()
                    DBManager.insertOrUpdateChannelList(channel)

                    // Copying updatedAt here makes the comparison in initControls equal next time,
                    // so the channel is not fetched again until the server value changes.
                    channel.appDataUpdatedAt = channel.updatedAt
                    DBManager.updateChannelListAppDataUpdate(channel)

                }
                initData()

                hideProgressDialog()
            } catch (e: Exception) {
                hideProgressDialog()
            }
        }
    }

    private fun setData() {
        // The count string goes through AppUtils.convertEnglishNumbersToArabic before it is shown
        // after the audio label.
        val subTitleText = getString(R.string.audio) + ": " + AppUtils.convertEnglishNumbersToArabic(
            channel.count
        )
        tvTitle.text = channel.name
        tvSubTitle.text = subTitleText
    }

    /**
     * Holds the pending play task so that a newer selection can cancel it before it runs.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null

    var selectedAudioItem: AudioItem? = null

    private fun checkNotificationPermissionAndGoNext(audioItem: AudioItem) {
        // If notification permission is refused, the item is not played.
        if (mActivity.isNotificationPermissionGranted()) {

            continueAudio(audioItem)
        } else {
            mActivity.requestNotificationPermission { isGranted: Boolean ->
                if (isGranted) {

                    continueAudio(audioItem)
                }
            }
        }
    }

    private fun setupFragments() {
        // The pages of an earlier view are dropped, as this runs again when the view is re-created.
        fragments.clear()
        setTabLayoutSelectionListener()
        // Remembers the clicked item, so onPermissionsGranted can resume it once the playback
        // permission request comes back granted.
        val audioListFragment: Fragment = PoetAudioListFragment(channel) { audioItem: AudioItem ->
            selectedAudioItem = audioItem
            if (permissionsHandler.checkPermissions()) {
                checkNotificationPermissionAndGoNext(audioItem)
            } else {
                handlePlayBackPermission()
            }

        }
        fragments.add(
            FragmentModel(
                fragment = audioListFragment, title = "audio"
            ),
        )
        fragments.add(
            FragmentModel(
                fragment = PoetInfoFragment(channel), title = "info"
            ),
        )

        adapter = ScreenSlidePagerAdapter(mActivity, fragments)
        viewPager.adapter = adapter


        // Attach TabLayoutMediator to link TabLayout and ViewPager2
        val tabLayoutMediator = TabLayoutMediator(tabLayout, viewPager) { tab: TabLayout.Tab, position: Int ->
            tab.setIcon(tabIcons[position])

        }
        // attach creates one tab per adapter page and calls the lambda for each position; the
        // selection listener was added first, in setupFragments, so it sees these tabs.
        tabLayoutMediator.attach()
    }

    private fun continueAudio(audioItem: AudioItem) {
        // Cancels any earlier pending task, so several taps within 500 ms start only the last
        // item.
        if (handler != null && runnable != null) {
            try {
                handler?.removeCallbacks(runnable!!)
            } catch (e: Exception) {
            }
        }
        handler = Handler(Looper.getMainLooper())
        runnable = object : Runnable {
            override fun run() {
                // When the player is showing, it is closed by clicking its close control, and the
                // download waits another 500 ms, about one second after the tap in total.
                if (mActivity.mvcPlayer.visibility == View.VISIBLE) {
                    mActivity.llClosePlayer.performClick()
                    Handler(Looper.getMainLooper()).postDelayed({
                        downloadAudio(audioItem)
                    }, 500)
                } else {
                    downloadAudio(audioItem)
                }
                // Drops this task from the queue once it has run.
                handler!!.removeCallbacks(this)
            }
        }
        // Schedule the task to run after 500 milliseconds
        handler!!.postDelayed(runnable!!, 500)
    }

    private fun setTabLayoutSelectionListener() {
        // Tints the selected tab's icon blue and unselected icons with tabUnSelectedColor; the
        // non-null assertions rely on each tab having an icon set by the mediator.
        tabLayout.addOnTabSelectedListener(object : OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val colorID = ContextCompat.getColor(mActivity, R.color.blue)
                tab!!.icon!!.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    colorID, BlendModeCompat.SRC_ATOP
                )
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val colorID = ContextCompat.getColor(mActivity, R.color.tabUnSelectedColor)
                tab!!.icon!!.colorFilter = BlendModeColorFilterCompat.createBlendModeColorFilterCompat(
                    colorID, BlendModeCompat.SRC_ATOP
                )
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
    }

    override fun onPermissionsDenied() {
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        // Forwarded so the handler can check the result and call onPermissionsGranted or
        // onPermissionsDenied.
        permissionsHandler.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Reloads the channel on every resume; when no row matches, the previous value stays.
            channel = DBManager.getChannels(channelID)[0]

        } catch (e: Exception) {
        }
    }
}
