/*
 * Shows a list of HamdNaatModel items whose source is picked by the TITLE_INTENT extra, with a
 * filter strip, a strip of letters for jumping, a search box and text-size buttons. initControls
 * reads the extras, binds views and adapters, and per contentType hides strips and sets the screen
 * title, while setUpList loads the first list. The shared naats field holds the list last loaded;
 * filter clicks, search text, letter taps, the clear button and onResume rebuild it through
 * getHamdoNaatFilterList, and run it through getSplittedNaats when there is search text, before
 * passing it to adapter. Tapping a row opens DescriptionActivity, first fetching the row's lines
 * through ApiController when its two update stamps differ.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
import android.inputmethodservice.KeyboardView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.FiltersAdapter
import com.briberio.naatlibrary.adapter.TitleAdapter
import com.briberio.naatlibrary.adapter.UrduAlphabetsAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.FilterModel
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.entities.SelectionPosition
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class TitlesActivity : ToolbarActivity() {

    /**
     * Overwritten by the TITLE_INTENT extra when present, and matched against exact string
     * literals to pick the DBManager query and which strips to hide.
     */
    var contentType: String = "naat"
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: TitleAdapter
    lateinit var filtersAdapter: FiltersAdapter
    /**
     * Only the entries with selected set are read by getHamdoNaatFilterList, and filter clicks
     * change that flag in place.
     */
    var filterList: ArrayList<FilterModel> = AppConstants.getFilters()
    /**
     * The list last loaded for the screen; updateAlphabetSort indexes it by the recycler's first
     * visible position.
     */
    var naats: ArrayList<HamdNaatModel> = ArrayList()
    lateinit var llFilter: LinearLayout
    lateinit var rvFilter: RecyclerView
    lateinit var keyboardView: KeyboardView
    /**
     * True while no letter is chosen; a letter tap sets it false, and while it is false, scrolling
     * moves the letter highlight to match the top row.
     */
    var isClearAlphabetIsEnabled: Boolean = true
    lateinit var llEmptyView: LinearLayout
    lateinit var tvEmptyViewMessage: TextView
    /**
     * Stays "" when the BOOK_NAME extra is missing, because the failing read below is caught
     * before the assignment, so the later !! on this field holds.
     */
    var naatBookName: String? = ""
    var poetName: String = ""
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
     * Marks the letter at this position and scrolls the strip to it. When asked, it also reloads
     * the screen's filtered items sorted by title and scrolls the list so the first title starting
     * with that letter sits at the top. If no title starts with it, the list position is left alone.
     */
    private fun updateAlphabetSelection(position: Int, updateNaatScrollPosition: Boolean) {
        // Only the tapped entry is marked here; no other entry is cleared by this method.
        val alphabets = AppConstants.getUrduLetters()
        alphabets[position].isSelected = true
        alphabetsAdapter.updateAdapter(alphabets)
        rvAlphabets.layoutManager!!.scrollToPosition(position)

        if (updateNaatScrollPosition) {
            // Header rows are dropped before sorting so their titles are not mixed in among the
            // item titles.
            naats = ArrayList(getHamdoNaatFilterList().filter { !it.isTitlesCategory })
            // String sort by character code puts every title starting with the same first letter
            // in one run, which is what lets the indexOfFirst below find the start of that run.
            if (naats.size > 1) naats.sortBy { hamdNaatModel -> hamdNaatModel.title }
            adapter.updateAdapter(naats)
            // Gives -1 when no title starts with the letter's line.
            val fPos = naats.indexOfFirst { it.title.startsWith(alphabets[position].line) }
            if (fPos >= 0) {
                // An offset of 0 puts the found row flush with the top edge of the list.
                naatsLayoutManager.scrollToPositionWithOffset(fPos, 0)
            }
        }
    }


    override fun getResourceID(): Int {
        return R.layout.activity_titles
    }

    override fun isShowPlayer(): Boolean {
        return true
    }

    override fun showAdmobBanner(): Boolean {
        return true
    }


    override fun initControls() {
        super.initControls()
        try {
            // getStringExtra returns null for a missing extra, so !! throws and the catch leaves
            // the field at its default; the same holds for the two reads below.
            naatBookName = intent.getStringExtra("BOOK_NAME")!!
        } catch (e: Exception) {
        }

        try {
            poetName = intent.getStringExtra("NAME")!!
        } catch (e: Exception) {
        }

        keyboardView = findViewById(R.id.keyboardLayout)

        try {
            contentType = intent.getStringExtra("TITLE_INTENT")!!
        } catch (e: Exception) {
        }

        naatsLayoutManager = LinearLayoutManager(this)

        // A letter tap leaves clear mode, colours the clear button as inactive, then reloads the
        // sorted list and jumps to that letter's first title.
        alphabetsAdapter =
            UrduAlphabetsAdapter(this, AppConstants.getUrduLetters()) { position: Int ->
                isClearAlphabetIsEnabled = false
                AppUtils.setClearAlphabetColors(
                    this,
                    false,
                    llClearAlphabetSort,
                    ivClearAlphabetSort
                )
                updateAlphabetSelection(position, true)
            }

        ivDecrease = findViewById(R.id.ivDecrease)
        ivIncrease = findViewById(R.id.ivIncrease)
        llBottomControls = findViewById(R.id.llBottomControls)

        llTextDecrease = findViewById(R.id.llTextDecrease)
        llTextIncrease = findViewById(R.id.llTextIncrease)
        llAlphabets = findViewById(R.id.llAlphabets)
        ivClearAlphabetSort = findViewById(R.id.ivClearAlphabetSort)
        llClearAlphabetSort = findViewById(R.id.llClearAlphabetSort)

        rvAlphabets = findViewById(R.id.rvAlphabets)

        rvAlphabets.adapter = alphabetsAdapter

        updateButtonEnables(ivDecrease, ivIncrease)

        recyclerView = findViewById(R.id.recyclerView)
        recyclerView.layoutManager = naatsLayoutManager
        llFilter = findViewById(R.id.llFilter)
        llEmptyView = findViewById(R.id.llEmptyView)
        tvEmptyViewMessage = findViewById(R.id.tvEmptyViewMessage)
        rvFilter = findViewById(R.id.rvFilter)
        // The screen starts in clear mode, so the clear button is coloured as active.
        AppUtils.setClearAlphabetColors(this, true, llClearAlphabetSort, ivClearAlphabetSort)
        // Runs after recyclerView and rvFilter are bound, because it assigns adapters to both.
        setUpList()
        showBackButton()

        // A contentType matching none of the branches below keeps this title and changes no views.
        var screenName = getString(R.string.naat)

        if (contentType == "naat") {
            setSearchAble(keyboardView)
            screenName = getString(R.string.naat)
        } else if (contentType == "Hamad") {
            setSearchAble(keyboardView)
            screenName = getString(R.string.hamd)
            llFilter.visibility = View.GONE
            llAlphabets.visibility = View.GONE
        } else if (contentType == "Manqabat") {
            setSearchAble(keyboardView)
            screenName = getString(R.string.manqabat)
            llFilter.visibility = View.GONE
            llAlphabets.visibility = View.GONE
        } else if (contentType == "IS_HAMD_O_NAAT") {
            setSearchAble(keyboardView)
            screenName = getString(R.string.hamd_o_naat)
            llFilter.visibility = View.GONE
            // Opens the search box at once; onTextChanged clears the flag as soon as text is
            // typed, and ivCloseClicked finishes the activity for this type.
            goToHomeIfSearchETIsEmpty = true
            ivSearch.performClick()
        } else if (contentType == "BOOKMARKS") {
            screenName = getString(R.string.favorite_kalam)
            llFilter.visibility = View.GONE
            llAlphabets.visibility = View.GONE
            tvEmptyViewMessage.text =
                getString(R.string.you_have_not_bookmarked_any_naat_yet)

            // The empty message is shown only when there are no bookmarks; otherwise the views
            // keep their layout state.
            val naat = DBManager.getBookmarkedHamdONaat()
            if (naat.size <= 0) {
                llEmptyView.visibility = View.VISIBLE
                llBottomControls.visibility = View.GONE
            }
        } else if (contentType == "NAAT_BOOK") {
            setSearchAble(keyboardView)
            llFilter.visibility = View.GONE
            llAlphabets.visibility = View.VISIBLE
            // Falls back to the generic book title when the screen was opened without a book name.
            screenName = if (naatBookName!!.isNotEmpty())
                naatBookName!!
            else
                getString(R.string.kutab_k_lihaaz_se_kalam)
        } else if (contentType == "HISTORY") {
            screenName = getString(R.string.history)
            llFilter.visibility = View.GONE
            llAlphabets.visibility = View.GONE
            tvEmptyViewMessage.text = getString(R.string.you_have_not_read_any_naat_yet)

            val naat = DBManager.getHistoryHamdONaat()
            if (naat.size <= 0) {
                llEmptyView.visibility = View.VISIBLE
                llBottomControls.visibility = View.GONE
            }
        } else if (contentType == "POET") {
            llFilter.visibility = View.GONE
            llAlphabets.visibility = View.VISIBLE
            screenName = poetName
        }
        title = screenName

    }

    /**
     * The first load goes straight through getAllNaats, before any filter selection is applied;
     * later reloads go through getHamdoNaatFilterList.
     */
    private fun setUpList() {
        naats = getAllNaats()

        adapter = TitleAdapter(this, naats) { item: HamdNaatModel, position: Int ->
            if (item.updatedAt != item.appDataUpdatedAt) {
                callLinesApi(item, position)
            } else {
                openDescriptionAcitivity(item)
            }
        }
        recyclerView.adapter = adapter

        filtersAdapter =
            FiltersAdapter(this, filterList) { position ->
                llClearAlphabetSort.performClick()
                // The event name joins the class name, the toolbar title (tvNameToolbar22 when
                // tvNameToolbar is empty) and the tapped filter's title.
                AppUtils.logEventToAnalytics(
                    this,
                    "${this.javaClass.simpleName}_OnFiltersClick_Screen:${if (tvNameToolbar.text.isNullOrEmpty()) tvNameToolbar22.text else tvNameToolbar.text}_FilterName:${filterList[position].title}",
                    getString(R.string.click)
                )
                // Clearing every flag before setting one keeps exactly one filter selected.
                for (i in 0 until filterList.size) {
                    filterList[i].selected = false
                }
                filterList[position].selected = true
                filtersAdapter.updateAdapter(filterList)
                resetList()
            }
        rvFilter.adapter = filtersAdapter
    }

    /**
     * Reloads under the current filter and reapplies the search text, if any, so the rows match
     * what the user typed.
     */
    private fun resetList() {
        naats = getHamdoNaatFilterList()


        if (etSearch.text.isNotEmpty()) {
            val splitted = getSplittedNaats(naats, etSearch.text.toString())
            adapter.updateAdapter(splitted)
        } else {
            adapter.updateAdapter(naats)

        }
    }

    /**
     * Maps contentType to one DBManager query; types other than BOOKMARKS, NAAT_BOOK, HISTORY and
     * POET fall through to getNaats with contentType passed as the kind.
     */
    private fun getAllNaats(): ArrayList<HamdNaatModel> {
        return when {
            contentType == "BOOKMARKS" -> {
                DBManager.getBookmarkedHamdONaat()
            }
            contentType == "NAAT_BOOK" -> {
                return DBManager.getHamdONaatByBookName(naatBookName!!, "")
            }
            contentType == "HISTORY" -> {
                DBManager.getHistoryHamdONaat()
            }
            contentType == "POET" -> {
                DBManager.getNaatsByPoetName("IS_HAMD_O_NAAT", poetName, this, true)
            }
            else -> {
                DBManager.getNaats(contentType, "", poetName, this)
            }
        }
    }

    /**
     * Each branch makes the same DBManager call as the no-argument overload above.
     */
    private fun getAllNaats(searchText: String): ArrayList<HamdNaatModel> {
        return when {
            contentType == "BOOKMARKS" -> {
                DBManager.getBookmarkedHamdONaat()
            }
            contentType == "NAAT_BOOK" -> {
                return DBManager.getHamdONaatByBookName(naatBookName!!, "")
            }
            contentType == "HISTORY" -> {
                DBManager.getHistoryHamdONaat()
            }
            contentType == "POET" -> {
                DBManager.getNaatsByPoetName("IS_HAMD_O_NAAT", poetName, this, true)
            }
            else -> {
                DBManager.getNaats(contentType, "", poetName, this)
            }
        }
    }

    /**
     * dateSort reaches only the NAAT_BOOK query and the default getNaatsWithDateSort branch; the
     * other three types load as in getAllNaats.
     */
    private fun getAllNaatsWithDateSort(dateSort: String): ArrayList<HamdNaatModel> {
        return when {
            contentType == "BOOKMARKS" -> {
                DBManager.getBookmarkedHamdONaat()
            }
            contentType == "NAAT_BOOK" -> {
                DBManager.getHamdONaatByBookName(naatBookName!!, dateSort)
            }
            contentType == "HISTORY" -> {
                DBManager.getHistoryHamdONaat()
            }
            contentType == "POET" -> {
                DBManager.getNaatsByPoetName("IS_HAMD_O_NAAT", poetName, this, true)
            }
            else -> {
                DBManager.getNaatsWithDateSort(contentType, dateSort, this)
            }
        }
    }

    /**
     * Builds the list for the one selected filter. The language and popular filters put matching
     * items first; while the search box is open with text, they also append the not-found marker
     * and then a header followed by the remaining items. For example, with "urdu" selected, search
     * active and items A (urdu) and B (punjabi), the result is A, marker, header, B; with no
     * non-urdu items it ends at the marker. With no filter selected the list is empty.
     */
    private fun getHamdoNaatFilterList(): ArrayList<HamdNaatModel> {
        var finalArrayList = ArrayList<HamdNaatModel>()
        // Sections are added only when the search box is shown and holds text, not merely when it
        // is open.
        val searchVisible = mcvSearch.isVisible && etSearch.text.isNotEmpty()

        // Only the Hamad type gets the hamd wording for the header; every other type uses the naat
        // wording.
        val categoryName =
            if (contentType == "Hamad") getString(R.string.from_all_remaining_hamd) else getString(
                R.string.from_all_remaining_naat
            )


        // Marker rows are built fresh on every call and carry only their flag and title.
        val remainingHeaderModel = HamdNaatModel()
        remainingHeaderModel.isTitlesCategory = true
        remainingHeaderModel.title = categoryName

        val notFoundMarkerModel = HamdNaatModel()
        notFoundMarkerModel.isNotFoundCategory = true

        // While searching, the non-matching items are appended under a separate section header
        filterList.filter { it.selected }.forEach { item ->
            when (item.type) {
                "urdu" -> {
                    val naats = getAllNaats(etSearch.text.toString())
                    finalArrayList = ArrayList(naats.filter { it.lang == "urdu" })
                    if (searchVisible) {
                        finalArrayList.add(notFoundMarkerModel)
                        val remainingNaats = naats.filter { it.lang != "urdu" }
                        if (remainingNaats.isNotEmpty()) {
                            finalArrayList.add(remainingHeaderModel)
                            finalArrayList.addAll(remainingNaats)
                        }
                    }
                }
                "punjabi" -> {
                    val naats = getAllNaats(etSearch.text.toString())
                    finalArrayList = ArrayList(naats.filter { it.lang == "punjabi" })
                    if (searchVisible) {
                        finalArrayList.add(notFoundMarkerModel)
                        val remainingNaats = naats.filter { it.lang != "punjabi" }
                        if (remainingNaats.isNotEmpty()) {
                            finalArrayList.add(remainingHeaderModel)
                            finalArrayList.addAll(remainingNaats)
                        }
                    }
                }
                "arabic" -> {
                    val naats = getAllNaats(etSearch.text.toString())
                    finalArrayList = ArrayList(naats.filter { it.lang == "arabic" })

                    if (searchVisible) {
                        finalArrayList.add(notFoundMarkerModel)
                        val remainingNaats = naats.filter { it.lang != "arabic" }
                        if (remainingNaats.isNotEmpty()) {
                            finalArrayList.add(remainingHeaderModel)
                            finalArrayList.addAll(remainingNaats)
                        }
                    }
                }
                "complete" -> {
                    // The complete filter returns the whole query result with no marker or header
                    // rows.
                    finalArrayList = getAllNaats(etSearch.text.toString())
                }

                "popular" -> {
                    val naats = getAllNaats(etSearch.text.toString())

                    finalArrayList =
                        ArrayList(naats.filter { it.isPopular.replace(" ", "") == "1" })

                    if (searchVisible) {
                        finalArrayList.add(notFoundMarkerModel)
                        val remainingNaats =
                            naats.filter { it.isPopular.replace(" ", "") != "1" }
                        if (remainingNaats.isNotEmpty()) {
                            finalArrayList.add(remainingHeaderModel)
                            finalArrayList.addAll(remainingNaats)
                        }
                    }

                }
                "new" -> {
                    // The new filter takes the date-sorted query and adds no sections.
                    finalArrayList = ArrayList(getAllNaatsWithDateSort(etSearch.text.toString()))
                }

            }
        }

        return finalArrayList
    }

    /**
     * Shows a progress dialog while the lines are fetched by srNo.
     */
    private fun callLinesApi(model: HamdNaatModel, postion: Int) {
        showProgressDialog()
        ApiController.getHamdoNaatLines(
            this,
            model.srNo
        ) { response ->
            try {
                if (response != null) {
                    // On a reply, the fetched text is stored on the model, marked as in sync,
                    // saved through DBManager and the visible row refreshed.
                    model.lines = response.lines
                    model.spacing = response.spacing
                    model.appDataUpdatedAt = model.updatedAt
                    DBManager.updateLines(model)
                    adapter.updateItem(model, postion)

                }
                // Runs for a null reply as well, so the item still opens, with the lines it
                // already had.
                hideProgressDialog()
                openDescriptionAcitivity(model)
            } catch (e: Exception) {
            }
        }

    }


    fun openDescriptionAcitivity(model: HamdNaatModel) {
        val intent = Intent(this, DescriptionActivity::class.java)
        // putExtra accepts the model here only as a Serializable or Parcelable object.
        intent.putExtra("NAAT_MODEL", model)
        startActivity(intent)
    }


    /**
     * Sharing does nothing on this screen.
     */
    override fun onClickShareButton() {

    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        super.onTextChanged(s, start, before, count)

        if (s.toString().isNotEmpty()) {
            // Once any text is typed, the flag set for IS_HAMD_O_NAAT is cleared.
            goToHomeIfSearchETIsEmpty = false
        }
        updateSearch(s)
    }

    override fun attachListens() {
        llTextDecrease.setOnClickListener {
            // Each tap moves the stored font offset by 2 with no bound checked here, then redraws
            // both lists so rows pick up the new size.
            val fontInc = PreferenceHelper.getFontInc(this) - 2
            PreferenceHelper.setFontInc(fontInc, this)
            adapter.notifyDataSetChanged()
            filtersAdapter.notifyDataSetChanged()
            updateButtonEnables(ivDecrease, ivIncrease)
        }
        llTextIncrease.setOnClickListener {
            val fontInc = PreferenceHelper.getFontInc(this) + 2
            PreferenceHelper.setFontInc(fontInc, this)
            adapter.notifyDataSetChanged()
            filtersAdapter.notifyDataSetChanged()
            updateButtonEnables(ivDecrease, ivIncrease)
        }


        // Returns to clear mode: the full filtered list, scrolled to the top, with a fresh letter
        // list so no letter is marked.
        llClearAlphabetSort.setOnClickListener {
            isClearAlphabetIsEnabled = true;
            AppUtils.setClearAlphabetColors(this, true, llClearAlphabetSort, ivClearAlphabetSort)
            resetList()
            naatsLayoutManager.scrollToPosition(0)
            alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())
        }

        // The listener is added only if the letter strip is visible when this runs; later
        // visibility changes do not add or remove it.
        if (llAlphabets.isVisible) {
            recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    // Passes false so scrolling only moves the letter highlight and does not
                    // reload or re-scroll the list under the user.
                    updateAlphabetSort(false)
                }
            })
        }
    }

    /**
     * Reads the first character of the top visible row's title and marks the letter whose line
     * equals it. findFirstVisibleItemPosition gives -1 for an empty list and an empty title has no
     * first character; both throw and are caught, leaving the strip as it was.
     */
    private fun updateAlphabetSort(updateNaatScrollPosition: Boolean) {
        try {
            if (!isClearAlphabetIsEnabled) {
                val first =
                    naatsLayoutManager.findFirstVisibleItemPosition()

                val firstChar = naats[first].title.get(0)
                val fPos =
                    AppConstants.getUrduLetters().indexOfFirst { firstChar.toString() == it.line }
                if (fPos >= 0) {
                    updateAlphabetSelection(fPos, updateNaatScrollPosition)
                }
            }
        } catch (e: Exception) {
        }
    }

    override fun ivCloseClicked(keyboardView: KeyboardView) {
        // Search is the only mode of this type, so closing the box leaves the screen.
        if (contentType == "IS_HAMD_O_NAAT") {
            this.finish()
        } else {
            super.ivCloseClicked(keyboardView)
        }
    }

    private fun updateSearch(s: CharSequence?) {

        // Text present, or the search box closed, reloads the filtered list; an open box with no
        // text shows an empty list and unmarks all letters.
        if (s.toString().isNotEmpty() || !mcvSearch.isVisible) {
            naats = getHamdoNaatFilterList()
        } else if (mcvSearch.isVisible) {
            naats = ArrayList()
            alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())
        }

        // The letter strip is hidden while the search box is shown.
        if (mcvSearch.isVisible)
            llAlphabets.visibility = View.GONE
        else
            llAlphabets.visibility = View.VISIBLE

        // An empty query returns naats unchanged from getSplittedNaats.
        val splitted = getSplittedNaats(naats, s.toString())
        adapter.updateAdapter(splitted)
    }

    /**
     * Filters the list by the search text and ranks the hits. The filter list's section rows are
     * kept in place and each section is ranked on its own. Spaces are ignored when checking for an
     * empty query, so a blank or all-space query returns the input list itself, not a copy.
     */
    private fun getSplittedNaats(
        naats: ArrayList<HamdNaatModel>,
        searchStr: String
    ): ArrayList<HamdNaatModel> {
        // Each kept item gets a score in sortSelectionPositionCount, and a single pass fills
        // finalArray section by section.
        var finalArray = ArrayList<HamdNaatModel>()
        val replacedSearch = searchStr.replace(" ", "")
        if (replacedSearch.isNotEmpty()) {
            // Splitting on single spaces leaves empty pieces for runs of spaces; distinct removes
            // repeats and the next line drops the blanks.
            val splittedStr = searchStr.split(" ").distinct()
            val splittedArray = ArrayList<String>()
            splittedStr.forEach { if (it.replace(" ", "").isNotEmpty()) splittedArray.add(it) }

            finalArray = ArrayList()
            var sectionStart = 0
            if (splittedArray.size > 0) {
                naats.forEach { naat ->
                    // The filter's not-found marker and the header after it split the list into
                    // sections, which are kept in place and ranked one at a time.
                    if (naat.isNotFoundCategory || (naat.isTitlesCategory && sectionStart > 0)) {
                        // Ranks the section just finished before the section row is appended and a
                        // new one starts.
                        finalArray.subList(sectionStart, finalArray.size).sortByDescending { it.sortSelectionPositionCount }
                        finalArray.add(naat)
                        sectionStart = finalArray.size
                        return@forEach
                    }
                    // An srNo already kept is skipped, so only its first occurrence stays.
                    if (finalArray.any { it.srNo == naat.srNo }) return@forEach // continue to next
                    else {
                        // Items without lines are searched by title, and the title is written into
                        // the model's lines.
                        if (naat.lines.replace(" ", "").isEmpty())
                            naat.lines = naat.title

                        // A line containing the whole search text ranks above word-by-word matches
                        val matchingLines =
                            naat.lines.split("\n").filter { it.contains(searchStr) }
                        if (matchingLines.isNotEmpty()) {
                            naat.lineSearchFound = matchingLines[0]
                            val firstIndex =
                                naat.lineSearchFound.indexOf(searchStr)
                            naat.selectionPosition.add(
                                SelectionPosition(
                                    firstIndex, firstIndex + searchStr.length
                                )
                            )
                            // One more than the word count, so a whole-query hit ranks above any
                            // word-level hit; with two words, a whole hit scores 3 and word hits
                            // score at most 2.
                            naat.sortSelectionPositionCount =
                                splittedArray.size + 1

                            finalArray.add(naat)
                        } else {
                            splittedArray.forEach { str ->
                                if (str.replace(
                                        " ",
                                        ""
                                    ).isEmpty()
                                ) return@forEach

                                val matchingLines = naat.lines.split("\n")
                                    .filter { it.contains(str) }

                                if (matchingLines.isNotEmpty()) {
                                    if (naat.lineSearchFound.isNullOrEmpty())
                                        naat.lineSearchFound = matchingLines[0]

                                    if (naat.lineSearchFound.contains(str)) {
                                        val firstIndex =
                                            naat.lineSearchFound.indexOf(
                                                str
                                            )
                                        naat.selectionPosition.add(
                                            SelectionPosition(
                                                firstIndex,
                                                firstIndex + str.length
                                            )
                                        )
                                    }
                                }
                            }

                            // Items with no marked position are left out of the result.
                            if (naat.selectionPosition.size >= 1) {
                                naat.sortSelectionPositionCount =
                                    naat.selectionPosition.size
                                finalArray.add(naat)

                            }
                        }
                    }
                }
                // Higher scores come first within the last section. Items with equal scores are
                // stable-sorted and keep their list order.
                if (finalArray.size > 1)
                    finalArray.subList(sectionStart, finalArray.size).sortByDescending { it.sortSelectionPositionCount }
            }
        } else {
            return naats
        }
        return finalArray
    }

    override fun onResume() {
        super.onResume()

        // Bookmarks may have changed on another screen, so the empty check runs again; this only
        // shows the empty view.
        if (contentType == "BOOKMARKS") {
            val naat = DBManager.getBookmarkedHamdONaat()
            if (naat.size <= 0) {
                llEmptyView.visibility = View.VISIBLE
                llBottomControls.visibility = View.GONE
            }
        }

        try {

            // With the search box open, reloads and reapplies the current search text.
            if (mcvSearch.isVisible) {
                naats = getHamdoNaatFilterList()
                val splitted = getSplittedNaats(naats, etSearch.text.toString())
                adapter.updateAdapter(splitted)
            } else {

                // In clear mode it reloads the filtered list; otherwise updateAlphabetSort(true)
                // works out the letter of the top row and reloads the sorted list at that letter.
                if (isClearAlphabetIsEnabled) {
                    naats = getHamdoNaatFilterList()
                    adapter.updateAdapter(naats)
                } else if (alphabetsAdapter != null) {
                    updateAlphabetSort(true)
                }

                filtersAdapter.notifyDataSetChanged()
                // Pushes naats to the adapter again after either branch above.
                adapter.updateAdapter(naats)
                updateButtonEnables(ivDecrease, ivIncrease)
            }

        } catch (e: Exception) {
        }
    }

}
