/*
 * Refreshes two cached data sets on a background thread: the kalam list through
 * KalamListAPIExecutor and the channel list through ApiController. Each refresh runs only when its
 * stored last-update time is missing or old enough. The channel response is written through
 * DBManager, and channels it does not list get their audio counts adjusted from the changed-audio
 * entries. The channel timestamp is saved in PreferenceHelper only after that processing
 * completes.
 */
package com.briberio.naatlibrary.services

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

import java.util.concurrent.Executors

class StartUpApiExecutor (var context: Context, var apiCalled: (Boolean)-> Unit) {

    fun execute() {
        // A one-thread executor keeps the date checks and the calls they start off the main
        // thread; shutting down right after submitting lets the queued task finish and then ends
        // the thread.
        val  executor = Executors.newSingleThreadExecutor();
        val handler = Handler(Looper.getMainLooper())
        executor.execute {
            startApiCalling()
            handler.post{
            }
        }
        executor.shutdown()
    }

    private fun startApiCalling(){
        // One current UTC time serves both checks.
        val currentDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
        val lastKalamListUpdate = PreferenceHelper.getLastDataUpdateDateWithTime(context, "KALAM_LIST")
        // A missing or empty stored time means no earlier refresh, so the call is made at once.
        if (lastKalamListUpdate == null || lastKalamListUpdate.length == 0) {
            callStartupAPI()
        }else{
            val diff: Int = AppUtils.getDateDifference(
                lastKalamListUpdate,
                currentDate,
                "yyyy-MM-dd HH:mm:ss",
                "UNIT_HOURS"
            )
            // Taking the absolute value makes the check independent of the sign that
            // getDateDifference returns; for example, -30 and 30 both count as 30 hours.
            val hours: Int = if (diff < 0) diff * -1 else diff
            if (hours >= AppConstants.apiThreadHoldInHours) {
                callStartupAPI()
            }
        }

        // Same rule as above under its own key, so each list refreshes on its own schedule.
        val lastTimeChannelUpdate = PreferenceHelper.getLastDataUpdateDateWithTime(context, "TIME_CHANNEL_LIST")
        if (lastTimeChannelUpdate == null || lastTimeChannelUpdate.length == 0) {
            callChannelListAPI()
        }else{
            val diff: Int = AppUtils.getDateDifference(
                lastTimeChannelUpdate,
                currentDate,
                "yyyy-MM-dd HH:mm:ss",
                "UNIT_HOURS"
            )
            val hours: Int = if (diff < 0) diff * -1 else diff
            if (hours >= AppConstants.apiThreadHoldInHours) {
                callChannelListAPI()
            }
        }
    }


    private fun callStartupAPI(){
        KalamListAPIExecutor(context){
        }.execute()
    }


    private fun callChannelListAPI(){
        ApiController.getChannelList(context) {channelListModel ->
            if (channelListModel != null) {
                try {
                    val channelIds = ArrayList<String>()
                    if (!channelListModel.channelItems.isNullOrEmpty()) {
                        for (i in 0 until channelListModel.channelItems.size) {
                            val channelItem = channelListModel.channelItems[i]
                            try {
                                // totalAudios is read at the same index as channelItems; a missing
                                // or non-String entry leaves the item's count unchanged.
                                channelItem.count = channelListModel.totalAudios[i] as String
                            } catch (_: Exception) {
                            }
                            channelIds.add(channelItem.id)
                            DBManager.insertOrUpdateChannelList(channelItem)

                        }
                    }
                    // Read after the inserts above, so it reflects the channels just refreshed.
                    val channelsDBList = DBManager.getChannels(null)

                    for (audioModel in channelListModel.channelListAudios) {
                        // Channels refreshed above already carry the current count
                        val matchingChannelIds =
                            channelIds.filter { it == audioModel.channel_id }
                        if (matchingChannelIds.isNotEmpty()) {
                            continue
                        }
                        for (channel in channelsDBList) {
                            if (channel.id == audioModel.channel_id) {
                                try {
                                    val oldCount: Int = channel.count.toInt()
                                    var newCount: Int
                                    // Example: a count of "5" becomes "6" for an added audio and
                                    // "4" for a deleted one. A count of "0" with a deleted audio
                                    // would give -1, which is not stored, though the cleared
                                    // appDataUpdatedAt is still saved.
                                    if (audioModel.is_deleted != "1") {
                                        newCount = oldCount + 1
                                    } else {
                                        newCount = oldCount - 1
                                    }
                                    if (newCount >= 0) {
                                        channel.count = newCount.toString()
                                    }
                                    channel.appDataUpdatedAt = ""

                                    DBManager.insertOrUpdateChannelList(channel)
                                    DBManager.updateChannelListAppDataUpdate(channel)

                                    // Only the first channel with a matching id is adjusted; a
                                    // non-numeric count also ends the search without saving.
                                    break
                                } catch (E: Throwable) {
                                    break
                                }
                            }
                        }
                    }

                    val currentDateTime = AppUtils.getCurrentDate(
                        "yyyy-MM-dd HH:mm:ss",
                        AppConstants.UTC
                    )
                    // Reached only when nothing above threw, so a failed refresh is retried on the
                    // next run regardless of elapsed time.
                    PreferenceHelper.setLastDataUpdateDate(
                        context,
                        "TIME_CHANNEL_LIST",
                        currentDateTime
                    )
                } catch (_: Exception) {
                }
            }
        }
    }

}
