/*
 * Lists poets from the local database and, for the selected poet, their hamd and naat titles, with
 * an Urdu letter strip for jumping through the titles. Picking a poet reloads the titles. Picking
 * a letter sorts the titles once by title, drops category rows and scrolls to that letter, while
 * scrolling by hand moves the letter highlight until the clear control is tapped. Tapping a title
 * opens DescriptionActivity, first fetching fresh lines through ApiController when the item's two
 * update stamps differ. The naats list and the sorted flag are shared state: setTitles replaces
 * the list and resets the flag, so the sort runs again after each poet change.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.PoetsAdapter
import com.briberio.naatlibrary.adapter.TitleAdapter
import com.briberio.naatlibrary.adapter.UrduAlphabetsAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils

class SearchByPoetsActivity : ToolbarActivity() {
    /**
     * Each item's isSelected flag marks the current poet; the click handler in setPoets keeps
     * exactly one set.
     */
    var poets = ArrayList<HamdNaatModel>()
    lateinit var poetsAdapter: PoetsAdapter
    lateinit var rvTitles: RecyclerView
    lateinit var rvPoetName: RecyclerView
    var naats = ArrayList<HamdNaatModel>()
    lateinit var titleAdapter: TitleAdapter
    lateinit var llAlphabets: LinearLayout
    /**
     * True while no letter is picked: a letter tap sets it false and the clear control sets it
     * true, and the scroll listener only moves the letter highlight while it is false.
     */
    var isClearAlphabetIsEnabled = true
    lateinit var ivClearAlphabetSort: AppCompatImageView
    lateinit var alphabetsAdapter: UrduAlphabetsAdapter
    lateinit var llClearAlphabetSort: LinearLayout
    lateinit var rvAlphabets: RecyclerView
    lateinit var naatsLayoutManager: LinearLayoutManager
    /**
     * Set once naats has been sorted and stripped of category rows, so a later letter tap skips
     * that work; setTitles resets it for each newly loaded list.
     */
    var sorted = false

    override fun initControls() {
        super.initControls()
        val screenTitle = getString(R.string.according_to_poets)
        title = screenTitle
        rvPoetName = findViewById(R.id.rvPoetName)
        rvTitles = findViewById(R.id.rvTitles)
        naatsLayoutManager = LinearLayoutManager(this)
        rvTitles.layoutManager = naatsLayoutManager
        // The callback receives the tapped position in the getUrduLetters list.
        alphabetsAdapter = UrduAlphabetsAdapter(this, AppConstants.getUrduLetters(), {
            isClearAlphabetIsEnabled = false
            AppUtils.setClearAlphabetColors(this, false, llClearAlphabetSort, ivClearAlphabetSort)
            updateAlphabetSelection(it, true)
        })
        llAlphabets = findViewById(R.id.llAlphabets)
        llClearAlphabetSort = findViewById(R.id.llClearAlphabetSort)
        ivClearAlphabetSort = findViewById(R.id.ivClearAlphabetSort)
        rvAlphabets = findViewById(R.id.rvAlphabets)
        rvAlphabets.adapter = alphabetsAdapter
        // This must run after rvTitles has its layout manager, because setPoets loads the first
        // poet's titles into it.
        setPoets()
        showBackButton()
    }

    private fun setPoets() {
        poets.addAll(DBManager.getPoets(this))
        // With no poets, nothing is selected and titleAdapter is never created, which onResume
        // checks for.
        if (poets.size > 0) {
            poets[0].isSelected = true
            setTitles(poets[0], false)
        }
        poetsAdapter = PoetsAdapter(this, poets, {
            // Tapping the poet that is already selected, matched on both srNo and poetsName,
            // returns early so the title list and its scroll position are kept.
            val selectedPoet = poets.filter {
                it.isSelected == true
            }
            if (selectedPoet.isNotEmpty()) {
                if (selectedPoet[0].srNo == poets[it].srNo && selectedPoet[0].poetsName == poets[it].poetsName){
                    return@PoetsAdapter
                }
            }
            // All flags are cleared before the tapped poet is marked, so the earlier selection is
            // dropped.
            for (p in 0 until poets.size) {
                poets[p].isSelected = false
            }
            poets[it].isSelected = true
            poetsAdapter.updateAdapter(poets)
            setTitles(poets[it], false)
        })
        rvPoetName.adapter = poetsAdapter
    }

    private fun setTitles(poet: HamdNaatModel, isFromUrduAlphabetClick: Boolean) {
        sorted = false
        title = poet.poetsName
        // Every call in this class passes false for isFromUrduAlphabetClick, so the last argument
        // is always true here.
        naats = DBManager.getNaatsByPoetName("IS_HAMD_O_NAAT",poet.poetsName,this,!isFromUrduAlphabetClick)
        titleAdapter = TitleAdapter(this, naats, { model, position ->
            // Stored lines are outdated; fetch fresh ones before opening
            if (model.updatedAt != model.appDataUpdatedAt) {
                callLinesApi(model, position)
            } else {
                openDescriptionAcitivity(model)
            }
        })
        rvTitles.adapter = titleAdapter
    }

    /**
     * A non-null reply copies its lines and spacing into the model and sets appDataUpdatedAt to
     * updatedAt, so the next tap on this title opens it directly; a null reply still opens the
     * description with the stored lines.
     */
    private fun callLinesApi(model: HamdNaatModel, postion: Int) {
        showProgressDialog()
        ApiController.getHamdoNaatLines(this, model.srNo) {
            try {
                if (it != null) {
                    model.lines = it.lines
                    model.spacing = it.spacing
                    model.appDataUpdatedAt = model.updatedAt
                    DBManager.updateLines(model)
                    titleAdapter.updateItem(model, postion)
                }
                hideProgressDialog()
                openDescriptionAcitivity(model)
            } catch (e: Exception) {
            }
        }
    }

    private fun updateAlphabetSelection(position: Int, updateNaatScrollPosition: Boolean) {
        val letters = AppConstants.getUrduLetters()
        // getUrduLetters returns a new list, so only this letter is marked and an earlier pick is
        // unmarked.
        letters[position].isSelected = true
        alphabetsAdapter.updateAdapter(letters)
        // Scrolls the strip so the highlighted letter stays in view.
        rvAlphabets.layoutManager!!.scrollToPosition(position)

        // The scroll listener passes false, so the title list is not moved while the user is
        // scrolling it.
        if (updateNaatScrollPosition) {
            if (!sorted) {
                if (naats.size > 1) {
                    naats.sortBy {
                        it.title
                    }
                }
                // The adapter holds this same list, and the rebind asked for here runs at the next
                // layout, after the category rows below are removed.
                titleAdapter.updateAdapter(naats)
                // Removing while walking backward leaves the rows still to be checked where they
                // are, so adjacent category rows are all removed.
                for (i in naats.size - 1 downTo 0) {
                    if (i < naats.size) {
                        if (naats[i].isTitlesCategory) {
                            naats.removeAt(i)
                        }
                    }
                }
                sorted = true
            }
            // Because the list is sorted by title, the first match starts that letter's block;
            // with no match the list stays where it is.
            val index = naats.indexOfFirst {
                it.title.startsWith(letters[position].line)
            }
            if (index >= 0) {
                naatsLayoutManager.scrollToPositionWithOffset(index, 0)
            }
        }
    }

    fun openDescriptionAcitivity(model: HamdNaatModel) {
        val intent = Intent(this, DescriptionActivity::class.java)
        intent.putExtra("NAAT_MODEL", model)
        startActivity(intent)
    }

    override fun getResourceID(): Int {
        return R.layout.activity_search_by_poets
    }

    override fun showAdmobBanner(): Boolean {
        return true
    }

    override fun onClickShareButton() {
    }

    override fun isShowPlayer(): Boolean {
        return true
    }

    override fun attachListens() {
        // Reloads the selected poet's titles, which restores the unsorted list with its category
        // rows, and resets the strip with fresh, unmarked letters.
        llClearAlphabetSort.setOnClickListener {
            isClearAlphabetIsEnabled = true
            setTitles(poetsAdapter.getSelectedPoet(), false)
            alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())
            AppUtils.setClearAlphabetColors(this, true, llClearAlphabetSort, ivClearAlphabetSort)
        }
        // The listener is only added when the letter strip is visible at the time listeners are
        // attached.
        if (llAlphabets.visibility == View.VISIBLE) {
            rvTitles.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (!isClearAlphabetIsEnabled) {
                        val firstVisibleItemPosition: Int =
                            naatsLayoutManager.findFirstVisibleItemPosition()
                        // The first character of the top visible title, as a one-character string,
                        // is looked up among the letter lines, and an unmatched character leaves
                        // the highlight unchanged.
                        val alphabetPrefix = "" + naats[firstVisibleItemPosition].title[0]
                        val index =
                            AppConstants.getUrduLetters().indexOfFirst { it.line == alphabetPrefix }
                        if (index >= 0) {
                            updateAlphabetSelection(index, false)
                        }
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
        // The check covers the case of an empty poet list, where setTitles never ran; otherwise
        // every title row is rebound on returning to this screen.
        if (::titleAdapter.isInitialized) {
            titleAdapter.notifyDataSetChanged()
        }
    }
}
