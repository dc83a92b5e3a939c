/*
 * Opens kalams on DescriptionFragment and checks how their lines are split into stanzas, fetched
 * when out of date, copied, shared, sized, bookmarked and recorded in history. Before each test
 * the app is started and its first-run download saved. Then read opens a kalam by srNo from the
 * list behind a dashboard card, and back pops one screen per call. Some tests change stored rows
 * through DBManager before a kalam is opened, so the screen works from the changed row. Started
 * intents are drained from the activity's shadow, so each check consumes what the screen fired.
 */
package com.briberio.naatlibrary

import android.app.Activity
import android.content.ClipboardManager
import android.content.Intent
import android.content.IntentSender
import androidx.appcompat.widget.AppCompatImageView
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.dialogs.MessageDialog
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.ShareKalamCountModel
import com.briberio.naatlibrary.fragments.DescriptionFragment
import com.briberio.naatlibrary.fragments.TitlesFragment
import com.briberio.naatlibrary.services.ForegroundService
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import java.text.SimpleDateFormat
import java.util.TimeZone
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReadingTest {
    /**
     * A var because a recreation in the share-limit test replaces the activity.
     */
    private lateinit var activity: MainActivity
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun start() {
        activity = Host.startReady()
    }

    /** Opens kalam [srNo] from the list behind [card], as a reader taps it. */
    private fun read(card: Int, srNo: String): DescriptionFragment {
        // The card is tapped only when the screen is not already a list, so a second read after
        // one back reuses the open list.
        if (activity.screen() !is TitlesFragment) activity.tap(card)
        val titles = activity.screen() as TitlesFragment
        // The row is found by srNo in the adapter's own list, so a change in list order does not
        // change which kalam opens.
        tapRow(titles.recyclerView, titles.adapter.hamdNaats.indexOfFirst { it.srNo == srNo })
        Host.waitFor { activity.screen() is DescriptionFragment }
        return activity.screen() as DescriptionFragment
    }

    /**
     * Each stanza item holds its lines joined by line breaks, which the tests split again with
     * lines().
     */
    private fun stanzas(kalam: DescriptionFragment) = kalam.naatLines.map { it.line }

    /** The share chooser the screen started, if any. */
    private fun chooser() = generateSequence { shadowOf(activity).nextStartedActivity }.firstOrNull { it.action == Intent.ACTION_CHOOSER }

    private fun back() {
        activity.onBackPressed()
        Host.waitFor { true }
    }

    @Test
    fun aKalamShowsInStanzasAndItsPoetChipOpensThePoetsList() {
        val kalam = read(R.id.mcvNaat, "6")
        assertEquals(2, kalam.recyclerView.adapter!!.itemCount)
        assertEquals("مدینے کی ہوا آئی تو دل کا باغ مہکا ہے", stanzas(kalam)[0].lines()[0])
        activity.tap(R.id.llPoet)
        val poet = activity.screen() as TitlesFragment
        assertEquals("POET", poet.contentType)
        assertEquals("ناصر جمیل", poet.poetName)
        // A kalam opened from the poet's list takes the screen; back at this kalam, each stanza shows once.
        tapRow(poet.recyclerView, poet.adapter.hamdNaats.indexOfFirst { it.srNo == "6" })
        // The first back leaves the kalam opened from the poet's list, and the second leaves that
        // list, returning to the kalam opened first.
        back()
        back()
        assertEquals(2, kalam.naatLines.size)
        // The book chip opens a list filtered by the kalam's book name.
        activity.tap(R.id.llBook)
        assertEquals("نور کی برسات", (activity.screen() as TitlesFragment).naatBookName)
    }

    @Test
    fun withoutStanzaBreaksLinesAreGroupedByTheKalamsSpacing() {
        // Kalam 9 has eight lines and a spacing of 4; kalam 2 four lines and a spacing of 2.
        assertEquals(listOf(4, 4), stanzas(read(R.id.mcvNaat, "9")).map { it.lines().size })
        // Two backs reach the dashboard, so the next read taps the Hamd card instead of reusing
        // the Naat list.
        back()
        back()
        assertEquals(listOf(2, 2), stanzas(read(R.id.mcvHamd, "2")).map { it.lines().size })
    }

    @Test
    fun aSpacingThatIsNoNumberGroupsByTwoAndKeepsTheFirstLine() {
        // The spacing is saved as text that is no number before the kalam is opened, so the screen
        // reads the changed row.
        val nine = DBManager.getHamdONaatBySrNo("9", "KALAM_LIST")[0].apply { spacing = "x" }
        DBManager.updateLines(nine)
        val kalam = read(R.id.mcvNaat, "9")
        // Flattening the stanzas gives back every stored line in order, so the first line is not
        // lost.
        assertEquals(nine.lines.lines(), stanzas(kalam).flatMap { it.lines() })
        // Eight lines grouped by two give four stanzas of two lines.
        assertEquals(listOf(2, 2, 2, 2), stanzas(kalam).map { it.lines().size })
    }

    @Test
    fun outOfDateLinesAreFetchedAndStoredAndAnUnknownKalamOpensWithItsOwn() {
        // The refresh service brings a newer kalam 3 whose lines the server holds.
        Robolectric.buildService(ForegroundService::class.java, shadowOf(app).nextStartedService).create().startCommand(0, 1)
        // Waits until the refresh has stored kalam 3's newer updatedAt, which makes its lines out
        // of date.
        Host.waitFor { DBManager.getHamdONaatBySrNo("3", "KALAM_LIST")[0].updatedAt.startsWith("2025") }
        val kalam = read(R.id.mcvHamd, "3")
        val stored = DBManager.getHamdONaatBySrNo("3", "KALAM_LIST")[0]
        // Once the fetched lines are stored, appDataUpdatedAt equals updatedAt.
        assertEquals(stored.updatedAt, stored.appDataUpdatedAt)
        assertEquals(stored.lines.lines().first(), stanzas(kalam)[0].lines().first())
        back()
        // Kalam 5 is not on the server: the fetch fails and the kalam opens with the lines it has.
        val five = DBManager.getHamdONaatBySrNo("5", "KALAM_LIST")[0].apply { updatedAt = "2030-01-01 00:00:00" }
        // A later updatedAt than its lines' marks kalam 5 as out of date, so opening it tries a
        // fetch.
        DBManager.updateHamdoNaat(five)
        activity.tap(R.id.llClearAlphabetSort)
        assertEquals("ہر سانس تیرا شکر کرے", stanzas(read(R.id.mcvHamd, "5"))[0].lines()[0])
    }

    @Test
    fun linesGivenAsALinkAreDownloadedAndStored() {
        val kalam = read(R.id.mcvNaat, "23")
        // The linked lines are downloaded asynchronously, so the stanzas appear only after the
        // kalam opens.
        Host.waitFor { kalam.naatLines.isNotEmpty() }
        // The stored lines are no longer a valid link, so the downloaded text replaced it.
        assertFalse(AppUtils.isValidUrl(DBManager.getHamdONaatBySrNo("23", "KALAM_LIST")[0].lines))
    }

    @Test
    fun theTextSizeButtonsStayWithinTheirBoundsAndGreyOutAtTheEnds() {
        read(R.id.mcvNaat, "6")
        // Ten taps go past the top, and the stored increment stops at 14.
        repeat(10) { activity.tap(R.id.llTextIncrease) }
        assertEquals(14, PreferenceHelper.getFontInc(app))
        val grey = app.getColor(R.color.grayIV)
        // At the upper bound the increase icon is tinted grayIV.
        assertEquals(grey, activity.findViewById<AppCompatImageView>(R.id.ivIncrease).imageTintList!!.defaultColor)
        // Ten decreases from 14 stop at 0, and the increase icon turns blue again.
        repeat(10) { activity.tap(R.id.llTextDecrease) }
        assertEquals(0, PreferenceHelper.getFontInc(app))
        assertEquals(app.getColor(R.color.blue), activity.findViewById<AppCompatImageView>(R.id.ivIncrease).imageTintList!!.defaultColor)
    }

    @Test
    fun copyAndShareSendTheKalamAndItsStanzaAndTheChosenShareIsCounted() {
        val kalam = read(R.id.mcvNaat, "7")
        val clipboard = app.getSystemService(ClipboardManager::class.java)
        // Copy puts the whole kalam on the clipboard, starting with its first stored line.
        activity.tap(R.id.llCopy)
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith(kalam.hamdNaatModel.lines.lines()[0]))
        val stanza = kalam.recyclerView.findViewHolderForAdapterPosition(1)!!.itemView
        // The row is clicked before its ivCopy, as a reader selects the stanza first.
        stanza.performClick()
        stanza.findViewById<android.view.View>(R.id.ivCopy).performClick()
        assertTrue(clipboard.primaryClip!!.getItemAt(0).text.startsWith(stanzas(kalam)[1]))

        // An empty count first, so only this share can be found in it.
        PreferenceHelper.setShareKalamCount(ShareKalamCountModel(), app)
        activity.tap(R.id.llShare)
        val chooser = chooser()!!
        val sent = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT)!!.startsWith(kalam.hamdNaatModel.lines.lines()[0]))
        // The user picks a target: the chooser reports it, and the share is counted.
        chooser.getParcelableExtra<IntentSender>(Intent.EXTRA_CHOOSER_RESULT_INTENT_SENDER)!!
            .sendIntent(app, Activity.RESULT_OK, Intent(), null, null)
        // The share is counted only when the chooser reports a picked target, which happens after
        // the looper runs.
        Host.waitFor { PreferenceHelper.getShareKalamCount(app).hamdNaatModels.any { it.srNo == "7" } }
    }

    @Test
    fun afterFiftyKalamsADaySharingAnotherShowsTheLimit() {
        // Today's date in UTC in the form the share count is kept under, so the filled list counts
        // as today's.
        val today = AppUtils.getCurrentDate("yyyy-MM-dd", AppConstants.UTC)
        // SHARE_MAX_COUNT placeholder kalams, srNo x1 upward, fill today's quota.
        val shared = ArrayList((1..AppConstants.SHARE_MAX_COUNT).map { HamdNaatModel().apply { srNo = "x$it" } })
        PreferenceHelper.setShareKalamCount(ShareKalamCountModel(today, shared), app)
        read(R.id.mcvNaat, "8")
        activity.tap(R.id.llShare)
        // Sharing past the quota shows a MessageDialog tagged TAG_ instead of a chooser.
        val dialog = activity.supportFragmentManager.findFragmentByTag("TAG_") as MessageDialog
        assertNotNull(dialog.dialog)
        assertEquals(null, chooser())
        // A rotation makes the screen again, with the dialog on it.
        Host.controller.recreate()
        // After recreate the controller holds the new activity, and the old reference no longer
        // shows the screen.
        activity = Host.controller.get()
        Host.waitFor { true }
        assertNotNull((activity.supportFragmentManager.findFragmentByTag("TAG_") as MessageDialog).dialog)
    }

    @Test
    fun theHeartBookmarksAndUnbookmarksTheKalam() {
        read(R.id.mcvNaat, "10")
        activity.tap(R.id.llMakeFavorite)
        assertEquals(listOf("10"), DBManager.getBookmarkedHamdONaat().map { it.srNo })
        activity.tap(R.id.llMakeFavorite)
        assertTrue(DBManager.getBookmarkedHamdONaat().isEmpty())
    }

    @Test
    fun historyListsTheReadKalamsNewestFirstByTheTwentyFourHourClock() {
        read(R.id.mcvNaat, "6")
        back()
        // lastSeenTime is kept to the whole second, so without this pause both reads could get the
        // same time and an undefined order.
        Thread.sleep(1100)
        read(R.id.mcvNaat, "12")
        back()
        back()
        activity.tap(R.id.mcvHistory)
        assertEquals(listOf("12", "6"), (activity.screen() as TitlesFragment).adapter.hamdNaats.map { it.srNo })
        val seen = DBManager.getHamdONaatBySrNo("12", "KALAM_LIST")[0].lastSeenTime
        // The stored form uses HH, a 24-hour clock, in UTC; an afternoon time kept on a 12-hour
        // clock would parse twelve hours off and fail the check below.
        val format = SimpleDateFormat("yyyy-MM-dd_HH:mm:ss").apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The kalam read last was seen within one minute of now.
        assertTrue(Math.abs(format.parse(seen)!!.time - System.currentTimeMillis()) < 60000)
    }
}
