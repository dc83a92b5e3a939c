/*
 * Shows naat books in a three-column grid, and tapping a book opens TitlesActivity for it. On
 * start, a missing or stale "KALAM_LIST" timestamp runs the kalam list executor first, and only
 * its success leads on to the books API. Otherwise the books API is called only when the
 * "NAAT_BOOKS_LIST" timestamp is stale; if it is not, the cached response in PreferenceHelper is
 * used. Each successful books call stores the response together with a fresh UTC timestamp, so
 * launches within the threshold read the cache.
 */
package com.briberio.naatlibrary.activities

import android.content.Intent
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.NaatBookAdapter
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.services.KalamListAPIExecutor
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.math.abs

class NaatBooksListActivity : ToolbarActivity() {

    override fun showAdmobBanner(): Boolean {
        return true
    }

    lateinit var recyclerView: RecyclerView
    lateinit var adapter: NaatBookAdapter
    lateinit var llEmptyView: LinearLayout

    override fun getResourceID() = R.layout.activity_naat_books_list

    override fun initControls() {
        super.initControls()
        showBackButton()
        recyclerView = findViewById(R.id.recyclerView)
        llEmptyView = findViewById(R.id.llEmptyView)
        // The adapter starts empty and is filled by loadNaatBooks; a tap passes the book name with
        // the "NAAT_BOOK" mode.
        adapter = NaatBookAdapter(this, arrayListOf()) { naatBookItem ->
            val intent = Intent(this, TitlesActivity::class.java)
            intent.putExtra("TITLE_INTENT", "NAAT_BOOK")
            intent.putExtra("BOOK_NAME", naatBookItem.bookName)
            startActivity(intent)
        }
        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(this, 3)
        val serverCompareDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
        val dbDate = PreferenceHelper.getLastDataUpdateDateWithTime(this, "KALAM_LIST")
        // Refresh the kalam list when it was never loaded or the cached copy is too old
        if (dbDate.isNullOrEmpty().not()) {
            val timeDiff =
                AppUtils.getDateDifference(dbDate, serverCompareDate, "yyyy-MM-dd HH:mm:ss", "UNIT_HOURS")
            // Taking abs ignores the sign of the difference, so a stored time ahead of now is
            // judged by its distance: a difference of -5 hours counts as 5.
            if (abs(timeDiff) >= AppConstants.apiThreadHoldInHours) {
                callKalamList()
            } else {
                checkAndCallBooksAPI()
            }
        } else {
            callKalamList()
        }
        title = getString(R.string.kutab_k_lihaaz_se_kalam)
    }

    private fun callKalamList() {
        showProgressDialog()
        KalamListAPIExecutor(this) {
            // The executor's result is handled on the main dispatcher because it touches the
            // progress dialog and the empty view.
            CoroutineScope(Dispatchers.Main).launch {
                try {
                    hideProgressDialog()
                    // When the kalam load fails, the books API is never called, so the grid stays
                    // as it was and the empty view shows.
                    if (it) {
                        callNaatBooksApi()
                    } else {
                        llEmptyView.visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }
            }
        }.execute()
    }

    override fun onClickShareButton() {

    }

    override fun attachListens() {

    }

    private fun checkAndCallBooksAPI() {
        if (needToCallApi()) {
            callNaatBooksApi()
        } else {
            loadNaatBooks()
        }
    }

    private fun needToCallApi(): Boolean {
        val dbDate = PreferenceHelper.getLastDataUpdateDateWithTime(this, "NAAT_BOOKS_LIST")
        if (dbDate.isNullOrEmpty().not()) {
            val serverCompareDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
            val timeDiff =
                AppUtils.getDateDifference(dbDate, serverCompareDate, "yyyy-MM-dd HH:mm:ss", "UNIT_HOURS")
            // The raw difference is compared here, so a negative value counts as fresh; a missing
            // timestamp skips this check and returns true.
            if (timeDiff < AppConstants.apiThreadHoldInHours) {
                return false
            }
        }
        return true
    }

    fun callNaatBooksApi() {
        showProgressDialog()
        // The timestamp is written only for a non-null response, so a failed call is retried on
        // the next launch. loadNaatBooks still runs afterwards and shows any older cached list.
        ApiController.getNaatBooksResponse(this) {
            if (it != null) {
                val serverCompareDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
                PreferenceHelper.setLastDataUpdateDate(this, "NAAT_BOOKS_LIST", serverCompareDate)
                PreferenceHelper.setNaatBooksResponse(it, this)
                llEmptyView.visibility = View.GONE
            } else {
                llEmptyView.visibility = View.VISIBLE
            }
            loadNaatBooks()
            hideProgressDialog()
        }
    }

    private fun loadNaatBooks() {
        val naatList = PreferenceHelper.getNaatBooksResponse(this)
        // With no cached response, the adapter keeps its current items.
        if (naatList != null) {
            adapter.updateAdapter(naatList)
        }
    }
}
