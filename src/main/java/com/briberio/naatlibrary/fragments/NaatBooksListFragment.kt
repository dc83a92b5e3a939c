/*
 * Shows naat books in a three-column grid and opens the titles screen for a book when it is
 * tapped. On setup it calls the books API if no update time is stored for NAAT_BOOKS_LIST, or if
 * the stored time is at least AppConstants.apiThreadHoldInHours before now. Otherwise it shows the
 * books cached in PreferenceHelper. A non-null API response stores the current UTC time and the
 * response, and both paths end in loadNaatBooks, which reads the cache. The title and the hidden
 * search icon are set in onResume, so they are applied again each time the fragment resumes.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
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

class NaatBooksListFragment : BaseFragment() {
    lateinit var llEmptyView: LinearLayout
    lateinit var recyclerView: RecyclerView
    lateinit var adapter: NaatBookAdapter

    override fun getResourceLayoutId() = R.layout.fragment_naat_books_list

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        showBackButton()
        recyclerView = view.findViewById(R.id.recyclerView)
        llEmptyView = view.findViewById(R.id.llEmptyView)

        // The adapter starts empty and is filled later by loadNaatBooks. A tap passes "NAAT_BOOK",
        // a null name and the tapped book to TitlesFragment.
        adapter = NaatBookAdapter(mActivity, arrayListOf()){
            replaceFragment(TitlesFragment("NAAT_BOOK", null,  it), true)
        }

        recyclerView.adapter = adapter
        recyclerView.layoutManager = GridLayoutManager(mActivity, 3)

        checkAndCallBooksAPI()
    }

    override fun attachListens() {
        
    }

    private fun checkAndCallBooksAPI() {
        if(needToCallApi()){
           callNaatBooksApi("checkAndCallBooksAPI")
        } else {
            loadNaatBooks()
        }
    }

    // The cached books are reused until they are older than the threshold
    private fun needToCallApi() : Boolean {
        val lastDate = PreferenceHelper.getLastDataUpdateDateWithTime(mActivity , "NAAT_BOOKS_LIST")
        if(lastDate.isNullOrEmpty()){
            return true
        } else {
            val currentDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
            val hours = AppUtils.getDateDifference( lastDate
                ,currentDate ,"yyyy-MM-dd HH:mm:ss" ,"UNIT_HOURS")
            // Hours are compared with the sign getDateDifference returns. If the threshold were
            // 24, a difference of 23 would keep the cache and 24 would refetch.
            if (hours < AppConstants.apiThreadHoldInHours){
                return false
            } else {
                return true
            }
        }
    }

    /**
     * Runs KalamListAPIExecutor under a progress dialog. A true result from its callback refetches
     * the books; any other value shows the cached ones.
     */
    @Suppress("unused")
    private fun callKalamList() {
        val executor = KalamListAPIExecutor(mActivity) { apiCalled ->
            hideProgressDialog()
            if (apiCalled == true) {
                callNaatBooksApi("callKalamList")
            } else {
                loadNaatBooks()
            }
        }
        showProgressDialog()
        executor.execute()
    }


    private fun callNaatBooksApi(from: String) {
        // The from label only marks which caller started the request in the debug log.
        AppUtils.debugPrintln("Hamdonaat callNaatBooksApi is called from : $from")
        showProgressDialog()
        ApiController.getNaatBooksResponse(mActivity){
            hideProgressDialog()
            AppUtils.debugPrintln("Hamdonaat callNaatBooksApi data : $it")
            // A null response leaves the old timestamp and cache as they were, so loadNaatBooks
            // below shows whatever was stored before.
            if(it != null){
                val currentDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)

                // Storing this time makes needToCallApi reuse the cache until the threshold has
                // passed again.
                PreferenceHelper.setLastDataUpdateDate(mActivity , "NAAT_BOOKS_LIST" , currentDate)
                PreferenceHelper.setNaatBooksResponse(it , mActivity)
                llEmptyView.visibility = View.GONE
            }
            loadNaatBooks()
        }
    }

    private fun loadNaatBooks(){
        val data = PreferenceHelper.getNaatBooksResponse(mActivity)
        if(data != null){
            adapter.updateAdapter(data)
        } else {
            // The empty view appears only when nothing has ever been cached; it is not hidden
            // again on this path.
            llEmptyView.visibility = View.VISIBLE
        }
    }

    override fun onResume() {
        super.onResume()
        setTitle(getString(R.string.kutab_k_lihaaz_se_kalam))
        mActivity.ivSearch.visibility = View.INVISIBLE
    }
}
