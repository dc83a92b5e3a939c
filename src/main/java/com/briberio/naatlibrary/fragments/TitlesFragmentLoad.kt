/*
 * Pushes the fragment's loaded naats list into the adapter, then hides the progress dialog.
 */
package com.briberio.naatlibrary.fragments

import com.briberio.naatlibrary.utils.AppUtils

fun TitlesFragment.showLoadedNaats(){
    AppUtils.debugPrintln("hamdonaat naats : ${naats.size}")
    adapter.updateAdapter(naats)
    hideProgressDialog()
}
