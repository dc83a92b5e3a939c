/*
 * Shows the locally stored channels as a list sorted by audio count, and refreshes them from the
 * server only when no refresh time is stored or the stored one is at least a set number of hours
 * away from now. Setup finds the views, then the freshness check either calls the channel API or
 * builds the list straight from the database. The API callback writes full channel records and
 * per-channel audio changes into DBManager and stores a new refresh time when anything came back.
 * It then rebuilds the adapter from the database, so the list always reads DBManager rather than
 * the response.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.AudioKalamAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.ChannelItem
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class ChannelsFragment : BaseFragment() {
    lateinit var recyclerView: RecyclerView
    lateinit var llEmptyView: LinearLayout
    var adapter: AudioKalamAdapter? = null

    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_channels
    }

    override fun attachListens() {

    }

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        recyclerView = view.findViewById(R.id.recyclerView)
        llEmptyView = view.findViewById(R.id.llEmptyView)
        showBackButton()
        // Hides the empty view without building the adapter, so the list stays blank until the
        // freshness check or the API response fills it.
        showHideEmptyVew(false, false

        )
        isNeedToCallChannelListAPI()
    }



    private fun callChannelListAPI() {
        showProgressDialog()
        AppUtils.debugPrintln("Hamdonaat callChannelListAPI...")
        ApiController.getChannelList(this.requireContext()) { response ->
            try {
                AppUtils.debugPrintln("Hamdonaat callChannelListAPI data : ")
                if (response != null) {
                    // Collects the ids of channels the response sent in full, so the per-audio
                    // pass below leaves their counts alone.
                    var refreshedChannelIds = ArrayList<String>()
                    if (response.channelItems != null && response.channelItems!!.isNotEmpty()) {
                        val channelListSize = response.channelItems!!.size
                        for (i in 0 until channelListSize) {
                            val channelItem = response.channelItems!![i]
                            try {
                                // The count is taken from totalAudios at the same index. If that
                                // list is shorter, the exception is swallowed and the channel
                                // keeps its previous count.
                                channelItem.count = response.totalAudios[i]
                            } catch (e: Exception) {
                            }
                            refreshedChannelIds.add(channelItem.id)
                            DBManager.insertOrUpdateChannelList(channelItem)
                        }
                    }
                    val channelItems = DBManager.getChannels(null)
                    // For channels not sent in full, each audio entry moves the stored count by
                    // one: up when is_deleted is not "1", down otherwise. For example, "5" with
                    // two additions and one deletion ends at "6". A result below zero leaves the
                    // count as it was, and a non-numeric count throws and is skipped.
                    for (channelListAudio in response.channelListAudios) {
                        // Channels refreshed in full above already carry the server count
                        if (refreshedChannelIds.filter { it == channelListAudio.channel_id }.isNotEmpty())
                            continue
                        for (channelItem in channelItems) {
                            if (channelItem.id == channelListAudio.channel_id) {
                                try {
                                    var channelCount = channelItem.count.toInt()
                                    if (channelListAudio.is_deleted != "1") {
                                        channelCount++
                                    } else {
                                        channelCount--
                                    }
                                    if (channelCount >= 0)
                                        channelItem.count = channelCount.toString()
                                    channelItem.appDataUpdatedAt = ""
                                    DBManager.insertOrUpdateChannelList(channelItem)
                                    DBManager.updateChannelListAppDataUpdate(channelItem)
                                } catch (e: Throwable) {
                                }
                                break
                            }
                        }
                    }
                    // The refresh time is saved only when the response carried some data, so an
                    // empty reply lets the next visit call the API again.
                    if ((response.channelItems != null && response.channelItems!!.isNotEmpty())
                        || response.channelListAudios.isNotEmpty() || response.totalAudios.isNotEmpty()
                    ) {
                        val currentUTCDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
                        PreferenceHelper.setLastDataUpdateDate(this.requireContext(), "TIME_CHANNEL_LIST", currentUTCDate)
                    }
                    showHideEmptyVew(false, true)
                } else {
                    // With both flags true, showHideEmptyVew takes its else branch. setAdapter
                    // then decides visibility from the database, so cached channels still show
                    // after a null response.
                    showHideEmptyVew(true, true)
                }
            } catch (e: Exception) {
                AppUtils.debugPrintln("Hamdonaat callChannelListAPI Exception : " + e.message)
            }
            // Runs after both success and a caught exception. After an exception the adapter is
            // not rebuilt, so the list keeps its current contents.
            hideProgressDialog()
        }
    }


    fun isNeedToCallChannelListAPI() {
        val currentUTCDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
        val lastStoredUTCDate = PreferenceHelper.getLastDataUpdateDateWithTime(this.requireContext(), "TIME_CHANNEL_LIST")
        if (!lastStoredUTCDate.isNullOrEmpty()) {
            val hours =
                AppUtils.getDateDifference(lastStoredUTCDate, currentUTCDate, "yyyy-MM-dd HH:mm:ss", "UNIT_HOURS")
            // Uses the absolute difference, so a stored time 3 hours ahead of now counts the same
            // as one 3 hours behind.
            if ((if (hours < 0) hours * -1 else hours) >= AppConstants.apiThreadHoldInHours) {
                callChannelListAPI()
            } else {
                showHideEmptyVew(false, true)
            }
        } else {
            callChannelListAPI()
        }
    }

    private fun setAdapter() {
        val channelsList = getChannelsList()
        adapter = AudioKalamAdapter(mActivity, channelsList) { pos ->
            replaceFragment(ChannelDetailsFragment(channelsList[pos].id), true)
        }
        llEmptyView.visibility = if (channelsList.isEmpty()) View.VISIBLE else View.GONE
        recyclerView.adapter = adapter
    }

    private fun showHideEmptyVew(needToShowEmpty: Boolean, isNeedToSetAdapter: Boolean) {
        // The empty view is forced visible only when no rebuild is requested. Otherwise setAdapter
        // shows or hides it based on whether the list is empty.
        if (needToShowEmpty && !isNeedToSetAdapter) {
            llEmptyView.visibility = View.VISIBLE
        } else {
            llEmptyView.visibility = View.GONE
            if (isNeedToSetAdapter) {
                setAdapter()
            }
        }
    }

    private fun getChannelsList(): ArrayList<ChannelItem> {
        val channelItems = ArrayList<ChannelItem>()
        channelItems.addAll(DBManager.getChannels(null))
        val channelItemsListSize = channelItems.size
        for (i in 0 until channelItemsListSize) {
            // Blank or space-only counts become "0" so the descending sort's toInt does not fail
            // on them. Any other non-numeric count would still throw.
            channelItems[i].count = channelItems[i].count.replace(" ", "")
            if (channelItems[i].count.isNullOrEmpty())
                channelItems[i].count = "0"
        }
        return ArrayList(channelItems.sortedByDescending {  it.count.toInt() })
    }

    override fun onResume() {
        super.onResume()
        // The title is set on every resume, including when returning from a channel's details.
        setTitle(getString(R.string.audio_kalam))
    }
}
