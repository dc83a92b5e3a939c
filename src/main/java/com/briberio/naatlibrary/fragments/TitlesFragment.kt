/*
 * Shows a list of kalam titles whose source, title and visible controls are chosen by contentType,
 * and lets the user narrow it by filter chips, jump through it by Urdu letter, search it from the
 * activity's toolbar box by typing or by voice, and change the font size. initControls finds the
 * views, configures the screen for the content type and calls setUpList, which loads getAllNaats
 * into TitleAdapter. Filter taps, resumes and searches rebuild the list through
 * getHamdoNaatFilterList, and search text is then ranked by getSplittedNaatsByAINew. The field
 * naats holds the last list built, and the letter strip reads it when syncing with scrolling.
 * Typed text reaches updateSearch only after a pause, through a task on searchTimer.
 */
package com.briberio.naatlibrary.fragments

import android.app.Activity
import android.content.Intent
import android.inputmethodservice.KeyboardView
import android.os.Bundle
import android.speech.RecognizerIntent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.activities.TitlesFragmentListener
import com.briberio.naatlibrary.adapter.FiltersAdapter
import com.briberio.naatlibrary.adapter.TitleAdapter
import com.briberio.naatlibrary.adapter.UrduAlphabetsAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.FilterModel
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.NaatBooksResponseItem
import com.briberio.naatlibrary.entities.SelectionPosition
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import java.util.Timer

/**
 * The fragment form of TitlesActivity. `name` is the poet for POET, the author for Manqabat, and
 * the book name when `naatBook` is not given. The defaults give the no-argument constructor the
 * framework uses to re-create the fragment.
 */
