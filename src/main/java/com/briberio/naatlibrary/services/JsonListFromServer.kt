/*
 * Loads JSON list files from a configurable base URL with Retrofit and Gson, and passes the parsed
 * result to the caller's callbacks. Both fetch methods share one job slot, so starting either one
 * cancels whichever request is still running. Each response is checked for its required lists
 * before onSuccess is called. Missing lists and network or parse errors go to onFailure.
 */
package com.briberio.naatlibrary.services

import com.briberio.naatlibrary.utils.AppUtils
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

class JsonListFromServer {

    /**
     * The base URL is read once per instance from the naat.dataUrl system property and falls back
     * to the built-in default. Retrofit rejects a base URL that does not end in a slash.
     */
    val publicDataJSONUrl = System.getProperty("naat.dataUrl", "https://naat-data.example/")

    /**
     * Runs every request of this instance in the background, so both callbacks are invoked on an
     * IO thread, not the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    /**
     * Holds only the newest request and is written by both fetch methods.
     */
    private var jobNetwork: Job? = null

    private val retrofit = Retrofit.Builder()
        .baseUrl(publicDataJSONUrl)
        .addConverterFactory(GsonConverterFactory.create())
        .build()

    private val service = retrofit.create(JsonNaatApiService::class.java)

    /**
     * Fetches a list file parsed as NaatJson2To7FilesResponse. For fileName "list2" the request is
     * GET <base>list2.json, and it succeeds only when naatList is present.
     */
    fun fetchJsonListData(
        fileName: String, onSuccess: (NaatJson2To7FilesResponse) -> Unit, onFailure: (Throwable) -> Unit
    ) {
        // Cancelling the previous request before replacing the slot leaves only the newest request
        // able to report back.
        AppUtils.cancelRequest(jobNetwork)
        jobNetwork = scope.launch {
            try {
                AppUtils.debugPrintln("hamdonaat fetchJsonListData with fileName : $fileName")
                val response = service.fetchData(fileName)
                withContext(Dispatchers.IO) {
                    // Gson can leave a non-nullable Kotlin field null when the key is absent, so
                    // this check is needed despite the declared type.
                    if (response.naatList != null) {
                        AppUtils.debugPrintln("hamdonaat fetchJsonListData with response.naatList : ${response.naatList.size} with fileName $fileName")
                        onSuccess(response)
                    } else {
                        AppUtils.debugPrintln("Hamdonaat An error occurred with fileName : $fileName response is $response")
                        onFailure(Throwable("Incomplete data from Server with fileName : $fileName"))
                    }
                }
            } catch (e: Exception) {
                // A superseded request is cancelled, not failed, and must not cancel the newer job
                // now held in the slot.
                if (e is CancellationException) throw e
                onFailure(e)
                if (jobNetwork === coroutineContext[Job]) AppUtils.cancelRequest(jobNetwork)
            }
        }
    }


    /**
     * Works like fetchJsonListData but for the first file, which must carry both naatList and
     * audioList. If either is missing, onFailure is called.
     */
    fun fetchJson1stListData(
        fileName: String,
        onSuccess: (NewNaatApiResponse) -> Unit,
        onFailure: (Throwable) -> Unit
    ) {
        AppUtils.cancelRequest(jobNetwork)
        jobNetwork = scope.launch {
            try {
                AppUtils.debugPrintln("hamdonaat fetchJson1stListData with fileName : $fileName")
                val response = service.fetch1stFileData(fileName)
                withContext(Dispatchers.IO) {
                    if (response.naatList != null && response.audioList != null) {
                        AppUtils.debugPrintln("hamdonaat fetchJson1stListData with response.naatList : ${response.naatList.size}")
                        onSuccess(response)
                    } else {
                        AppUtils.debugPrintln("Hamdonaat An error occurred with fileName : $fileName")
                        onFailure(Throwable("Incomplete data from Server with fileName : $fileName"))
                    }
                }
            } catch (e: Exception) {
                // A superseded request is cancelled, not failed, and must not cancel the newer job
                // now held in the slot.
                if (e is CancellationException) throw e
                onFailure(e)
                if (jobNetwork === coroutineContext[Job]) AppUtils.cancelRequest(jobNetwork)
            }
        }
    }
}
