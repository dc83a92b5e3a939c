/*
 * Runs as a foreground service with an ongoing notification while it refreshes a kalam list and a
 * channel list. Each refresh is skipped if its stored last-update time, under "KALAM_LIST" or
 * "TIME_CHANNEL_LIST", is within AppConstants.apiThreadHoldInHours of now. Each branch sets one of
 * two shared flags: at once when skipped, or from its request callback when it runs.
 * stopIfAllApiCalled runs after each flag change and leaves the foreground and stops the service
 * only when both flags are true.
 */
package com.briberio.naatlibrary.services

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import androidx.core.app.NotificationCompat
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class ForegroundService : Service() {

    var channelsApiCalled = false
    var kalamListApiCalled = false
    override fun onCreate() {
        super.onCreate()
    }

    @SuppressLint("UnspecifiedImmutableFlag")
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        try {
            // Entering the foreground comes first so the notification is showing before either
            // request starts.
            startMForeground()
            startApiCalling()
        } catch (e: Exception) {
            // Nothing would set the flags that stop the service, so it stops here.
            stopSelf()
        }
        // Exceptions from starting the foreground or the API calls stop the service, which still
        // returns normally.
        return START_STICKY_COMPATIBILITY
    }

    /**
     * checking if api needs to be called or not, if called within time threshold, dont call api
     */
    private fun startApiCalling() {
        // One UTC timestamp is taken and compared with both stored times, in the same format the
        // channel branch later writes back.
        val currentDate = AppUtils.getCurrentDate(
            "yyyy-MM-dd HH:mm:ss",
            AppConstants.UTC
        )

        // A null or empty stored time means there was no earlier refresh, so the list is fetched;
        // otherwise the hour difference decides.
        PreferenceHelper.getLastDataUpdateDateWithTime(this, "KALAM_LIST")?.let {
            if (it.isNotEmpty()) {
                val diff = AppUtils.getDateDifference(
                    it,
                    currentDate,
                    "yyyy-MM-dd HH:mm:ss",
                    "UNIT_HOURS"
                )
                // Takes the absolute value, so a stored time 3 hours ahead of now (diff -3) counts
                // as 3 hours; if the threshold were 6, the call would be skipped.
                val hours: Int = if (diff < 0) {
                    diff * -1
                } else {
                    diff
                }

                if (hours >= AppConstants.apiThreadHoldInHours) {
                    callKalamList()
                } else {
                    // A skipped refresh marks itself done right away, so the service can still
                    // stop once the other branch finishes.
                    kalamListApiCalled = true
                }
            } else {
                callKalamList()
            }
        } ?: callKalamList()


        // Same rule as the kalam list, using the channel list's own stored time.
        PreferenceHelper.getLastDataUpdateDateWithTime(this, "TIME_CHANNEL_LIST")?.let {
            if (it.isNotEmpty()) {
                val diff = AppUtils.getDateDifference(
                    it,
                    currentDate, "yyyy-MM-dd HH:mm:ss", "UNIT_HOURS"
                )

                val hours: Int = if (diff < 0) {
                    diff * -1
                } else {
                    diff
                }
                if (hours >= AppConstants.apiThreadHoldInHours) {
                    callChannelListAPI()
                } else {
                    channelsApiCalled = true
                }
            } else {
                callChannelListAPI()
            }
        } ?: callChannelListAPI()

        // Handles the case where both refreshes were skipped and no callback will arrive to stop
        // the service.
        stopIfAllApiCalled()
    }


    @SuppressLint("UnspecifiedImmutableFlag")
    private fun startMForeground() {
        // On API 26+ the channel must exist before a notification can be posted to CHANNEL_ID.
        createNotificationChannel()
        val notificationIntent = Intent(this, MainActivity::class.java)
        val pendingIntent = PendingIntent.getActivity(
            this,
            0, notificationIntent, PendingIntent.FLAG_IMMUTABLE
        )
        val notification = NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(getString(R.string.app_name))
            .setContentText("Loading Data")
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setSound(null)
            .setContentIntent(pendingIntent).setOngoing(true).build()
        startForeground(98965, notification)
    }

    private fun callKalamList() {
        // The callback marks the kalam refresh done and tries to stop the service. When it runs is
        // up to KalamListAPIExecutor.
        KalamListAPIExecutor(this) {
            kalamListApiCalled = true
            stopIfAllApiCalled()
        }.execute()
    }

    private fun callChannelListAPI() {
        // A null result stores nothing and leaves the stored time unchanged, but the flag is still
        // set below.
        ApiController.getChannelList(this) {
            if (it != null) {
                try {
                    // Collects the ids of the channels in this response, so the audio loop can
                    // skip changes that belong to them.
                    val channelIds = ArrayList<String>()
                    if (!it.channelItems.isNullOrEmpty()) {
                        for (i in it.channelItems.indices) {
                            val item = it.channelItems[i]
                            try {
                                // totalAudios is read at the same index as channelItems; a missing
                                // entry is ignored and the item keeps its own count.
                                item.count = it.totalAudios[i]
                            } catch (e: Exception) {
                            }
                            channelIds.add(item.id)
                            DBManager.insertOrUpdateChannelList(item)
                        }
                    }

                    // Read after the inserts above, so it also holds the channels just written.
                    val channels = DBManager.getChannels(null)

                    for (audioItem in it.channelListAudios) {
                        // Audios of channels in this response are skipped, because those counts
                        // already came from totalAudios.
                        val oldIds = channelIds.filter { id -> audioItem.channel_id.equals(id) }
                        if (oldIds.isEmpty()) {
                            for (channel in channels) {
                                try {
                                    if (channel.id.equals(audioItem.channel_id, false)) {
                                        // A count of "4" becomes 5 for a kept audio and 3 when
                                        // is_deleted is "1". A count of "0" would reach -1 and is
                                        // not written. A non-numeric count throws and ends the
                                        // search for this audio.
                                        var count = channel.count.toInt()

                                        if (audioItem.is_deleted != "1") {
                                            count += 1
                                        } else {
                                            count -= 1
                                        }

                                        if (count >= 0) {
                                            channel.count = count.toString()
                                        }

                                        channel.appDataUpdatedAt = ""
                                        DBManager.insertOrUpdateChannelList(channel)
                                        DBManager.updateChannelListAppDataUpdate(channel)
                                        // Only the first channel with a matching id is adjusted.
                                        break
                                    }
                                } catch (e: Throwable) {
                                    break
                                }
                            }
                        }
                    }

                    // Written only if the whole block finishes without an exception, so after a
                    // failure the old time stays and the threshold check allows a retry.
                    PreferenceHelper.setLastDataUpdateDate(
                        this, "TIME_CHANNEL_LIST",
                        AppUtils.getCurrentDate(
                            "yyyy-MM-dd HH:mm:ss",
                            AppConstants.UTC
                        )
                    )

                } catch (e: Exception) {
                }
            }
            // Set even when the result is null or processing failed, so the service can still
            // stop.
            channelsApiCalled = true
            stopIfAllApiCalled()
        }
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun createNotificationChannel() {
        // NotificationChannel exists only from API 26 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val serviceChannel = NotificationChannel(
                CHANNEL_ID, "Foreground Service Channel",
                NotificationManager.IMPORTANCE_DEFAULT
            )
            try {
                serviceChannel.setSound(null, null)
            } catch (e: Exception) {

            }
            val manager = getSystemService(NotificationManager::class.java)
            manager.createNotificationChannel(serviceChannel)
        }
    }

    private fun stopIfAllApiCalled() {
        // Called from both callbacks and from startApiCalling, so whichever step finishes last
        // stops the service. Passing true also removes the notification.
        if (kalamListApiCalled && channelsApiCalled) {
            try {
                stopForeground(true)
            } catch (e: Exception) {
            }
            try {
                stopSelf()
            } catch (e: Exception) {
            }

        }
    }


    companion object {
        /**
         * The same id is used to create the channel and to build the notification.
         */
        const val CHANNEL_ID = "ForegroundServiceChannel"
    }
}
