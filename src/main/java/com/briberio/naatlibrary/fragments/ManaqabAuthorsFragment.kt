/*
 * Shows the Manqabat author list and opens the titles screen for an author when it is tapped. On
 * setup it compares the stored update time for the MANAQAB_AUTHORS key with the current UTC time.
 * If no time is stored, or the stored one is at least AppConstants.apiThreadHoldInHours old, it
 * fetches from the API under a progress dialog before building the list; otherwise it builds the
 * list at once. gotoNext needs recyclerView bound by initControls, because it attaches the adapter
 * there. setManaqabAuthorsList then reads authors from DBManager and, if none are stored, asks the
 * API again and sets the empty view from that response.
 */
package com.briberio.naatlibrary.fragments

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.briberio.naatlibrary.R
import com.briberio.naatlibrary.adapter.ManaqabAuthorAdapter
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.entities.manaqabAuthors.ManaqabAuthorModel
import com.briberio.naatlibrary.network.ApiController
import com.briberio.naatlibrary.utils.AppConstants
import com.briberio.naatlibrary.utils.AppUtils
import com.briberio.naatlibrary.utils.PreferenceHelper

class ManaqabAuthorsFragment : BaseFragment() {
    lateinit var adapter: ManaqabAuthorAdapter
    lateinit var recyclerView: RecyclerView
    lateinit var llEmptyView: LinearLayout
    var manaqabAuthors = ArrayList<ManaqabAuthorModel>()

    override fun getResourceLayoutId(): Int {
        return R.layout.fragment_manaqab_authors
    }

    override fun initControls(view: View, savedInstanceState: Bundle?) {
        setTitle(getString(R.string.manqabat))
         recyclerView = view.findViewById(R.id.recyclerView)
        llEmptyView = view.findViewById(R.id.llEmptyView)


        // INVISIBLE hides the shared search icon but keeps the space it takes in the activity
        // layout.
        mActivity.ivSearch.visibility = View.INVISIBLE
        showBackButton()
        isNeedToCallManaqabatListAPI()
    }

    override fun attachListens() {
        
    }

    private fun gotoNext() {


        // The adapter starts with the current field list. A tap opens TitlesFragment with the
        // category "Manqabat" and the tapped author's name as text.
        adapter = ManaqabAuthorAdapter(mActivity, manaqabAuthors){
            replaceFragment(TitlesFragment("Manqabat", it.name.toString()), true)
        }
        recyclerView.adapter = adapter
        setManaqabAuthorsList()
    }

    private fun callManaqabAuthorsListAPI(){
        showProgressDialog()
        // The response itself is only logged; the list is then built by gotoNext.
        ApiController.getManaqabAuthorsListResponse(requireContext()) {
            AppUtils.debugPrintln("getManaqabAuthorsListResponse : $it")
            hideProgressDialog()
            gotoNext()
        }
    }

    // Refreshes from the API when there is no cached timestamp or it is older than the threshold
    private fun isNeedToCallManaqabatListAPI() {
        val currentDate = AppUtils.getCurrentDate("yyyy-MM-dd HH:mm:ss", AppConstants.UTC)
        val lastDate = PreferenceHelper.getLastDataUpdateDateWithTime(requireContext() , "MANAQAB_AUTHORS")
        if(lastDate == null || lastDate.isEmpty()){
            callManaqabAuthorsListAPI()
        } else {
            val hours = AppUtils.getDateDifference( lastDate, currentDate, "yyyy-MM-dd HH:mm:ss", "UNIT_HOURS")
            // Takes the absolute value so the sign from getDateDifference does not matter; for
            // example, -30 and 30 are both compared as 30 hours.
            val diffHrs = if (hours < 0) { (hours * -1) } else { hours }

            if(diffHrs >= AppConstants.apiThreadHoldInHours){
                callManaqabAuthorsListAPI()
            } else {
                gotoNext()
            }
        }
    }

    private fun setManaqabAuthorsList(){
        // Replaces the field with the list read from the database, which is then passed to the
        // adapter through updateAdapter.
        manaqabAuthors = DBManager.getManaqabAuthors()
        if(manaqabAuthors.isNotEmpty()){
            adapter.updateAdapter(manaqabAuthors)
        } else {
            showProgressDialog()
            ApiController.getManaqabAuthorsListResponse(mActivity){
                // The non-null assertion below runs only after this check finds the models list
                // neither null nor empty.
                if(it?.manaqabAuthorModels.isNullOrEmpty().not()){
                    adapter.updateAdapter(it?.manaqabAuthorModels!!)
                    llEmptyView.visibility = View.GONE
                } else {
                    llEmptyView.visibility = View.VISIBLE
                }
                hideProgressDialog()
            }

        }
    }

}
