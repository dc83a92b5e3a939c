/*
 * Checks the app's start: the first download, the retry path when the data host is down, the
 * weekly reminder and what the refresh service stores. Host points the app at the local content
 * server through system properties, and the retry test changes one of them before starting and
 * restores it in finally so later tests reach the working host. The alarm and service tests take
 * what the app scheduled or started from Robolectric shadows and run it by hand.
 */
package com.briberio.naatlibrary

import android.app.AlarmManager
import android.app.NotificationManager
import android.app.Service
import android.view.View
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.fragments.DashboardFragment
import com.briberio.naatlibrary.services.ForegroundService
import com.briberio.naatlibrary.services.JsonListManager
import com.briberio.naatlibrary.utils.PreferenceHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun startsToTheDashboardAndSavesTheFirstDownload() {
        val activity = Host.start()
        val retryLayout = activity.findViewById<View>(R.id.retryDataLayout)
        Host.waitFor { retryLayout.visibility == View.GONE }
        // False once all seven json files of the first download have been saved.
        assertFalse(JsonListManager.isNeedToCall7JsonFiles())
        assertTrue(activity.screen() is DashboardFragment)
        val cards = listOf(R.id.mcvHamd, R.id.mcvManqabat, R.id.mcvNaat, R.id.mcvSearchByPoet, R.id.mcvBookmarks,
            R.id.mcvHistory, R.id.mcvAppRating, R.id.mcvNaatBooks, R.id.mcvAudioKalam, R.id.mcvSearchHamdONaat,
            R.id.mcvBeRazakar, R.id.mcvRemoveAds)
        // The card's resource name is the failure message, naming any card that is not shown.
        cards.forEach { assertTrue(activity.resources.getResourceEntryName(it), activity.findViewById<View>(it).isShown) }
        // 2.json to 7.json add kalams 19 to 24 to the bundled 18.
        assertEquals(1, DBManager.getHamdONaatBySrNo("24", "KALAM_LIST").size)
        // No ad is served, so the share-app placeholder fills the banner area.
        assertTrue(activity.findViewById<View>(R.id.ivAdmobBannerPlaceHolder).isShown)
    }

    @Test
    fun aDownDataHostLeavesTheRetryButtonWhichDownloadsOnceItIsBack() {
        val dataUrl = Host.server.dataUrl
        // Nothing listens on port 1, so every data download fails.
        System.setProperty("naat.dataUrl", "http://127.0.0.1:1/")
        val activity: MainActivity
        try {
            activity = Host.start()
            val retry = activity.findViewById<View>(R.id.retryButton)
            // The download gives up after its one-minute limit.
            Host.waitFor(90000) { retry.isShown }
        } finally {
            // Restored before the retry tap, so the retry downloads from the working host.
            System.setProperty("naat.dataUrl", dataUrl)
        }
        activity.tap(R.id.retryButton)
        Host.waitFor { activity.findViewById<View>(R.id.retryDataLayout).visibility == View.GONE }
        assertFalse(JsonListManager.isNeedToCall7JsonFiles())
    }

    @Test
    fun theWeeklyReminderPostsANotificationThatOpensTheApp() {
        Host.start()
        val alarm = shadowOf(app.getSystemService(AlarmManager::class.java)).nextScheduledAlarm!!
        // One week in milliseconds: 7 × 24 × 60 × 60 × 1000 = 604800000.
        assertEquals(7 * 24 * 60 * 60 * 1000L, alarm.interval)
        // Sends the alarm's saved intent as the alarm firing would.
        shadowOf(alarm.operation).savedIntent.let { app.sendBroadcast(it) }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java))
        Host.waitFor { notifications.allNotifications.isNotEmpty() }
        // The notification's content intent targets MainActivity.
        val opens = shadowOf(notifications.allNotifications[0].contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, opens.component!!.className)
    }

    @Test
    fun theRefreshServiceStoresWhatTheServerChanged() {
        Host.startReady()
        // The ready app has started the refresh service, and this takes its intent.
        val started = shadowOf(app).nextStartedService
        assertEquals(ForegroundService::class.java.name, started.component!!.className)
        // As the system restarts a sticky service, with no intent.
        val service: Service = Robolectric.buildService(ForegroundService::class.java, started).create().get()
        service.onStartCommand(null, 0, 1)
        // kalam_list adds kalam 25 and deletes kalam 4; channel_list brings two channels.
        Host.waitFor { DBManager.getHamdONaatBySrNo("25", "KALAM_LIST").isNotEmpty() && DBManager.getChannels(null).size == 2 }
        assertTrue(DBManager.getNaats("Hamad", "", "", app).none { it.srNo == "4" })
        // The update date for KALAM_LIST is stored only after that list's refresh is saved.
        Host.waitFor { PreferenceHelper.getLastDataUpdateDateWithTime(app, "KALAM_LIST").isNotEmpty() }
    }
}
