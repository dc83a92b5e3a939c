package com.briberio.naatlibrary

import android.view.View
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.fragments.DashboardFragment
import com.briberio.naatlibrary.services.JsonListManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun startsToTheDashboardAndSavesTheFirstDownload() {
        val activity = Host.start()
        val retryLayout = activity.findViewById<View>(R.id.retryDataLayout)
        Host.waitFor { retryLayout.visibility == View.GONE }
        assertFalse(JsonListManager.isNeedToCall7JsonFiles())
        val dashboard = activity.supportFragmentManager.findFragmentById(R.id.fragmentContainer)
        assertTrue(dashboard is DashboardFragment)
        val cards = listOf(R.id.mcvHamd, R.id.mcvManqabat, R.id.mcvNaat, R.id.mcvSearchByPoet, R.id.mcvBookmarks,
            R.id.mcvHistory, R.id.mcvAppRating, R.id.mcvNaatBooks, R.id.mcvAudioKalam, R.id.mcvSearchHamdONaat,
            R.id.mcvBeRazakar, R.id.mcvRemoveAds)
        cards.forEach { assertEquals(activity.resources.getResourceEntryName(it), View.VISIBLE, activity.findViewById<View>(it).visibility) }
        // 2.json to 7.json add kalams 19 to 24 to the bundled 18.
        assertEquals(1, DBManager.getHamdONaatBySrNo("24", "KALAM_LIST").size)
    }
}
