/*
 * Fetches a JSON payload of naat and audio lists with Retrofit, keeps it in memory, and later
 * writes it into the local database. JSONUrlcallback starts the fetch, stores a complete response
 * in responseData and reports through the callback property. That property must be assigned first,
 * and saveDataToDatabase only does work after a successful fetch. Network and database work run as
 * coroutines on one shared IO scope, tracked in jobNetwork and jobDB. Per-naat text lines are
 * fetched separately as plain strings through Retrofit's enqueue callbacks.
 */
package com.briberio.naatlibrary.services

import android.content.Context
import com.briberio.naatlibrary.db.DBManager
import com.briberio.naatlibrary.utils.AppUtils.debugPrintln
import com.briberio.naatlibrary.utils.AppUtils.saveKalamKeyToPreferences
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.OkHttpClient
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object NaatRepositoryAPI {
    /**
     * The base URL comes from the naat.dataUrl system property, falling back to the given default,
     * and both Retrofit instances use it.
     */
    val publicDataJSONUrl = System.getProperty("naat.dataUrl", "https://naat-data.example/")
    /**
     * Work launched here runs on the IO dispatcher, and most results are switched to Main before
     * callbacks run.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    internal var jobNetwork: Job? = null
    internal var jobDB: Job? = null
    var requestFrom = ""
    /**
     * Holds the last complete fetch result; saveDataToDatabase replaces its naatList in place with
     * a trimmed copy.
     */
    var responseData: NaatApiResponse? = null
    val client = OkHttpClient.Builder().build()
    private val retrofit = Retrofit.Builder().baseUrl(publicDataJSONUrl).addConverterFactory(GsonConverterFactory.create()).build()
    internal val service = retrofit.create(NaatApiService::class.java)
    /**
     * Must be assigned before JSONUrlcallback's result arrives, since reading an uninitialized
     * lateinit property throws.
     */
    lateinit var callback: (Boolean) -> Unit
    var isDataSaved = false
    private fun fetchApiResponse(onSuccess: (NaatApiResponse) -> Unit, onFailure: (Throwable) -> Unit) {
        // Cancels a still-running fetch so only the newest request delivers results.
        cancelRequest(jobNetwork)
        jobNetwork = scope.launch {
            try {
                System.out.println("hamdonaat fetchApiResponse...")
                val response: NaatApiResponse = service.getApiResponse()
                withContext(Dispatchers.IO) {
                    // A response counts as complete only when both lists are present; otherwise it
                    // is reported as a failure.
                    if (response.naatList != null && response.audioList != null) {
                        withContext(Dispatchers.Main) {
                            onSuccess(response)
                        }
                    } else {
                        // For the Splash caller, onFailure runs on the IO thread instead of being
                        // switched to Main.
                        if (requestFrom == "Splash") {
                            onFailure(Throwable("Incomplete data from Server."))
                        } else {
                            withContext(Dispatchers.Main) {
                                onFailure(Throwable("Incomplete data from Server."))
                            }
                        }
                        debugPrintln("Hamdonaat An error occurred.")
                    }
                }
            } catch (e: Exception) {
                // Any thrown exception, including network IOExceptions, reaches onFailure on the
                // Main thread.
                withContext(Dispatchers.Main) {
                    onFailure(e)
                }
                cancelRequest(jobNetwork)
            }
        }
    }

    /**
     * Null jobs and jobs that are no longer active are left alone.
     */
    internal fun cancelRequest(job: Job?) {
        if (job != null) {
            if (job.isActive) {
                job?.cancel()
            }
        }
    }

    /**
     * The context parameter is not used here; success and failure both reach the callback property
     * as a boolean.
     */
    fun JSONUrlcallback(context: Context) {
        fetchApiResponse(
            onSuccess = { response ->
                debugPrintln("Hamdonaat response.naatList : ${response.naatList.size} and audio list size : ${response.audioList.size}")
                responseData = response
                callback(true)
            },
            onFailure = { error ->
                callback(false)
                if (error is IOException) {
                    debugPrintln("Hamdonaat Network error: ${error.message}")
                } else {
                    debugPrintln("Hamdonaat An error occurred: ${error.message}")
                }
            }
        )
    }

    /**
     * The callback parameter shadows the property of the same name and gets false at once when no
     * response has been fetched.
     */
    fun saveDataToDatabase(context: Context, callback: (Boolean) -> Unit) {
        if (responseData == null) {
            callback(false)
            return
        } else {
            debugPrintln("Hamdonaat data is received and now going to save in database.")
            jobDB = scope.launch {
                try {
                    var totalRows = DBManager.getTotalNaatRowCount()
                    debugPrintln("Hamdonaat Total row count: $totalRows")
                    // Example: with 120 rows stored, totalRows becomes 300 and the first 300
                    // downloaded naats are dropped; with 450 rows stored, the first 450 are
                    // dropped.
                    if (totalRows <= 300) totalRows = 300
                    // Skip the first totalRows naats of the downloaded list
                    responseData?.naatList = ArrayList(responseData!!.naatList.drop(totalRows))
                    DBManager.insert1stTimeData(responseData!!)
                    // The preference flag and isDataSaved are set only after the insert returns
                    // without throwing.
                    saveKalamKeyToPreferences(context, true, null)
                    isDataSaved = true
                    withContext(Dispatchers.Main) {
                        callback(true)
                    }
                } catch (e: Exception) {
                    withContext(Dispatchers.Main) {
                        callback(false)
                    }
                    debugPrintln("Hamdonaat there is an error to save all naat data to datebase 1st time." + e)
                } finally {
                    // Runs after the callback on both the success and failure paths; by then the
                    // job is finishing, so this only cancels its own job, never a newer save's.
                    if (jobDB === coroutineContext[Job]) cancelRequest(jobDB)
                }
            }
        }
    }


    fun getNaatLinesFromUrlById(id: String, onSuccess: (naatData: String) -> Unit, onFailure: (Throwable) -> Unit) {
        // This Retrofit instance is built with the scalars converter so the body comes back as raw
        // text rather than parsed JSON.
        val retrofit = Retrofit.Builder().baseUrl(publicDataJSONUrl).addConverterFactory(ScalarsConverterFactory.create()).build()
        val service = retrofit.create(NaatApiService::class.java)
        val call = service.getNaatLines(id)
        // enqueue runs the request asynchronously, and on Android Retrofit delivers these
        // callbacks on the main thread.
        call.enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val textResponse = response.body()
                    onSuccess(textResponse!!)
                } else {
                    debugPrintln("text : unSuccessful")
                    // Non-2xx HTTP responses reach onFailure as a generic Throwable, while
                    // transport errors pass through unchanged below.
                    onFailure(Throwable("Error : response is unSuccessful"))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                onFailure(t)
            }
        })
    }
}