class TitlesFragment(
    var contentType: String = "",
    val name: String? = null,
    val naatBook: NaatBooksResponseItem? = null
) : BaseFragment(), TitlesFragmentListener {

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: TitleAdapter
    lateinit var filtersAdapter: FiltersAdapter
    /**
     * Selection flags shared with FiltersAdapter; getHamdoNaatFilterList builds the list from
     * whichever entries are marked selected.
     */
    var filterList: ArrayList<FilterModel> = AppConstants.getFilters()
    /**
     * The list last built for this screen; updateAlphabetSort reads the title at the first visible
     * row position from it.
     */
    var naats: ArrayList<HamdNaatModel> = ArrayList()
    /**
     * The latest updateSearch coroutine; each new call cancels the one before.
     */
    var searchJob: Job? = null
    lateinit var llFilter: LinearLayout
    lateinit var rvFilter: RecyclerView
    lateinit var keyboardView: KeyboardView
    /**
     * True while no letter is chosen. Tapping a letter sets it false and the clear control sets it
     * back; while it is false, scrolling and onResume keep the strip in step with the list.
     */
    var isClearAlphabetIsEnabled: Boolean = true
    lateinit var llEmptyView: LinearLayout
    lateinit var tvEmptyViewMessage: TextView
    /**
     * Prefers the book's bookName, then name, then empty: with naatBook null and name "X" it is
     * "X".
     */
    var naatBookName: String = naatBook?.bookName ?: name ?: ""
    var poetName: String = name ?: ""
    lateinit var ivDecrease: ImageView
    lateinit var ivIncrease: AppCompatImageView
    lateinit var llBottomControls: LinearLayout
    lateinit var llTextDecrease: LinearLayout
    lateinit var llTextIncrease: LinearLayout
    lateinit var naatsLayoutManager: LinearLayoutManager
    lateinit var rvAlphabets: RecyclerView
    lateinit var llAlphabets: LinearLayout
    lateinit var ivClearAlphabetSort: AppCompatImageView
    lateinit var llClearAlphabetSort: LinearLayout
    lateinit var alphabetsAdapter: UrduAlphabetsAdapter
    /**
     * A daemon Timer, made on the first typed text; its tasks run on the timer's own background
     * thread, not the main thread.
     */
    private val searchTimer by lazy { Timer(true) }
    /**
     * The pending search; each keystroke cancels it before scheduling another.
     */
    private var searchTask: SearchTimerTask? = null

    override fun getResourceLayoutId() = R.layout.fragment_titles

    /**
     * Marks the letter and, when asked, sorts the current list by title and scrolls to the first
     * title starting with that letter.
     */
    private fun updateAlphabetSelection(position: Int, updateNaatScrollPosition: Boolean) {
        // Starts from AppConstants' letter list and flags the tapped position before handing it to
        // the strip.
        val alphabets = AppConstants.getUrduLetters()
        alphabets[position].isSelected = true
        alphabetsAdapter.updateAdapter(alphabets)
        // Keeps the chosen letter in view in the strip.
        rvAlphabets.layoutManager!!.scrollToPosition(position)

        if (updateNaatScrollPosition) {
            // Section rows flagged isTitlesCategory are dropped before sorting, so a header is not
            // sorted in among the titles.
            naats = ArrayList(getHamdoNaatFilterList().filter { !it.isTitlesCategory })
            if (naats.size > 1) naats.sortBy { it.title }
            adapter.updateAdapter(naats)
            // indexOfFirst gives -1 when no title starts with the letter, and then the list is not
            // scrolled.
            val fPos = naats.indexOfFirst { it.title.startsWith(alphabets[position].line) }
            // An offset of 0 puts the matching row at the top of the list.
            if (fPos >= 0) naatsLayoutManager.scrollToPositionWithOffset(fPos, 0)
        }
    }

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        keyboardView = view.findViewById(R.id.keyboardLayout)
        naatsLayoutManager = LinearLayoutManager(mActivity)
        // A letter tap leaves the no-letter mode, recolours the clear control to match, and
        // rebuilds and scrolls the list for that letter.
        alphabetsAdapter = UrduAlphabetsAdapter(mActivity, AppConstants.getUrduLetters()) { position ->
            isClearAlphabetIsEnabled = false
            AppUtils.setClearAlphabetColors(mActivity, false, llClearAlphabetSort, ivClearAlphabetSort)
            updateAlphabetSelection(position, true)
        }

        ivDecrease = view.findViewById(R.id.ivDecrease)
        ivIncrease = view.findViewById(R.id.ivIncrease)
        llBottomControls = view.findViewById(R.id.llBottomControls)
        llTextDecrease = view.findViewById(R.id.llTextDecrease)
        llTextIncrease = view.findViewById(R.id.llTextIncrease)
        llAlphabets = view.findViewById(R.id.llAlphabets)
        ivClearAlphabetSort = view.findViewById(R.id.ivClearAlphabetSort)
        llClearAlphabetSort = view.findViewById(R.id.llClearAlphabetSort)
        rvAlphabets = view.findViewById(R.id.rvAlphabets)
        rvAlphabets.adapter = alphabetsAdapter
        mActivity.updateButtonEnables(ivDecrease, ivIncrease)

        recyclerView = view.findViewById(R.id.recyclerView)
        recyclerView.layoutManager = naatsLayoutManager
        llFilter = view.findViewById(R.id.llFilter)
        llEmptyView = view.findViewById(R.id.llEmptyView)
        tvEmptyViewMessage = view.findViewById(R.id.tvEmptyViewMessage)
        rvFilter = view.findViewById(R.id.rvFilter)
        // The screen starts with no letter chosen, so the clear control starts in its enabled
        // colours.
        AppUtils.setClearAlphabetColors(mActivity, true, llClearAlphabetSort, ivClearAlphabetSort)
        // From here on, the activity's mic, close and text-change events come to this fragment.
        mActivity.setTitlesFragmentListener(this)
        // setUpList uses recyclerView, rvFilter and llClearAlphabetSort, so it must run after they
        // are found above.
        setUpList()
        showBackButton()

        // The naat title is the default, kept by any contentType the when below does not list.
        var screenName = getString(R.string.naat)
        // BOOKMARKS, HISTORY and POET never call setSearchAble, so only the other types offer the
        // search box.
        when (contentType) {
            "naat" -> mActivity.setSearchAble(keyboardView)
            "Hamad", "Manqabat" -> {
                mActivity.setSearchAble(keyboardView)
                screenName = getString(if (contentType == "Hamad") R.string.hamd else R.string.manqabat)
                llFilter.visibility = View.GONE
                llAlphabets.visibility = View.GONE
            }
            "IS_HAMD_O_NAAT" -> {
                mActivity.setSearchAble(keyboardView)
                screenName = getString(R.string.hamd_o_naat)
                llFilter.visibility = View.GONE
                // With this flag set, search opens at once; typing text in onTextChanged or
                // closing search in onIVCloseClicked clears the flag again.
                mActivity.goToHomeIfSearchETIsEmpty = true
                mActivity.ivSearch.performClick()
            }
            "BOOKMARKS", "HISTORY" -> {
                val bookmarks = contentType == "BOOKMARKS"
                screenName = getString(if (bookmarks) R.string.favorite_kalam else R.string.history)
                llFilter.visibility = View.GONE
                llAlphabets.visibility = View.GONE
                // The empty-view message tells which of the two lists is empty.
                tvEmptyViewMessage.text = getString(
                    if (bookmarks) R.string.you_have_not_bookmarked_any_naat_yet
                    else R.string.you_have_not_read_any_naat_yet
                )
            }
            "NAAT_BOOK" -> {
                mActivity.setSearchAble(keyboardView)
                llFilter.visibility = View.GONE
                llAlphabets.visibility = View.VISIBLE
                // A book screen without a name shows the generic book-list title.
                screenName = if (naatBookName.isNotEmpty()) naatBookName
                else getString(R.string.kutab_k_lihaaz_se_kalam)
            }
            "POET" -> {
                llFilter.visibility = View.GONE
                llAlphabets.visibility = View.VISIBLE
                screenName = poetName
            }
        }
        setTitle(screenName)
    }

    private fun setUpList() {
        // The first list comes straight from getAllNaats, before any filter is applied.
        naats = getAllNaats()
        adapter = TitleAdapter(mActivity, naats) { item: HamdNaatModel, position: Int ->
            // Out-of-date lines are fetched first; LinesUpdateCallback then opens the item.
            if (item.updatedAt != item.appDataUpdatedAt) {
                showProgressDialog()
                ApiController.getHamdoNaatLines(mActivity, item.srNo, LinesUpdateCallback(item, this, position))
            } else {
                openDescriptionAcitivity(item)
            }
        }
        recyclerView.adapter = adapter

        // The clear click resets any letter choice and rebuilds the list; the filter flags are
        // then changed and resetList rebuilds the list again with the new selection.
        filtersAdapter = FiltersAdapter(mActivity, filterList) { position ->
            llClearAlphabetSort.performClick()
            AppUtils.logEventToAnalytics(
                mActivity,
                "${this.javaClass.simpleName}_OnFiltersClick_Screen:${if (mActivity.tvNameToolbar.text.isNullOrEmpty()) mActivity.tvNameToolbar22.text else mActivity.tvNameToolbar.text}_FilterName:${filterList[position].title}",
                getString(R.string.click)
            )
            // Only the tapped chip stays selected, so at most one filter is active after a tap.
            filterList.forEach { it.selected = false }
            filterList[position].selected = true
            filtersAdapter.updateAdapter(filterList)
            resetList()
        }
        rvFilter.adapter = filtersAdapter
    }

    private fun resetList() {
        // Rebuilds from the selected filter, then re-ranks by the search box text; with an empty
        // box the filter list is shown as it is.
        naats = getHamdoNaatFilterList()
        val searchText = mActivity.etSearch.text.toString()
        adapter.updateAdapter(if (searchText.isNotEmpty()) getSplittedNaatsByAINew(naats, searchText) else naats)
    }

    /**
     * POET reads by poet under the IS_HAMD_O_NAAT type; naat, Hamad, Manqabat and IS_HAMD_O_NAAT
     * fall to getNaats with their own type.
     */
    private fun getAllNaats(): ArrayList<HamdNaatModel> = when (contentType) {
        "BOOKMARKS" -> DBManager.getBookmarkedHamdONaat()
        "NAAT_BOOK" -> DBManager.getHamdONaatByBookName(naatBookName, "")
        "HISTORY" -> DBManager.getHistoryHamdONaat()
        "POET" -> DBManager.getNaatsByPoetName("IS_HAMD_O_NAAT", poetName, mActivity, true)
        else -> DBManager.getNaats(contentType, "", poetName, mActivity)
    }

    /**
     * Used by the "new" filter; BOOKMARKS, HISTORY and POET ignore the sort argument and return
     * the same list as getAllNaats.
     */
    private fun getAllNaatsWithDateSort(dateSort: String): ArrayList<HamdNaatModel> = when (contentType) {
        "NAAT_BOOK" -> DBManager.getHamdONaatByBookName(naatBookName, dateSort)
        "BOOKMARKS", "HISTORY", "POET" -> getAllNaats()
        else -> DBManager.getNaatsWithDateSort(contentType, dateSort, mActivity)
    }

    /**
     * Builds the list for the selected filter. While the search bar shows text, a language or
     * popular filter appends a not-found marker, then a "remaining" header and the other items.
     */
    private fun getHamdoNaatFilterList(): ArrayList<HamdNaatModel> {
        // Each selected filter replaces this list, so with several selected the last one wins, and
        // with none selected an empty list is returned.
        var finalArrayList = ArrayList<HamdNaatModel>()
        val searchText = mActivity.etSearch.text.toString()
        // True only when the search card is shown and holds text.
        val searchVisible = mActivity.mcvSearch.isVisible && searchText.isNotEmpty()

        val remainingHeaderModel = HamdNaatModel()
        remainingHeaderModel.isTitlesCategory = true
        remainingHeaderModel.title = mActivity.getString(
            if (contentType == "Hamad") R.string.from_all_remaining_hamd else R.string.from_all_remaining_naat
        )
        val notFoundMarkerModel = HamdNaatModel()
        notFoundMarkerModel.isNotFoundCategory = true

        filterList.filter { it.selected }.forEach { item ->
            finalArrayList = when (item.type) {
                "complete" -> getAllNaats()
                "new" -> getAllNaatsWithDateSort(searchText)
                else -> {
                    // A popular filter matches items whose isPopular is "1" once spaces are
                    // removed (" 1" counts); any other filter type is compared with the item's
                    // lang.
                    val (found, rest) = getAllNaats().partition {
                        if (item.type == "popular") it.isPopular.replace(" ", "") == "1" else it.lang == item.type
                    }
                    ArrayList(found).apply {
                        // Example: with 3 matches and 5 others while search shows text, the list
                        // is the 3 matches, the marker, the header, then the 5 others; with no
                        // others it ends at the marker.
                        if (searchVisible) {
                            add(notFoundMarkerModel)
                            if (rest.isNotEmpty()) {
                                add(remainingHeaderModel)
                                addAll(rest)
                            }
                        }
                    }
                }
            }
        }
        return finalArrayList
    }

    fun openDescriptionAcitivity(model: HamdNaatModel) {
        replaceFragment(DescriptionFragment(model) {}, true)
    }

    override fun attachListens() {
        // Each tap moves the stored font increment by 2 in either direction.
        llTextDecrease.setOnClickListener { changeFontInc(-2) }
        llTextIncrease.setOnClickListener { changeFontInc(2) }

        // Goes back to no-letter mode: full list, scrolled to the top, and no letter marked in the
        // strip.
        llClearAlphabetSort.setOnClickListener {
            isClearAlphabetIsEnabled = true
            AppUtils.setClearAlphabetColors(mActivity, true, llClearAlphabetSort, ivClearAlphabetSort)
            resetList()
            naatsLayoutManager.scrollToPosition(0)
            alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())
        }

        // The strip's visibility at this point decides whether the scroll listener is ever added,
        // so screens that hid the strip get none.
        if (llAlphabets.isVisible) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // Passing false only marks the letter; the list is not re-sorted while the
                    // user scrolls.
                    updateAlphabetSort(false)
                }
            })
        }
    }

    private fun changeFontInc(step: Int) {
        // The stored increment is changed first, then both adapters are notified so their rows are
        // bound again.
        PreferenceHelper.setFontInc(PreferenceHelper.getFontInc(mActivity) + step, mActivity)
        adapter.notifyDataSetChanged()
        filtersAdapter.notifyDataSetChanged()
        mActivity.updateButtonEnables(ivDecrease, ivIncrease)
    }

    /**
     * While a letter is chosen, marks the first character of the first visible title in the strip.
     */
    private fun updateAlphabetSort(updateNaatScrollPosition: Boolean) {
        try {
            if (!isClearAlphabetIsEnabled) {
                // With no rows, findFirstVisibleItemPosition gives -1, and an empty title has no
                // first character; the catch below ends the update quietly in both cases.
                val firstChar = naats[naatsLayoutManager.findFirstVisibleItemPosition()].title[0]
                // The first character is compared with the letter's line as a one-character
                // string, so a letter whose line is longer never matches.
                val fPos = AppConstants.getUrduLetters().indexOfFirst { firstChar.toString() == it.line }
                if (fPos >= 0) updateAlphabetSelection(fPos, updateNaatScrollPosition)
            }
        } catch (e: Exception) {
        }
    }

    override fun onMicClicked() {
        // Asks for free-form speech in the ur-PK (Urdu, Pakistan) language.
        val intent = Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM)
            .putExtra(RecognizerIntent.EXTRA_LANGUAGE, "ur-PK")
        // startActivityForResult throws when no app handles speech recognition; the catch leaves
        // the screen as it was.
        try {
            startActivityForResult(intent, REQUEST_SPEECH)
        } catch (e: Exception) {
        }
    }

    /**
     * The spoken text goes into the search box, whose watcher searches it as if typed.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Takes the first of the returned candidates, or null when there are none.
        val text = data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)?.firstOrNull()
        if (requestCode == REQUEST_SPEECH && resultCode == Activity.RESULT_OK && text != null) {
            mActivity.etSearch.setText(text)
            // Puts the cursor after the spoken text.
            mActivity.etSearch.setSelection(text.length)
        }
    }

    /**
     * The search-only type has no other view to return to, so closing search goes home.
     */
    override fun onIVCloseClicked(keyboardView: KeyboardView) {
        // For IS_HAMD_O_NAAT, the flag is cleared before the activity closes search, and this
        // screen is then popped off the back stack.
        if (contentType == "IS_HAMD_O_NAAT") mActivity.goToHomeIfSearchETIsEmpty = false
        mActivity.ivCloseClicked(keyboardView)
        if (contentType == "IS_HAMD_O_NAAT") mActivity.supportFragmentManager.popBackStack()
    }

    /**
     * Typing stops the screen from going home when the box is emptied. Text is searched once
     * typing pauses; an empty box is handled at once.
     */
    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (!s.isNullOrEmpty()) mActivity.goToHomeIfSearchETIsEmpty = false
        // Only the last keystroke within SEARCH_DELAY is searched: typing "a" then "b" 200 ms
        // apart cancels the task for "a" and searches "ab" 500 ms after the "b".
        searchTask?.cancel()
        if (s.isNullOrEmpty()) {
            // Clearing the box is handled at once, with no delay.
            updateSearch(s)
        } else {
            // A TimerTask can be scheduled only once, so every keystroke makes a new one.
            searchTask = SearchTimerTask(s.toString(), this).also { searchTimer.schedule(it, SEARCH_DELAY) }
        }
    }

    /**
     * May be called off the main thread (SearchTimerTask). With the search card open and empty,
     * the list is empty; a search that finds nothing shows the empty view.
     */
    fun updateSearch(s: CharSequence?) {
        searchJob?.cancel()
        // The coroutine runs on Main, so the view work inside it is on the main thread even when
        // the call comes from the timer thread.
        searchJob = CoroutineScope(Dispatchers.Main).launch {
            val searchVisible = mActivity.mcvSearch.isVisible
            // The list is rebuilt from the filters when there is text or the search card is
            // hidden; an open, empty card gives an empty list and an unmarked strip.
            if (!s.isNullOrEmpty() || !searchVisible) {
                naats = getHamdoNaatFilterList()
            } else {
                naats = ArrayList()
                alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())
            }
            // The letter strip is hidden while the search card is shown.
            llAlphabets.visibility = if (searchVisible) View.GONE else View.VISIBLE
            // searchNaats runs on the Default dispatcher, and the coroutine resumes on Main
            // afterwards.
            withContext(Dispatchers.Default) { searchNaats(s ?: "") }
            searchJob?.join()
            // The empty view shows only when there is text and the adapter has no rows.
            llEmptyView.isVisible = !s.isNullOrEmpty() && adapter.itemCount == 0
        }
    }

    /**
     * Resets each item's highlight line, highlight ranges and word count.
     */
    fun clearSelection(list: ArrayList<HamdNaatModel>) {
        list.forEach {
            it.lineSearchFound = ""
            it.selectionPosition.clear()
            it.totalSearchedWordsCount = 0
        }
    }

    /**
     * Keeps the items with a line holding the whole query, or else some of its words, and ranks
     * them: a whole-query hit scores the word count plus one, otherwise one per highlighted word.
     * The filter list's section rows are kept in place and each section is ranked on its own.
     * A blank query returns the input list itself.
     */
    fun getSplittedNaatsByAINew(naats: ArrayList<HamdNaatModel>, searchStr: String): ArrayList<HamdNaatModel> {
        if (searchStr.replace(" ", "").isEmpty()) return naats
        // Splits on single spaces, drops empty pieces and repeats: "a  b a" gives ["a", "b"].
        val words = searchStr.split(" ").distinct().filter { it.isNotEmpty() }
        val finalArray = ArrayList<HamdNaatModel>()
        // Index in finalArray where the current section begins; only rows from here to the end are
        // ranked together.
        var sectionStart = 0
        naats.forEach { naat ->
            // The filter's not-found marker and the header after it split the list into sections,
            // which are kept in place and ranked one at a time.
            if (naat.isNotFoundCategory || (naat.isTitlesCategory && sectionStart > 0)) {
                // Sorting the subList view reorders finalArray in place, and only inside the
                // section that just ended.
                finalArray.subList(sectionStart, finalArray.size).sortWith(SearchMatchComparator())
                finalArray.add(naat)
                sectionStart = finalArray.size
                return@forEach
            }
            // An item whose srNo was already taken is skipped, so the first copy in the input
            // wins.
            if (finalArray.any { it.srNo == naat.srNo }) return@forEach
            // Items with no lines fall back to their title.
            if (naat.lines.replace(" ", "").isEmpty()) naat.lines = naat.title
            val lines = naat.lines.split("\n")
            // The first line holding the exact query, including its spaces and case.
            val whole = lines.firstOrNull { it.contains(searchStr) }
            if (whole != null) {
                naat.lineSearchFound = whole
                val i = whole.indexOf(searchStr)
                // The range ends after the match: query "ab c" found in "xab c" gives start 1 and
                // end 5.
                naat.selectionPosition.add(SelectionPosition(i, i + searchStr.length))
                // Example: a query of two words scores 3 when it is found whole.
                naat.totalSearchedWordsCount = words.size + 1
                finalArray.add(naat)
            } else {
                // The highlight line is the first line matching any word; words elsewhere count
                // for nothing.
                words.forEach { word ->
                    val found = lines.firstOrNull { it.contains(word) } ?: return@forEach
                    if (naat.lineSearchFound.isEmpty()) naat.lineSearchFound = found
                    val i = naat.lineSearchFound.indexOf(word)
                    if (i >= 0) naat.selectionPosition.add(SelectionPosition(i, i + word.length))
                }
                if (naat.selectionPosition.isNotEmpty()) {
                    naat.totalSearchedWordsCount = naat.selectionPosition.size
                    finalArray.add(naat)
                }
            }
        }
        // The last section is ranked here, since no separator row follows it.
        finalArray.subList(sectionStart, finalArray.size).sortWith(SearchMatchComparator())
        return finalArray
    }

    /**
     * Reloads when the screen returns, so bookmark or history changes made elsewhere show up.
     */
    override fun onResume() {
        super.onResume()
        // Reads the list again; when a bookmark or history list has become empty, the empty view
        // is shown and the bottom controls are hidden.
        if ((contentType == "BOOKMARKS" || contentType == "HISTORY") && getAllNaats().isEmpty()) {
            llEmptyView.visibility = View.VISIBLE
            llBottomControls.visibility = View.GONE
        }
        try {
            // With the search card open, the list is rebuilt from the filter and re-ranked by the
            // current text.
            if (mActivity.mcvSearch.isVisible) {
                naats = getHamdoNaatFilterList()
                adapter.updateAdapter(getSplittedNaatsByAINew(naats, mActivity.etSearch.text.toString()))
            } else {
                // With a letter selected, the list is rebuilt for that letter instead.
                if (isClearAlphabetIsEnabled) naats = getHamdoNaatFilterList() else updateAlphabetSort(true)
                filtersAdapter.notifyDataSetChanged()
                showLoadedNaats()
                mActivity.updateButtonEnables(ivDecrease, ivIncrease)
            }
        } catch (e: Exception) {
        }
    }

    /**
     * The keyboard view goes with this fragment's views; left VISIBLE it would make every back
     * press try to hide it.
     */
    override fun onPause() {
        super.onPause()
        keyboardView.visibility = View.GONE
    }

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the speech result.
         */
        const val REQUEST_SPEECH = 7001
        /**
         * Milliseconds of quiet after the last keystroke before the text is searched.
         */
        const val SEARCH_DELAY = 500L
    }
}
