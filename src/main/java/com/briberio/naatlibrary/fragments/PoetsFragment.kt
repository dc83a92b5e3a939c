/*
 * Shows poets loaded from the database and lets the user jump through them by Urdu letter.
 * initControls sets up both lists and calls getPoetsDataFromDB, which loads poetsData once on an
 * IO coroutine and then calls setPoets on the main thread to build a new adapter over a copy.
 * Tapping a letter sorts that copy once, drops title-category rows, and scrolls to the first
 * matching name. While a letter is picked, scrolling the poet list moves the letter highlight to
 * the top visible poet, and the clear button rebuilds the unsorted list.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.PoetsAdapterV1
import com.briberio.naatlibrary.adapter.UrduAlphabetsAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.HamdNaatModel
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PoetsFragment : BaseFragment() {

    lateinit var rvPoetName: RecyclerView
    /**
     * True once the current poets copy has been sorted and stripped of title rows; setPoets resets
     * it so the next letter tap repeats that work on the fresh copy.
     */
    var sorted: Boolean = false

    lateinit var poetsAdapter: PoetsAdapterV1
    var poets: ArrayList<HamdNaatModel> = ArrayList()
    /**
     * Holds the database result, so when initControls runs again on this instance the list is
     * rebuilt from it without another query.
     */
    var poetsData: ArrayList<HamdNaatModel> = ArrayList()

    lateinit var poetsLayoutManager: LinearLayoutManager

    //alphabets sorting
    lateinit var alphabetsAdapter: UrduAlphabetsAdapter
    lateinit var llAlphabets:LinearLayout
    lateinit var rvAlphabets: RecyclerView
    lateinit var llClearAlphabetSort: LinearLayout
    lateinit var ivClearAlphabetSort: AppCompatImageView
    /**
     * False while a letter is picked; the scroll listener only syncs the letter bar in that state,
     * and the clear button sets it back to true.
     */
    var isClearAlphabetIsEnabled: Boolean = true


    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_poets
    }

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        setTitle(getString(R.string.according_to_poets))
        rvPoetName = view.findViewById(R.id.rvPoetName)
        poetsLayoutManager = LinearLayoutManager(mActivity)
        rvPoetName.layoutManager = poetsLayoutManager
        getPoetsDataFromDB()
        showBackButton()

        //working on urdu alphabet list
        alphabetsAdapter = UrduAlphabetsAdapter(mActivity, AppConstants.getUrduLetters()) { position ->
            isClearAlphabetIsEnabled = false
            // Marking the clear button inactive is what turns on letter syncing in the scroll
            // listener.
            AppUtils.setClearAlphabetColors(mActivity, false, llClearAlphabetSort, ivClearAlphabetSort)
            updateAlphabetSelection(position, true)
        }

        llAlphabets =view.findViewById(R.id.llAlphabets)
        llClearAlphabetSort=view.findViewById(R.id.llClearAlphabetSort)
        ivClearAlphabetSort=view.findViewById(R.id.ivClearAlphabetSort)
        rvAlphabets = view.findViewById(R.id.rvAlphabets)
        rvAlphabets.adapter = alphabetsAdapter
        mActivity.ivSearch.visibility = View.INVISIBLE
    }

    override fun attachListens() {


        llClearAlphabetSort.setOnClickListener {
            isClearAlphabetIsEnabled = true
            poetsAdapter.getSelectedPoet()
            setPoets()
            alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())
            AppUtils.setClearAlphabetColors(mActivity, true, llClearAlphabetSort, ivClearAlphabetSort)
        }

        // If the letter bar is not visible when this runs, no scroll listener is added.
        if(llAlphabets.visibility==View.VISIBLE) {
            rvPoetName.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    if (!isClearAlphabetIsEnabled) {

                        val currentItemPosition: Int = poetsLayoutManager.findFirstVisibleItemPosition()
                        val poetFirstLetter = poets.get(currentItemPosition).poetsName.get(0).toString()
                        // Compares the top visible poet's first character with each letter's line;
                        // a character missing from the list gives -1 and leaves the highlight
                        // unchanged.
                        val position: Int = AppConstants.getUrduLetters().indexOfFirst { poetFirstLetter == it.line }
                        if (position >= 0)
                            // Passing false stops this from scrolling the poet list in response to
                            // its own scroll.
                            updateAlphabetSelection(position, false)
                    }
                }
            })
        }

    }

    private fun getPoetsDataFromDB() {
        if (poetsData.isNotEmpty()){
            setPoets()
            return
        }
        showProgressDialog()
        GlobalScope.launch(Dispatchers.IO) {
            poetsData = DBManager.getPoets(mActivity)
            // The query runs on the IO dispatcher, and the dialog and adapter are touched only on
            // Main.
            withContext(Dispatchers.Main) {
                hideProgressDialog()
                setPoets()
            }
        }
    }

    fun setPoets() {
        sorted = false
        // poets is a copy of poetsData, so the later sort and removals in updateAlphabetSelection
        // leave the cache alone, and a reload from it restores the database order.
        poets = ArrayList(poetsData)
        if (poets.size > 0)
            poets.get(0).isSelected = true
        poetsAdapter = PoetsAdapterV1(mActivity, poets) { position ->
            val model = poets[position]
            replaceFragment(TitlesFragment("POET", model.poetsName), true)
        }
        rvPoetName.adapter = poetsAdapter
    }

    private fun updateAlphabetSelection(position: Int, updateNaatScrollPosition: Boolean) {
        val urduLetters = AppConstants.getUrduLetters()
        urduLetters[position].isSelected = true
        alphabetsAdapter.updateAdapter(urduLetters)
        // Keeps the highlighted letter visible in the letter bar.
        rvAlphabets.layoutManager!!.scrollToPosition(position)
        if (updateNaatScrollPosition) {
            // Only the first letter tap after setPoets sorts and filters; later taps search the
            // already-prepared list.
            if (!sorted) {
                if (poets.size > 1) {
                    poets.sortBy { it.poetsName }
                }
                poetsAdapter.updateAdapter(poets)
                var count = poets.size
                var i = 0
                // count is the starting size, and the poets.size check ends the loop once removals
                // shrink the list. For [title, B, title], index 0 is removed to leave [B, title],
                // B moves i to 1, the title there is removed, and i = 1 now equals the size of
                // [B].
                while (i < count && i < poets.size) {
                    // after a removal the next item shifts into index i, so stay on it
                    if (poets[i].isTitlesCategory) {
                        poets.removeAt(i)
                    } else {
                        i++
                    }
                }
                sorted = true
            }

            // The match is case-sensitive, and -1 (no name with that letter) skips the scroll.
            val scrollPosition: Int = poets.indexOfFirst { it.poetsName.startsWith(urduLetters[position].line, false) }
            if (scrollPosition >= 0)
                // An offset of 0 puts the matched poet at the top of the list.
                poetsLayoutManager.scrollToPositionWithOffset(scrollPosition, 0)

        }
    }


}
