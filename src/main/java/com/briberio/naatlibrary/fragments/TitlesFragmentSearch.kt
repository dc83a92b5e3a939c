package com.briberio.naatlibrary.fragments

import android.view.View
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

suspend fun TitlesFragment.searchNaats(s:CharSequence){
    // An empty query waits 600 ms before resetting the list.
    if (s.toString().length==0){
        delay(600)
    }
    clearSelection(naats)
    val splittedNaats = getSplittedNaatsByAINew(naats,s.toString())
    // Adapter and view changes must run on the main thread; the job is kept in searchJob.
    searchJob = CoroutineScope(Dispatchers.Main).launch {
        recyclerView.visibility = View.VISIBLE
        adapter.updateAdapter(splittedNaats)
        hideProgressDialog()
    }
}
