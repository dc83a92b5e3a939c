/*
 * Shows one channel's detail screen. It reads a channel id from the launching intent, loads the
 * first matching channel from the local database, and then either refreshes the channel's audio
 * list from the API or builds the view straight from stored data. Building the view fills the
 * header text and sets up a two-tab pager: an audio list and an info page. Choosing an audio in
 * the list schedules a delayed download through a shared handler and runnable pair, which later
 * choices and onStop cancel.
 */
package com.briberio.naatlibrary.activities

import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.graphics.BlendModeColorFilterCompat
import androidx.core.graphics.BlendModeCompat
import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.ScreenSlidePagerAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.AudioItem
import com.briberio.naatlibrary.entities.AudioModel
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.entities.FragmentModel
import com.briberio.naatlibrary.entities.PlayerModel
import com.briberio.naatlibrary.fragments.PoetAudioListFragment
import com.briberio.naatlibrary.fragments.PoetInfoFragment
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppUtils

class ChannelDetailsActivity : ToolbarActivity() {

    override fun getResourceID(): Int {
        return R.layout.activity_channel_details
    }

    override fun isShowPlayer(): Boolean {
        return true
    }

    override fun showAdmobBanner(): Boolean {
        return true
    }

    /**
     * Starts as an empty ChannelItem and is replaced by the database result in initControls and
     * again in onResume. If its id is null or empty, initControls builds nothing and the layout
     * stays hidden.
     */
    var channel: ChannelItem = ChannelItem()

    lateinit var llMain: LinearLayout
    lateinit var tabLayout: TabLayout
    lateinit var viewPager: ViewPager2
    lateinit var ivImage: ImageView
    lateinit var tvTitle: TextView
    lateinit var tvSubTitle: TextView
    lateinit var adapter: ScreenSlidePagerAdapter

    /**
     * Icons by tab position: index 0 is the audio tab and index 1 the info tab, matching the order
     * in which setupFragments adds the fragments.
     */
    val tabIcons = arrayOf(
        R.drawable.audio_icon_selected,
        R.drawable.info_icon
    )
    /**
     * Held as fields so a pending download can be cancelled both by the next list selection and by
     * onStop.
     */
    var handler: Handler? = null
    var runnable: Runnable? = null
    val fragments: ArrayList<FragmentModel> = ArrayList()
    override fun initControls() {
        super.initControls()
        title = getString(R.string.audio_kalam)
        showBackButton()

        llMain = findViewById(R.id.llMain)
        // Stays invisible until initData runs, so the content is not shown while an API refresh is
        // still in progress.
        llMain.visibility = View.INVISIBLE


        tabLayout = findViewById(R.id.tabLayout)
        viewPager = findViewById(R.id.viewPager)
        ivImage = findViewById(R.id.ivImage)

        tvTitle = findViewById(R.id.tvTitle)
        tvSubTitle = findViewById(R.id.tvSubTitle)

        // Any failure here, such as a missing extra or an empty result that makes [0] throw, is
        // swallowed and leaves the default channel.
        try {
            val id = intent.getStringExtra("INTENT_ID")
            channel = DBManager.getChannels(id)[0]
            AppUtils.loadImage(channel.imageURL, ivImage)
            AppUtils.logEventToAnalytics(
                this,
                "${javaClass.simpleName}_channel_opened_${channel.name}",
                getString(R.string.click)
            )
        } catch (_: Exception) {
        }


        try {
            if (!channel.id.isNullOrEmpty()) {
                // A mismatch means the stored audio list is out of date, so it is fetched first;
                // otherwise the view is built from local data.
                if (channel.updatedAt != channel.appDataUpdatedAt)
                    callApi()
                else
                    initData()
            }
        } catch (e: Exception) {
            e.message
        }

    }

    override fun onClickShareButton() {}
    override fun attachListens() {}

    /**
     * Replaces the activity's playerModel and turns the comma-separated audioURL into one
     * AudioModel per non-blank link. For example, "a.mp3,,b.mp3" gives two models.
     */
    fun downloadAudio(audioItem: AudioItem) {
        playerModel = PlayerModel()


        playerModel.srNo = audioItem.id
        playerModel.title = audioItem.title
        playerModel.singer = audioItem.name
        playerModel.poet = audioItem.poetsName

        val audioModels = ArrayList<AudioModel>()
        for (link in audioItem.audioURL.split(",")) {
            // Links are tested with spaces removed but are stored exactly as written.
            if (link.replace(" ", "").isEmpty())
                continue

            val audioModel = AudioModel()
            audioModel.audio_url = link
            audioModel.hamdONaatKhuwanID = audioItem.naatKhawaID
            audioModel.hamdONaatSrNo = audioItem.id
            audioModels.add(audioModel)
        }

        downloadAudios(audioModels) {}
    }


