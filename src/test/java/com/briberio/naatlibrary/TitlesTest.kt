/*
 * Robolectric tests of the kalam list screen, reached from each dashboard card and from search.
 * Each test opens a card and sometimes taps a filter, letter, author, poet or book row, then
 * compares the serial numbers the list shows with a fixed set. The titles and shown helpers read
 * whatever screen is current when called, so they must follow the tap that opens a TitlesFragment.
 * Search tests feed text through the activity's text hook or a returned speech result, then wait
 * until the rows reflect it. Every test starts from the MainActivity that Host.startReady returns
 * in start.
 */
package com.briberio.naatlibrary

import android.app.Activity
import android.content.Intent
import android.speech.RecognizerIntent
import android.view.View
import com.briberio.naatlibrary.activities.MainActivity
import com.briberio.naatlibrary.fragments.DashboardFragment
import com.briberio.naatlibrary.fragments.ManaqabAuthorsFragment
import com.briberio.naatlibrary.fragments.NaatBooksListFragment
import com.briberio.naatlibrary.fragments.PoetsFragment
import com.briberio.naatlibrary.fragments.TitlesFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class TitlesTest {
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        activity = Host.startReady()
    }

    /**
     * Casts whatever screen is current, so calling it while another fragment is shown throws
     * ClassCastException instead of failing an assertion.
     */
    private fun titles() = activity.screen() as TitlesFragment

    /** The kalams the list shows, by number, headers and markers left out. */
    private fun shown(f: TitlesFragment = titles()) =
        f.adapter.hamdNaats.filter { !it.isTitlesCategory && !it.isNotFoundCategory }.map { it.srNo }

    private fun search(text: String) {
        activity.onText(text)
        // The wait ends once every row records the text among its found lines, or once the empty
        // view shows; an empty row list already satisfies all, so a list with no items ends the
        // wait at once.
        Host.waitFor { titles().adapter.hamdNaats.all { text in it.lineSearchFound } || titles().llEmptyView.visibility == View.VISIBLE }
    }

    @Test
    fun naatCardListsTheNaatsAndItsFilterAndLetterNarrowOrMoveThem() {
        activity.tap(R.id.mcvNaat)
        // The bundled naats (13 is deleted) and those of the first download.
        assertEquals(setOf("6", "7", "8", "9", "10", "11", "12", "19", "22", "23", "24"), shown().toSet())
        // Row 31 of the alphabet strip is the letter in the trailing comment, so this index must
        // move if the strip's letters change.
        tapRow(titles().rvAlphabets, 31) // م
        // The list is sorted by title and scrolled to the first title with that letter.
        val list = titles().adapter.hamdNaats.map { it.title }
        assertEquals(list.sorted(), list)
        val lm = titles().naatsLayoutManager
        // A first visible position above 0 shows the list really scrolled, instead of the target
        // just sitting at the top.
        assertTrue(lm.findFirstVisibleItemPosition() > 0)
        assertTrue(list.indexOfFirst { it.startsWith("م") } in lm.findFirstVisibleItemPosition()..lm.findLastVisibleItemPosition())
        tapRow(titles().rvFilter, 1) // popular
        // The popular filter narrows the eleven kalams above to five of them.
        assertEquals(setOf("6", "7", "10", "19", "23"), shown().toSet())
    }

    @Test
    fun hamdCardListsTheHamds() {
        activity.tap(R.id.mcvHamd)
        assertEquals(setOf("1", "2", "3", "4", "5", "20"), shown().toSet())
    }

    @Test
    fun manqabatCardListsAnAuthorsKalams() {
        activity.tap(R.id.mcvManqabat)
        val authors = activity.screen() as ManaqabAuthorsFragment
        // The authors list is only checked after its three rows are there, so row 2 below is the
        // third author.
        Host.waitFor { authors.recyclerView.adapter!!.itemCount == 3 }
        tapRow(authors.recyclerView, 2)
        assertEquals(setOf("17", "18", "21"), shown().toSet())
    }

    @Test
    fun poetCardListsAPoetsKalams() {
        activity.tap(R.id.mcvSearchByPoet)
        val poets = activity.screen() as PoetsFragment
        // If no poet has this name, indexOfFirst gives -1 and that index goes on to tapRow.
        val row = poets.poets.indexOfFirst { it.poetsName == "زاہد حسین" }
        tapRow(poets.rvPoetName, row)
        assertEquals(setOf("5", "9", "14", "21", "23"), shown().toSet())
    }

    @Test
    fun booksCardListsABooksKalams() {
        activity.tap(R.id.mcvNaatBooks)
        val books = activity.screen() as NaatBooksListFragment
        // The safe call covers the moment before an adapter is attached; the wait ends at three
        // books.
        Host.waitFor { books.recyclerView.adapter?.itemCount == 3 }
        // The tap goes to the row's ivImage view, not to the row itself.
        tapRow(books.recyclerView, 0, R.id.ivImage)
        assertEquals(setOf("1", "2", "12", "16", "20"), shown().toSet())
    }

    @Test
    fun searchFindsALineAndShowsTheEmptyViewForAWordNowhere() {
        activity.tap(R.id.mcvSearchHamdONaat)
        // Each key of the app's keyboard inserts its whole text, however long the key before.
        activity.onText("گ")
        activity.etSearch.text.clear()
        search("مدینے")
        // The field holds only the searched word, so the letter typed first was cleared and did
        // not prefix it.
        assertEquals("مدینے", activity.etSearch.text.toString())
        // containsAll rather than equality, since other kalams may also contain the word.
        assertTrue(shown().containsAll(listOf("6", "7")))
        // The first row's found lines must include the searched word itself.
        assertTrue(titles().adapter.hamdNaats.first().lineSearchFound.contains("مدینے"))
        activity.etSearch.text.clear()
        search("زیبرا")
        assertEquals(View.VISIBLE, titles().llEmptyView.visibility)
    }

    @Test
    fun searchingWithAFilterKeepsItsHitsAboveTheRemainingOnesAndRowsAreReboundCleanly() {
        activity.tap(R.id.mcvNaat)
        tapRow(titles().rvFilter, 1) // popular
        activity.tap(R.id.ivSearch)
        activity.onText("دل")
        Host.waitFor { titles().adapter.hamdNaats.any { it.isNotFoundCategory } }
        val rows = titles().adapter.hamdNaats
        val marker = rows.indexOfFirst { it.isNotFoundCategory }
        // Rows before the marker are the hits inside the popular filter: four of its five kalams,
        // with 23 left out.
        assertEquals(setOf("6", "7", "10", "19"), rows.take(marker).map { it.srNo }.toSet())
        assertTrue(rows[marker + 1].isTitlesCategory)
        // After the marker comes one header, then the hits outside the filter: 9, 12 and 22.
        assertEquals(setOf("9", "12", "22"), rows.drop(marker + 2).map { it.srNo }.toSet())
        // One row holder shown in turn as a kalam, the not-found row and a header.
        val adapter = titles().adapter
        // View type 0 is asked for directly, and the same holder is then bound to each row kind in
        // turn. This checks that each bind resets the visibility left by the one before.
        val holder = adapter.onCreateViewHolder(titles().recyclerView, 0)
        adapter.onBindViewHolder(holder, 0)
        adapter.onBindViewHolder(holder, marker)
        // Clicking the not-found row must not open a kalam: the current screen is still the list
        // afterwards.
        holder.itemView.performClick()
        Host.waitFor { true }
        assertTrue(activity.screen() is TitlesFragment)
        adapter.onBindViewHolder(holder, marker + 1)
        // After the marker bind, binding a header leaves the not-found layout hidden.
        assertEquals(View.GONE, holder.llNoFound.visibility)
        adapter.onBindViewHolder(holder, marker)
        // Rebinding the marker then leaves the header layout hidden.
        assertEquals(View.GONE, holder.llCategoryTitle.visibility)
    }

    @Test
    fun micTextIsSearchedAndClosingTheEmptySearchGoesHome() {
        activity.tap(R.id.mcvSearchHamdONaat)
        activity.tap(R.id.searchMic)
        // The mic tap must have started an activity for a result; the next one started is taken
        // and checked for the speech action.
        val asked = shadowOf(activity).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.action)
        val spoken = Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf("گنبد"))
        // Hands a successful result carrying one recognized phrase back to the activity, as a
        // recognizer would.
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, spoken)
        // The list must end up holding kalam 7 alone.
        Host.waitFor { shown() == listOf("7") }
        activity.etSearch.text.clear()
        // With the field emptied first, close returns to the dashboard.
        activity.tap(R.id.ivClose)
        assertTrue(activity.screen() is DashboardFragment)
    }

    @Test
    fun emptyBookmarksShowTheEmptyView() {
        activity.tap(R.id.mcvBookmarks)
        assertEquals(View.VISIBLE, titles().llEmptyView.visibility)
        // The empty view must show the bookmarks-specific message, not a generic one.
        assertEquals(activity.getString(R.string.you_have_not_bookmarked_any_naat_yet), titles().tvEmptyViewMessage.text)
    }
}
