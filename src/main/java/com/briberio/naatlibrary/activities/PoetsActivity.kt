/*
 * Shows the poets from the database in a list, with a strip of Urdu letters for jumping through
 * it. Picking a letter sorts the poet list by name once, removes title-category rows and scrolls
 * to the first poet whose name starts with that letter. After that, scrolling the list highlights
 * the letter of the first visible poet. The clear control reloads the unsorted list and the
 * letters. The click handlers and the scroll listener share the list and the two flags, and the
 * poet callback opens TitlesActivity with the chosen name.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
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

class PoetsActivity : ToolbarActivity() {
    /**
     * Becomes true once a letter pick has sorted and filtered poets. setPoets resets it, so the
     * next pick sorts the reloaded list again.
     */
    var sorted = false
    var poets = ArrayList<HamdNaatModel>()
    lateinit var rvPoetName: RecyclerView
    lateinit var poetsAdapter: PoetsAdapterV1
    lateinit var alphabetsAdapter: UrduAlphabetsAdapter
    lateinit var rvAlphabets: RecyclerView
    lateinit var llAlphabets: LinearLayout
    lateinit var llClearAlphabetSort: LinearLayout
    lateinit var ivClearAlphabetSort: AppCompatImageView
    /**
     * The scroll listener syncs the letter strip only while this is false. It starts true, so
     * scrolling before any letter pick changes nothing.
     */
    var isClearAlphabetIsEnabled: Boolean = true
    lateinit var poetsLayoutManager: LinearLayoutManager

    override fun getResourceID(): Int {
        return R.layout.activity_poets
    }

    override fun initControls() {
        super.initControls()
        setTitle(getString(R.string.according_to_poets))
        rvPoetName = findViewById(R.id.rvPoetName)
        poetsLayoutManager = LinearLayoutManager(this)
        rvPoetName.layoutManager = poetsLayoutManager
        // rvPoetName must already be found here, because setPoets assigns its adapter.
        setPoets()
        showBackButton()
        // This lambda uses llClearAlphabetSort, which is only assigned a few lines below. That
        // works because the lambda runs on a later click, not here.
        alphabetsAdapter = UrduAlphabetsAdapter(this, AppConstants.getUrduLetters(), { position ->
            isClearAlphabetIsEnabled = false
            AppUtils.setClearAlphabetColors(this, false, llClearAlphabetSort, ivClearAlphabetSort)
            updateAlphabetSelection(position, true)
        })
        llAlphabets = findViewById(R.id.llAlphabets)
        llClearAlphabetSort = findViewById(R.id.llClearAlphabetSort)
        ivClearAlphabetSort = findViewById(R.id.ivClearAlphabetSort)
        rvAlphabets = findViewById(R.id.rvAlphabets)
        rvAlphabets.adapter = alphabetsAdapter
    }

    private fun setPoets() {
        sorted = false
        poets.clear()
        poets.addAll(DBManager.getPoets(this))
        if (poets.size > 0) {
            // The first poet in database order is marked selected before the adapter is built.
            poets[0].isSelected = true
        }
        poetsAdapter =
            PoetsAdapterV1(this, poets, { position ->
                val model = poets[position]
                val intent = Intent(this, TitlesActivity::class.java)
                intent.putExtra("TITLE_INTENT", "POET")
                intent.putExtra("NAME", model.poetsName)
                startActivity(intent)
            })
        rvPoetName.adapter = poetsAdapter
    }

    override fun attachListens() {
        llClearAlphabetSort.setOnClickListener {
            isClearAlphabetIsEnabled = true
            poetsAdapter.getSelectedPoet()

            // This reloads poets, builds a new adapter and clears sorted, which undoes any earlier
            // sort and filter.
            setPoets()

            alphabetsAdapter.updateAdapter(AppConstants.getUrduLetters())

            AppUtils.setClearAlphabetColors(
                this,
                true,
                llClearAlphabetSort,
                ivClearAlphabetSort
            )
        }
        // The listener is attached only if the letter strip is visible when this method runs.
        if (llAlphabets.visibility == View.VISIBLE) {
            rvPoetName.addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)

                    if (isClearAlphabetIsEnabled) {

                    } else {
                        val firstVisiblePosition = poetsLayoutManager.findFirstVisibleItemPosition()
                        // The first character of the name is compared with each letter's line, so
                        // only a letter entry whose line is exactly that one character can match.
                        val text = firstVisiblePosition.let { poets[it].poetsName[0].toString() }
                        val positionIndex =
                            AppConstants.getUrduLetters().indexOfFirst { text == it.line }
                        if (positionIndex >= 0) {
                            // Passing false moves only the highlight, so the poet list is not
                            // scrolled back to the letter's first poet.
                            updateAlphabetSelection(positionIndex, false)
                        }
                    }
                }
            })
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun showAdmobBanner(): Boolean {
        return true
    }

    override fun isShowPlayer(): Boolean {
        return true
    }

    override fun onClickShareButton() {

    }

    private fun updateAlphabetSelection(position: Int, updateNaatScrollPosition: Boolean) {
        val urduLetters = AppConstants.getUrduLetters()
        urduLetters[position].isSelected = true
        alphabetsAdapter.updateAdapter(urduLetters)
        rvAlphabets.layoutManager!!.scrollToPosition(position)

        if (updateNaatScrollPosition) {
            if (!sorted) {
                if (poets.size > 1) {
                    // The list is sorted by plain string comparison of poetsName, in ascending
                    // order.
                    poets.sortBy { it.poetsName }
                }
                // The adapter holds this same list, and the rebind asked for here runs at the next
                // layout, after the title-category rows below are removed.
                poetsAdapter.updateAdapter(poets)

                // Removing by index while counting down leaves the rows still to be checked where
                // they are, so adjacent title-category rows are all removed.
                for (i in poets.size - 1 downTo 0) {
                    if (i < poets.size) {
                        if (poets[i].isTitlesCategory) {
                            poets.removeAt(i)
                        }
                    }
                }
                sorted = true
            }


            // The search runs on the sorted, filtered list. With no matching name, the list stays
            // where it is.
            val naatPositionIndex = poets.indexOfFirst {
                it.poetsName.startsWith(urduLetters[position].line)
            }
            if (naatPositionIndex >= 0) {
                poetsLayoutManager.scrollToPositionWithOffset(naatPositionIndex, 0)
            }
        }

    }
}