    /**
     * Relies on channel already holding loaded data; each call to setupFragments appends to the
     * fragments list.
     */
    private fun initData() {
        llMain.visibility = View.VISIBLE

        setData()
        setupFragments()

        showBackButton()
    }

    /**
     * Stores every returned audio item and saves the channel. It then sets appDataUpdatedAt to
     * updatedAt so that the next time the screen opens, the API call is skipped. A null response
     * still builds the view from existing data.
     */
    private fun callApi() {
        showProgressDialog()
        ApiController.getChannelDetailResponse(
            this,
            channel.id
        ) {

            try {
                if (it != null) {
                    if (!it.audioItems.isNullOrEmpty()) {
                        for (audioItem in it.audioItems)
                            DBManager.insertOrUpdateChannelAudio(audioItem)
                    }

                    // Count excludes items whose isDeleted is "1"; for example, 5 items with 2
                    // deleted gives "3".
                    channel.count = it.audioItems.filterNot { f -> f.isDeleted == "1" }.size.toString()
                    DBManager.insertOrUpdateChannelList(channel)
                    channel.appDataUpdatedAt = channel.updatedAt
                    DBManager.updateChannelListAppDataUpdate(channel)
                }
                initData()
                // The progress dialog is hidden after the view is built; an exception earlier in
                // this block skips initData, and the catch hides the dialog instead.
                hideProgressDialog()
            } catch (_: Exception) {
                hideProgressDialog()
            }

        }
    }

    /**
     * The subtitle shows the audio count with its digits converted by
     * AppUtils.convertEnglishNumbersToArabic.
     */
    private fun setData() {
        val text =
            "${getString(R.string.audio)}: ${AppUtils.convertEnglishNumbersToArabic(channel.count)}"
        tvTitle.text = channel.name; tvSubTitle.text = text
    }

    private fun setupFragments() {
        setTabLayoutSelectionListener()

        // Runs for each selected audio item. It cancels any pending download and schedules a new
        // one 500 ms later. If the player is visible, it is closed first and the download waits a
        // further 500 ms, about 1 s in all.
        val fragment = PoetAudioListFragment(channel) {
            if (handler != null && runnable != null)
                try {
                    handler!!.removeCallbacks(runnable!!)
                } catch (_: Exception) {
                }
            handler = Handler(Looper.getMainLooper())

            // Delayed start; a visible player is closed first, then the download follows
            runnable = object : Runnable {
                override fun run() {
                    if (mvcPlayer.isVisible) {
                        llClosePlayer.performClick()
                        val handler = Handler(Looper.getMainLooper())

                        handler.postDelayed({
                            downloadAudio(it)
                        }, 500)
                    } else
                        downloadAudio(it)

                    // Removes this runnable if it is still queued; the inner delayed download is a
                    // separate callback that this handler field does not track.
                    handler!!.removeCallbacks(this)
                }
            }

            handler!!.postDelayed(runnable!!, 500)
        }
        fragments.add(FragmentModel(fragment, "audio"))
        fragments.add(FragmentModel(PoetInfoFragment(channel), "info"))

        adapter = ScreenSlidePagerAdapter(this, fragments)
        viewPager.adapter = adapter

        // Each tab gets its icon from tabIcons by page index.
        TabLayoutMediator(tabLayout, viewPager) { tab, i ->
            tab.setIcon(tabIcons[i])
        }.attach()

    }

    /**
     * Tints the selected tab's icon blue and unselected icons with tabUnSelectedColor using
     * SRC_ATOP; reselecting a tab changes nothing.
     */
    private fun setTabLayoutSelectionListener() {
        tabLayout.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                val color = ContextCompat.getColor(this@ChannelDetailsActivity, R.color.blue)
                tab!!.icon!!.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                val color =
                    ContextCompat.getColor(this@ChannelDetailsActivity, R.color.tabUnSelectedColor)
                tab!!.icon!!.colorFilter = BlendModeColorFilterCompat
                    .createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP)
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {}
        })
    }

    /**
     * Reloads the channel on every resume; views and fragments that are already built keep the
     * instance they were given.
     */
    override fun onResume() {
        super.onResume()

        try {
            val id = intent.getStringExtra("INTENT_ID")
            channel = DBManager.getChannels(id)[0]
        } catch (_: Exception) {
        }
    }


    /**
     * Cancels any scheduled download runnable once the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        if (handler != null && runnable != null)
            try {
                handler!!.removeCallbacks(runnable!!)
            } catch (_: Exception) { }
    }
}
